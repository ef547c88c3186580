package com.dalvoza.waktusolat.waktusolatthree;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Toast;

import com.dalvoza.waktusolat.R;
import com.dalvoza.waktusolat.SettingsActivity;
import com.dalvoza.waktusolat.logic.NotificationService;
import com.dalvoza.waktusolat.util.APIHelper;
import com.dalvoza.waktusolat.util.DBOperations;
import com.dalvoza.waktusolat.util.JSONHelper;
import com.dalvoza.waktusolat.util.Options;
import com.dalvoza.waktusolat.util.SidebarAdapter;
import com.dalvoza.waktusolat.util.SidebarAdapterRight;
import com.dalvoza.waktusolat.util.WaktuSolatDbData;
import com.dalvoza.waktusolat.util.Zone;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WaktuSolatMain extends DoubleDrawerActivity {

    /**
     * For create database just start one
     */
    private DBOperations dbOperations;

    /**
     * fragments
     */
    private Fragment[] rightFragments;
    private Fragment waktuSolatFragment;

    /**
     * SharedPreferences
     */
    private SharedPreferences prefs;
    private String zonePrefs;
    private String negeriPrefs;

    /**
     * current date
     */
    private String mYear;
    private String mMonth;
    private String realMonth;
    private String mDay;

    /**
     * Number of download attempts for the current month's data
     */
    private int download_try_count = 0;

    /**
     * Time settings
     */
    private boolean isTime12;

    /**
     * When true, adding locations is enabled; otherwise the premium dialog is shown
     */
    private boolean isInDev = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity_four);

        /* For create database just start one */
        dbOperations = new DBOperations(this);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        initTimes();

        // Only slots 1 and 2 are filled. Right drawer position 0 reloads the prayer times and the
        // last position opens settings, so neither reads this array.
        rightFragments = new Fragment[4];
        rightFragments[1] = new QiblaFragment();
        rightFragments[2] = new MasjidFragment();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        waktuSolatFragment = new WaktuSolatFragment();
        initTimes();
        startOperations();

        initDrawerRight();

        /* create notification service. */
        createService();
    }

    public void createService() {
        /* create notification service. */
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent i = new Intent(this, NotificationService.class);
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        am.cancel(pi);
        // The same Intent with request code 0 yields a matching PendingIntent, so cancel() drops
        // any alarm set earlier and only one repeating alarm exists. The first run is about 60 s
        // from now, then roughly every 60 s; inexact, so the system may shift it.
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60 * 1000, 60 * 1000, pi); // every minute.
    }

    @Override
    protected void onResume() {
        super.onResume();

        /* Check for alteration in locations */
        String zoneChanged = prefs.getString("locationPref", "sgr03");
        boolean timeFormatChanged = prefs.getBoolean("timeFormat", true);

        /* Reset the download attempt counter */
        download_try_count = 0;

        boolean dbCleared = prefs.getBoolean("databaseCleared", false);

        // Reloads only when the zone, the 12-hour setting or the cleared-database flag differs
        // from the values cached by the last initTimes().
        if( !(zoneChanged.equals(zonePrefs))  || (timeFormatChanged != isTime12) || (dbCleared) ){
            // Clear the flag first so a cleared database triggers exactly one reload.
            prefs.edit().putBoolean("databaseCleared", false).commit();

            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            waktuSolatFragment = new WaktuSolatFragment();
            initTimes();
            startOperations();
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

    /**
     * Reads the current date and the stored preferences.
     */
    private void initTimes() {
        Calendar c = Calendar.getInstance();

        mYear = "" + c.get(Calendar.YEAR);
        mMonth = "" + c.get(Calendar.MONTH);
        mDay = "" + c.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based: January gives mMonth "0" and realMonth "1". The database
        // and the download both use realMonth.
        realMonth = "" + (Integer.parseInt(mMonth) + 1);

        /* Read preferences */
        zonePrefs = prefs.getString("locationPref", "sgr03");
        negeriPrefs = prefs.getString("negeriPrefs", "KUALA+LUMPUR");
        isTime12 = prefs.getBoolean("timeFormat", true);
    }

    private void startOperations(){
        initTimes();
        initDrawerLeft();
        // Data is stored per month, so one monthly row set for the zone covers every day of that
        // month.
        if(checkDatabase(realMonth, mYear, zonePrefs)){
            WaktuSolatDbData waktuSolatDbData = dbOperations.getWaktuByDay( mDay, realMonth, mYear, zonePrefs);
            initUI(waktuSolatDbData);
        }else{
            // Caps downloads at two per cycle. onPostExecute calls back into this method, so if
            // the data is still missing after a download, the count climbs and the loop ends with
            // the error toast instead of retrying forever.
            if(download_try_count < 2){
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.dabatabase_download));
                progressDialog.show();
                // Parameter order must match doInBackground: zone, 1-based month, year.
                new getHttpTask(progressDialog).execute(zonePrefs, realMonth, mYear);
            }else{
                Toast.makeText(this, getResources().getString(R.string.download_error), Toast.LENGTH_LONG).show();
            }
            download_try_count++;
        }
    }

    /**
     * check for database, if not exists will return false
     */
    private boolean checkDatabase(String month, String year, String zone) {
        /**
         * Search from database if it exists ?
         */
        return dbOperations.checkDatabaseMonthlyExists(month, year, zone);
    }

    /**
     * Initialize the ui component
     */
    private void initUI(WaktuSolatDbData todayData) {

        // Data was found, so the next missing month starts again with two attempts.
        download_try_count = 0;

        FragmentManager fragmentManager = getSupportFragmentManager();
        waktuSolatFragment = new WaktuSolatFragment();

        /* Setup the arguments for the fragment */
        Bundle args = new Bundle();
        args.putString("day", todayData.getDay());
        args.putString("month", todayData.getMonth());
        args.putString("year", todayData.getYear());
        args.putString("pray_times", todayData.getPraytimes());
        args.putString("zone", todayData.getZone());

        waktuSolatFragment.setArguments(args);

        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, waktuSolatFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();

    }
    /**
     * Small helper function to get the mDrawerLayout
     */
    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    /**
     * Small helper function to get the mDrawerList
     */
    public ListView getLeftDrawer() {
        return mDrawerList;
    }

    public ListView getRightDrawer() {
        return mDrawerListRight;
    }

    public void setInitLeftDrawer() {
        initDrawerLeft();
    }


    private void initDrawerLeft() {
        mDrawerLayout = findViewById(R.id.drawer_layout);

		/* Set the drawer shadow */
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		/* List view of the left drawer */
        mDrawerList = findViewById(R.id.left_drawer);

		/* This list of zone represent the available zones to display */
        List<Zone> locations = new ArrayList<Zone>();

		/* Create the main location */
        Zone mainLocation = new Zone();
        mainLocation.setZoneName(dbOperations.getZoneByCode(zonePrefs).getZoneName());
        mainLocation.setZoneCode(zonePrefs);
        locations.add(mainLocation);

		/* Get all the fav location */
        List<Zone> favLocations = dbOperations.getAllFavZones();

        locations.addAll(favLocations);

		/* init the adapter layout for the sidebar */
        SidebarAdapter adapter = new SidebarAdapter(this, locations, dbOperations);
		/* Finally set the adapter */
        mDrawerList.setAdapter(adapter);

		/* Final locations */
        final List<Zone> locationsFinal = locations;

		/* Add click listener for Left drawer. */
        mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

				/* The last item adds a new location */
                if ((adapterView.getCount() - 1) == i) {
                    if (isInDev) {
                        promptAddLocation();
                    } else {
                        // With one location or fewer, tapping the add item does nothing when
                        // isInDev is false.
                        if (locationsFinal.size() > 1) {
                            premiumFeaturesDialog();
                        }
                    }
                } else if (i != 0) {
                    // Swaps the tapped favourite with the main zone. The old zone is saved as a
                    // favourite before the preference changes, because zonePrefs still holds it at
                    // this point.
                    String selectedZone = locationsFinal.get(i).getZoneCode();

					/* Remove the selected zone from list */
                    dbOperations.deleteFavZone(selectedZone);

					/* Add the old preference zone as new fav zone */
                    dbOperations.addFavLocation(zonePrefs);

					/* Update the preference to the newly selected zone */
                    prefs.edit().putString("locationPref", selectedZone).commit();

					/* Re-init the UI */
                    initDrawerLeft();
                    // Re-reads preferences through initTimes(), so the new zone is shown and the
                    // drawer is rebuilt with it as the main entry.
                    startOperations();
                }

                mDrawerLayout.closeDrawer(mDrawerList);
            }
        });
    }

    private void promptAddLocation(){
        /* prompt dialog for adding location */
        View promptsView = LayoutInflater.from(this).inflate(R.layout.dialog_add_location, null);
        AlertDialog.Builder promptDialog = new AlertDialog.Builder(this);
        promptDialog.setView(promptsView);
        final AutoCompleteTextView userInput = promptsView.findViewById(R.id.editTextDialogAddLocation);

        /* Search all locations */
        List<Zone> zones = dbOperations.getAllZones();
        final String[] LOCATIONS = new String[zones.size()];

        /* Create map to hold object */
        final Map<String, String> locationsMap = new HashMap<String, String>();
        for (int i = 0; i < zones.size(); i++) {
            /* Replace - insert space then replace , with comma and space */
            String zones_name = zones.get(i).getZoneName().replace("-", " ").replace(",", ", ");
            LOCATIONS[i] = zones_name;
            /* Put to maps to retrieve the codes */
            locationsMap.put(zones_name, zones.get(i).getZoneCode());
        }
		/* Set the adapter as array adapter */
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, LOCATIONS);
        userInput.setAdapter(adapter);

        promptDialog.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String code = locationsMap.get(userInput.getText().toString());
                        // Free text that matches no suggestion is ignored without feedback.
                        if (code != null) {
                            addNewFavLocation(code);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
		/* Create alert dialog */
        AlertDialog alertDialog = promptDialog.create();
		/* Show the dialog */
        alertDialog.show();
    }


    /**
     * Premium dialog
     */
    private void premiumFeaturesDialog() {
        /* Prompt dialog initialization */
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.beta_add_location_dialog_message));
        builder.setTitle(getString(R.string.beta_dialog_title));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Function to add a new favorite location on the Application
     */
    private void addNewFavLocation(String code) {
        /* Skip if the code is the current main zone */
        if (!(zonePrefs.equals(code))) {
            boolean isSuccessAdd = dbOperations.addFavLocation(code);
            // A false result from addFavLocation is reported as the location already existing.
            if (!isSuccessAdd) {
                Toast.makeText(this, getString(R.string.fav_location_exists), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.location_added), Toast.LENGTH_SHORT).show();
            }
			/* Reinitiate the drawer */
            initDrawerLeft();
        }
    }


    private void initDrawerRight() {
        mDrawerLayout = findViewById(R.id.drawer_layout);

		/* Set the drawer shadow */
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);


		/* List view of the right drawer */
        mDrawerListRight = findViewById(R.id.right_drawer);

        List<Options> optionsList = new ArrayList<Options>();

		/* Options menu on the right drawer strings */
        final String[] rightMenuTitles = getResources().getStringArray(R.array.right_menus_title);
        final String[] rightMenuDesc = getResources().getStringArray(R.array.right_menus_desc);
        final TypedArray rightMenuIcons = getResources().obtainTypedArray(R.array.right_menus_icon);


        // The title, description and icon arrays are read in parallel, so they need the same order
        // and the description array must be at least as long as the titles. A missing icon falls
        // back to sidebar_qiblat.
        for (int i = 0; i < rightMenuTitles.length; i++) {
            Options options = new Options();
            options.setTitle(rightMenuTitles[i]);
            options.setDescription(rightMenuDesc[i]);
            options.setIcon(rightMenuIcons.getResourceId(i, R.drawable.sidebar_qiblat));
            optionsList.add(options);
        }
        rightMenuIcons.recycle();

		/* init the adapter layout for the sidebar */
        SidebarAdapterRight adapter = new SidebarAdapterRight(this, optionsList);
		/* Finally set the adapter */
        mDrawerListRight.setAdapter(adapter);


		/* Add click listener for Right drawer. */
        mDrawerListRight.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == (rightMenuTitles.length - 1)) {
                    /* This is the settings */
                    Intent intentSettings = new Intent(WaktuSolatMain.this, SettingsActivity.class);
                    startActivity(intentSettings);
                } else if (i != 0) {
                    /* Switch between all the fragments */
                    FragmentManager fm = getSupportFragmentManager();
                    // Positions 1 and 2 show the Qibla and Masjid fragments stored in onCreate.
                    fm.beginTransaction().replace(R.id.content_frame, rightFragments[i])
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .commit();
                } else {
                    /* Reload the prayer times */
                    startOperations();
                }
                mDrawerLayout.closeDrawer(mDrawerListRight);
            }
        });
    }


    /**
     * AsyncTask that downloads the monthly prayer times.
     */
    class getHttpTask extends AsyncTask<String, Void, String> {

        ProgressDialog progressDialog;

        public getHttpTask(ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        @Override
        protected String doInBackground(String... strings) {
            // strings are zone, month (1-based) and year, in the order passed from
            // startOperations.
            String url = "http://prayertimes.example/api/v1/waktu-solat?key=API_KEY_PLACEHOLDER&zone=" + strings[0] + "&month=" + strings[1] + "&year=" + strings[2];
            // Runs on the background thread. Parsing and inserting happen in onPostExecute on the
            // UI thread.
            return APIHelper.GET(url);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            /* Get the monthly waktu solat db data */
            List<WaktuSolatDbData> waktuSolatDbDataList = JSONHelper.getWaktuSolatMonthly(s);

            /* insert monthly waktu solat into database */
            dbOperations.insertMonthly(waktuSolatDbDataList);

			/* Repost on the handler to update the UI */
            final Handler handler = new Handler();
            // Posting defers the reload until after onPostExecute returns.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    try{
                        // The dialog is dismissed first, so a reload that throws still closes it.
                        // Exceptions are swallowed, so a failed reload leaves the screen as it is.
                        progressDialog.dismiss();
                        startOperations();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
