package com.dalvoza.waktusolat.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the answers of the prayer-times and places servers.
 */
public class JSONHelper {

    private static final String[] WAKTU_KEYS = {"imsak", "subuh", "syuruk", "dhuha", "zohor", "asar", "maghrib", "isyak"};

    /**
     * One entry per day of {"zone", "month", "year", "prayerTime": [{"day", "imsak", ... "isyak"}]},
     * the times in Unix seconds. Input it cannot read gives an empty list.
     */
    public static List<WaktuSolatDbData> getWaktuSolatMonthly(String json) {
        List<WaktuSolatDbData> monthly = new ArrayList<WaktuSolatDbData>();
        if (json == null) {
            return monthly;
        }
        try {
            JSONObject root = new JSONObject(json);
            String zone = root.getString("zone").toLowerCase();
            String month = "" + root.getInt("month");
            String year = "" + root.getInt("year");
            JSONArray days = root.getJSONArray("prayerTime");
            for (int i = 0; i < days.length(); i++) {
                JSONObject day = days.getJSONObject(i);
                StringBuilder praytimes = new StringBuilder();
                for (String key : WAKTU_KEYS) {
                    if (praytimes.length() > 0) {
                        praytimes.append(",");
                    }
                    praytimes.append("\"").append(day.getLong(key)).append("\"");
                }
                WaktuSolatDbData data = new WaktuSolatDbData();
                data.setZone(zone);
                data.setDay("" + day.getInt("day"));
                data.setMonth(month);
                data.setYear(year);
                data.setPraytimes(praytimes.toString());
                monthly.add(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            monthly.clear();
        }
        return monthly;
    }

    /**
     * Fills the list with a map (id, name, lat, lng, distance in whole metres) per venue of
     * meta.code "200" and response.venues, and returns it. Clearing first keeps a repeated search
     * from listing a mosque twice.
     */
    public static ArrayList<HashMap<String, String>> parseMasjidJSON(String json, ArrayList<HashMap<String, String>> list) throws JSONException {
        JSONObject root = new JSONObject(json);
        if (root.getJSONObject("meta").getString("code").equals("200")) {
            list.clear();
            JSONArray venues = root.getJSONObject("response").getJSONArray("venues");
            for (int i = 0; i < venues.length(); i++) {
                JSONObject venue = venues.getJSONObject(i);
                JSONObject location = venue.getJSONObject("location");
                HashMap<String, String> masjid = new HashMap<String, String>();
                masjid.put("id", venue.getString("id"));
                masjid.put("name", venue.getString("name"));
                masjid.put("lat", location.getString("lat"));
                masjid.put("lng", location.getString("lng"));
                masjid.put("distance", "" + location.getInt("distance"));
                list.add(masjid);
            }
        }
        return list;
    }
}
