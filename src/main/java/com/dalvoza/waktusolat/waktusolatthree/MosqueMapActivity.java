/*
 * Shows the mosques from a places JSON on a map centred on the user. onCreate reads the JSON and
 * the user's coordinates from the launching intent's extras, centres the camera, then calls
 * parseJSON. parseJSON fills a list of mosque maps, and populateToMap adds one marker per mosque.
 * Tapping a marker's info window opens directions from the user's position to that marker.
 */
package com.dalvoza.waktusolat.waktusolatthree;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import com.dalvoza.waktusolat.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MosqueMapActivity extends Activity {
    /**
     * Kept as the strings received from the intent; they are parsed for the camera and pasted
     * unchanged into the directions link.
     */
    String currentLatitude, currentLongitude;
    private String jsonData;
    private GoogleMap map;
    private ArrayList<HashMap<String, String>> nearbyMasjid = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#417931")));
        }

        setContentView(R.layout.activity_mosquemap);
        Bundle extras = getIntent().getExtras();

        // These extras must all be present: the coordinates are parsed below with
        // Double.parseDouble.
        jsonData = extras.getString("jsonData");
        currentLatitude = extras.getString("currentLatitude");
        currentLongitude = extras.getString("currentLongitude");

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        map = mapFragment.getMap();
        // Shows the user's own position on the map alongside the mosque markers.
        map.setMyLocationEnabled(true);

        LatLng currentLatLng = new LatLng(Double.parseDouble(currentLatitude), Double.parseDouble(currentLongitude));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 15));
        // Zooms to level 15, animated over 2000 ms.
        map.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);

        parseJSON(jsonData);
    }

    private void parseJSON(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);

            // The venues are read only when meta.code is "200"; any other code leaves the list
            // empty.
            String meta = new JSONObject(jsonObject.getString("meta")).getString("code");
            Log.e("meta", meta);
            if (meta.equals("200")) {
                // Clearing first means each parse starts from an empty list, so no markers are
                // doubled.
                nearbyMasjid.clear();
                String response = jsonObject.getString("response");
                String venues = new JSONObject(response).getString("venues");
                Log.e("venues", venues);

                JSONArray venuesArray = new JSONArray(venues);
                int count = venuesArray.length();
                for (int i = 0; i < count; i++) {
                    JSONObject venuesObjects = venuesArray.getJSONObject(i);
                    HashMap<String, String> temp = new HashMap<String, String>();

                    temp.put("id", venuesObjects.getString("id"));
                    temp.put("name", venuesObjects.getString("name"));

                    // Coordinates and distance are nested in each venue's "location" object; a
                    // venue missing any of them raises JSONException, which ends the loop and
                    // skips the markers.
                    String location = venuesObjects.getString("location");
                    JSONObject locationObject = new JSONObject(location);
                    String lat = locationObject.getString("lat");
                    String lng = locationObject.getString("lng");
                    temp.put("distance", locationObject.getString("distance"));
                    temp.put("lat", lat);
                    temp.put("lng", lng);

                    nearbyMasjid.add(temp);
                }
            }

            // Called whatever the code was; with an empty list no markers are added, but the info
            // window listener is still set.
            populateToMap();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void populateToMap() {
        for (int i = 0; i < nearbyMasjid.size(); i++) {
            double lat = Double.parseDouble(nearbyMasjid.get(i).get("lat"));
            double lng = Double.parseDouble(nearbyMasjid.get(i).get("lng"));
            String name = nearbyMasjid.get(i).get("name");

            LatLng position = new LatLng(lat, lng);

            double distanceInMeter = Double.parseDouble(nearbyMasjid.get(i).get("distance"));
            String distanceString = "";

            // The same unit rule as the list: 850 shows as "850.0 M" and 2500 as "2.5 KM".
            if (distanceInMeter < 1000) {
                distanceString = distanceInMeter + " M";

            } else {
                double distance = (Double.parseDouble(nearbyMasjid.get(i).get("distance"))) / 1000;
                distanceString = distance + " KM";
            }

            // Each marker shows the mosque name as its title and the distance text in its snippet.
            map.addMarker(new MarkerOptions()
                    .position(position)
                    .title(name)
                    .snippet("Jarak dari anda " + distanceString));
        }

        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // The destination comes from the tapped marker's position, so no lookup back into
                // the list is needed.
                Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + currentLatitude + "," + currentLongitude + "&daddr=" + marker.getPosition().latitude + "," + marker.getPosition().longitude));
                startActivity(navigation);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes this screen and returns to the one that started
        // it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
