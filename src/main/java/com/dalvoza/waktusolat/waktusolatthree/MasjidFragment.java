/*
 * Finds mosques near the device and lists them by distance, with a first row that opens them all
 * on a map. onCreateView first searches around the last known location, if there is one, and then
 * asks LocationHelper for a fresh fix, whose callback searches again and stops updates. Each
 * search stores the coordinates in fields and starts GetMosquesTask, which fetches and processes
 * results through WaktuPlaces off the UI thread. Back on the UI thread, the task reads the places
 * JSON, parses it into mosque maps and hands them to populateListView. That method sorts the maps,
 * fills the list and sends taps either to external directions or to MosqueMapActivity.
 */
package com.dalvoza.waktusolat.waktusolatthree;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalvoza.waktusolat.R;
import com.dalvoza.waktusolat.logic.WaktuPlaces;
import com.dalvoza.waktusolat.util.JSONHelper;
import com.dalvoza.waktusolat.util.LocationHelper;
import com.dalvoza.waktusolat.util.MasjidListAdapter;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Lists mosques near the device location, sorted by distance. Row 0 always opens all of them on a
 * map, and row i (i >= 1) stands for entry i - 1 of the sorted list.
 */
public class MasjidFragment extends Fragment {
    private ProgressBar progressBarMasjid;
    private ImageView imageViewFQ;
    private ListView listViewMasjid;
    /**
     * Given to JSONHelper.parseMasjidJSON as the list to parse into; what the parser returns is
     * what populateListView sorts and indexes.
     */
    private ArrayList<HashMap<String, String>> nearbyMasjid = new ArrayList<HashMap<String, String>>();

    /**
     * Written by searchNearLocation as "latitude,longitude" and read by GetMosquesTask as the
     * search point.
     */
    private String locationString = "";
    private Double currentLatitude;
    private Double currentLongitude;

    /**
     * Stays empty until a task finishes; it then holds the places JSON that is also passed whole
     * to MosqueMapActivity.
     */
    private String resultJson = "";
    private InputStream is;

    private LocationHelper locationHelper;
    private LocationHelper.LocationResult locationResult;

    private ImageView imageViewSetting;

    /**
     * One instance is shared by the background step, which fills it, and onPostExecute, which
     * reads its JSON, so both steps of a task work on the same results.
     */
    private WaktuPlaces places;

