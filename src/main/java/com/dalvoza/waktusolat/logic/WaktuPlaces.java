package com.dalvoza.waktusolat.logic;

import com.dalvoza.waktusolat.util.APIHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Searches the places server for mosques around a position.
 */
public class WaktuPlaces {

    private String placesJSON = "";

    /**
     * Opens the search for latLng ("lat,lng") within radius metres, or returns null when it fails.
     */
    public InputStream getInputStream(String latLng, String radius, String query) {
        try {
            String url = "http://places.example/v2/venues/search?client_id=API_KEY_PLACEHOLDER&ll=" + latLng
                    + "&radius=" + radius + "&query=" + URLEncoder.encode(query, "UTF-8");
            return new URL(url).openStream();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the whole answer; a failed search leaves it empty.
     */
    public void processResults(InputStream is) {
        placesJSON = "";
        if (is == null) {
            return;
        }
        try {
            placesJSON = APIHelper.read(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getPlacesJSON() {
        return placesJSON;
    }
}