    public MasjidFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_masjid_four, container, false);
        // Views must be bound first, because the search started just below can finish and touch
        // the list and progress bar.
        initUI(rootView);

        places = new WaktuPlaces();

        locationHelper = new LocationHelper(getActivity());
        // A cached fix gives early results; the fresh fix requested below runs the same search
        // again and replaces the list.
        Location lastKnownLocation = locationHelper.getLastKnownLocation();
        if (lastKnownLocation != null) {
            try {
                searchNearLocation(lastKnownLocation);
                Toast.makeText(getActivity(), getString(R.string.using_last_known_location), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        locationResult = new LocationHelper.LocationResult() {
            @Override
            public void gotLocation(Location location, String provider) {
                try {
                    searchNearLocation(location);
                    if (location != null)
                        Toast.makeText(getActivity(), getString(R.string.location_found), Toast.LENGTH_SHORT).show();

                    // Updates stop after the first delivered fix, so only one fresh search is
                    // made.
                    locationHelper.removeUpdates();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The callback is assigned before this request, so a fix delivered right away still
        // reaches it.
        locationHelper.requestLocationUpdates(locationResult);

        return rootView;
    }

    private void searchNearLocation(Location location) {
        if (location != null) {
            locationString = location.getLatitude() + "," + location.getLongitude();
            currentLatitude = location.getLatitude();
            currentLongitude = location.getLongitude();

            // Each call starts its own task, so a cached location followed by a fresh one runs two
            // fetches, and the last to finish sets the list.
            new GetMosquesTask().execute();
        } else {
            // The toast is posted through runOnUiThread so it appears on the UI thread whichever
            // thread delivered the null location.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), getString(R.string.location_failed), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    private void initUI(View rootView) {
        progressBarMasjid = rootView.findViewById(R.id.progressBarMasjid);
        imageViewFQ = rootView.findViewById(R.id.imageViewFQ);
        listViewMasjid = rootView.findViewById(R.id.listViewMasjid);

        imageViewSetting = rootView.findViewById(R.id.imageViewSetting);
        imageViewSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast needs the host activity to be WaktuSolatMain, since the settings button
                // opens that activity's right drawer.
                WaktuSolatMain mainContext = (WaktuSolatMain) getActivity();
                mainContext.getDrawerLayout().openDrawer(mainContext.getRightDrawer());
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Runs the blocking network fetch in doInBackground and touches views only in onPostExecute,
     * which runs on the UI thread.
     */
    class GetMosquesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            is = places.getInputStream(locationString, "10000", "");
            places.processResults(is);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // By the time results arrive the fragment may have been detached, and getActivity and
            // the views would then be unusable.
            if (isAdded()) {
                try {
                    if (!resultJson.equals("") || resultJson != null) {
                        resultJson = places.getPlacesJSON();
                        populateListView(JSONHelper.parseMasjidJSON(resultJson, nearbyMasjid));
                    }

                    // The progress bar and the image with id imageViewFQ are hidden once results
                    // are shown, and also after a handled failure.
                    progressBarMasjid.setVisibility(View.INVISIBLE);
                    imageViewFQ.setVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Some problem occured " + e.getCause(), Toast.LENGTH_SHORT).show();
                }
            }
            super.onPostExecute(aVoid);
        }
    }

    public void populateListView(ArrayList<HashMap<String, String>> nearbyMasjid) {
        // Sorts ascending by the "distance" value, so row 1 is the nearest mosque.
        MapComparator mapComparator = new MapComparator("distance");
        Collections.sort(nearbyMasjid, mapComparator);
        int total = nearbyMasjid.size();

        String distanceModified = "";
        ArrayList<String> masjidList = new ArrayList<String>();
        ArrayList<String> masjidDistanceList = new ArrayList<String>();

        // The first entry opens all mosques on the map
        masjidList.add("Buka di \"Google Maps\""); masjidDistanceList.add("");
        // Every mosque is listed: row i stands for nearbyMasjid entry i - 1, because row 0 is the
        // map entry.
        for (int i = 0; i < total; i++) {
            double distanceInMeter = Double.parseDouble(nearbyMasjid.get(i).get("distance"));

            // Distances below 1000 are shown in metres as the double's text, so 850 becomes "850.0
            // M".
            if (distanceInMeter < 1000) {
                distanceModified = distanceInMeter + " M";

                masjidList.add(nearbyMasjid.get(i).get("name"));
                masjidDistanceList.add(distanceModified);

            } else {
                // Larger distances are shown in kilometres, so 2500 becomes 2.5 and shows as "2.5
                // KM".
                double distance = (Double.parseDouble(nearbyMasjid.get(i).get("distance"))) / 1000;
                distanceModified = distance + " KM";

                masjidList.add(nearbyMasjid.get(i).get("name"));
                masjidDistanceList.add(distanceModified);
            }

        }

        try {
            MasjidListAdapter adapter = new MasjidListAdapter(getActivity(), masjidList, masjidDistanceList);
            // The adapter is wrapped so rows scale in as they appear; the animation adapter needs
            // the list view set before it is attached.
            ScaleInAnimationAdapter animationAdapter = new ScaleInAnimationAdapter(adapter);
            animationAdapter.setAbsListView(listViewMasjid);
            listViewMasjid.setAdapter(animationAdapter);
            listViewMasjid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (i != 0) {
                        // Builds a directions link from the stored current position (saddr) to the
                        // tapped mosque's lat and lng (daddr) and opens it with ACTION_VIEW.
                        Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + currentLatitude + "," + currentLongitude + "&daddr=" + nearbyMasjid.get(i - 1).get("lat") + "," + nearbyMasjid.get(i - 1).get("lng")));
                        startActivity(navigation);

                    } else {
                        Intent mapView = new Intent(getActivity(), MosqueMapActivity.class);
                        // Both coordinates go out as strings, and MosqueMapActivity parses them
                        // back with Double.parseDouble.
                        mapView.putExtra("jsonData", resultJson);
                        mapView.putExtra("currentLatitude", "" + currentLatitude);
                        mapView.putExtra("currentLongitude", "" + currentLongitude);
                        startActivity(mapView);
                    }
                }
            });

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops location updates when the view is torn down, so a late fix does not start a search
        // for a fragment that has no view.
        if(locationHelper != null)
            locationHelper.removeUpdates();

    }

    /**
     * Orders mosque maps by one key whose value is read as an int, so the key's values must be
     * whole-number strings, or parseInt throws.
     */
    class MapComparator implements Comparator<HashMap<String, String>> {
        private final String key;

        public MapComparator(String key) {
            this.key = key;
        }

        @Override
        public int compare(HashMap<String, String> first,
                           HashMap<String, String> second) {
            int firstValue = Integer.parseInt(first.get(key));
            int secondValue = Integer.parseInt(second.get(key));
            // For example, 300 against 1200 gives -1, so 300 comes first; equal values give 0, and
            // Collections.sort, being stable, keeps them in input order.
            if (firstValue > secondValue) {
                return 1;
            } else if (firstValue < secondValue) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
