/*
 * Refreshes home-screen widgets with today's prayer times for the saved zone, then stops. onStart
 * sets up prefs, the database helper and one RemoteViews, and initVar fills those views from
 * today's database row or a no-data message. The same views are then pushed to every widget id in
 * the intent, with a tap opening WaktuSolatMain. Times are stored as quoted Unix seconds separated
 * by commas. They are formatted in 12- or 24-hour style per preference, and the latest time
 * already passed is highlighted.
 */
package com.dalvoza.waktusolat.util;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.dalvoza.waktusolat.R;
import com.dalvoza.waktusolat.waktusolatthree.WaktuSolatMain;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class UpdateWidgetService extends Service {

    private RemoteViews remoteViews;
    private SharedPreferences prefs;
    private String locationPrefs;
    private DBOperations dbOperations;
    private WaktuSolatData waktuSolatData;
    private WaktuSolatDbData waktuSolatDbData;
    /**
     * Today's date and time taken from Calendar. mMonth is zero-based.
     */
    private int mYear, mMonth, mDay, mHour, mMinute;
    /**
     * One-based month, as used in the database queries, e.g. Calendar month 2 gives 3.
     */
    private int realMonth;
    private PendingIntent pendingIntent;

    /**
     * Defaults to 12-hour format. initVar overwrites it from the "timeFormat" preference before
     * any time is formatted.
     */
    private boolean isTime12 = true;
    @Override
    public IBinder onBind(Intent arg0) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {

        // prefs, dbOperations and remoteViews must all be set before initVar, which reads the
        // first two and writes into the third.
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        dbOperations = new DBOperations(getBaseContext());
        remoteViews = new RemoteViews(getBaseContext().getPackageName(),R.layout.widget_layout);

        initVar();

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getBaseContext());
        int[] allWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

        for(int widgetId : allWidgetIds){
            Intent clickIntent = new Intent(getBaseContext(),WidgetProvider.class);
            Intent appIntent = new Intent(getBaseContext(),WaktuSolatMain.class);
            clickIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
            pendingIntent = PendingIntent.getBroadcast(this.getApplicationContext(), 0,
                    clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The app-opening intent is attached to the widget's root layout, so a tap anywhere on
            // the widget opens WaktuSolatMain.
            PendingIntent appPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, appIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.wswidget_layout,appPendingIntent);

            // The single remoteViews instance is sent to every id, so all widgets show identical
            // content.
            appWidgetManager.updateAppWidget(widgetId,remoteViews);
        }

        // The work is done synchronously above, so the service stops itself after one pass.
        stopSelf();
        super.onStart(intent, startId);
    }

    public void initVar() {

        Calendar c;
        c = Calendar.getInstance();

        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        realMonth = mMonth + 1;
        // The zone code falls back to "sgr03" when no location has been saved.
        locationPrefs = prefs.getString("locationPref", "sgr03");
        isTime12 = prefs.getBoolean("timeFormat", true);

        // Malay month names indexed by the zero-based mMonth, e.g. Calendar month 0 gives
        // "Januari".
        String[] bulan = {"Januari", "Februari", "Mac", "April", "Mei", "Jun", "Julai", "Ogos", "September", "Oktober", "November", "Disember"};

        // Month and year are passed as plain strings without padding, e.g. month 3 becomes "3".
        if (dbOperations.checkDatabaseMonthlyExists("" + realMonth, "" + mYear, locationPrefs)) {
            //data exists for location
            waktuSolatDbData = dbOperations.getWaktuByDay("" + mDay, "" + realMonth, "" + mYear, locationPrefs);

            waktuSolatData = new WaktuSolatData();
            // The indexes below assume at least eight comma-separated entries in the order imsak,
            // subuh, syuruk, dhuha, zohor, asar, maghrib, isyak.
            String [] original_pray_times =  waktuSolatDbData.getPraytimes().split(",");
            // The formatted copy is for display. The raw timestamps are kept for the current-time
            // comparison below.
            String[] pray_times = getConvertedTimeStamps(original_pray_times) ;
            waktuSolatData.setZone(locationPrefs);
            waktuSolatData.setImsak(pray_times[0]);
            waktuSolatData.setSubuh(pray_times[1]);
            waktuSolatData.setSyuruk(pray_times[2]);
            waktuSolatData.setDhuha(pray_times[3]);
            waktuSolatData.setZohor(pray_times[4]);
            waktuSolatData.setAsar(pray_times[5]);
            waktuSolatData.setMaghrib(pray_times[6]);
            waktuSolatData.setIsyak(pray_times[7]);
            waktuSolatData.setZoneDetails(dbOperations.getZoneByCode(locationPrefs).getZoneName());

            remoteViews.setTextViewText(R.id.textViewWidgetLocation, waktuSolatData.getZoneDetails());
            remoteViews.setTextViewText(R.id.textViewWidgetDate, mDay + " " + bulan[mMonth] + " " + mYear);

            // Only five of the eight times have widget slots.
            remoteViews.setTextViewText(R.id.subuh, "Subuh\n" + waktuSolatData.getSubuh());
            remoteViews.setTextViewText(R.id.zohor, "Zohor\n" + waktuSolatData.getZohor());
            remoteViews.setTextViewText(R.id.asar, "Asar\n" + waktuSolatData.getAsar());
            remoteViews.setTextViewText(R.id.maghrib, "Maghrib\n" + waktuSolatData.getMaghrib());
            remoteViews.setTextViewText(R.id.isyak, "Isyak\n" + waktuSolatData.getIsyak());

            int posCurrent = getCurrentWaktuPos(original_pray_times);

            // -1 means no time today has passed yet, so isyak (position 7) is highlighted.
            if(posCurrent == -1){
                posCurrent = 7;
            }

            // All slots are reset to white first, so only one highlight remains after the switch.
            remoteViews.setTextColor(R.id.subuh,Color.WHITE);
            remoteViews.setTextColor(R.id.zohor,Color.WHITE);
            remoteViews.setTextColor(R.id.asar,Color.WHITE);
            remoteViews.setTextColor(R.id.maghrib,Color.WHITE);
            remoteViews.setTextColor(R.id.isyak,Color.WHITE);

            // Positions 0, 2 and 3 have no slot, so between imsak and zohor nothing is
            // highlighted. For example, after syuruk gives 2, which matches no case.
            switch (posCurrent) {
                case 1:
                    remoteViews.setTextColor(R.id.subuh, Color.parseColor("#f39c12"));
                    break;
                case 4:
                    remoteViews.setTextColor(R.id.zohor, Color.parseColor("#f39c12"));
                    break;
                case 5:
                    remoteViews.setTextColor(R.id.asar, Color.parseColor("#f39c12"));
                    break;
                case 6:
                    remoteViews.setTextColor(R.id.maghrib, Color.parseColor("#f39c12"));
                    break;
                case 7:
                    remoteViews.setTextColor(R.id.isyak, Color.parseColor("#f39c12"));
                    break;

            }

        } else {
            // Without data, only the location, the date and a no-data message in the asar slot are
            // set. The other slots keep whatever the layout provides.
            remoteViews.setTextViewText(R.id.textViewWidgetLocation, dbOperations.getZoneByCode(locationPrefs).getZoneName());
            remoteViews.setTextViewText(R.id.textViewWidgetDate, mDay + " " + bulan[mMonth] + " " + mYear);
            remoteViews.setTextViewText(R.id.asar, "Tiada data di lokasi");
        }

    }

    private String[] getConvertedTimeStamps(String[] original_pray_times){
        String [] convertedPrayTimes = new String [original_pray_times.length];
        int i = 0;
        for(String st : original_pray_times){
            // Quotes and whitespace are stripped before parsing. A non-numeric entry throws
            // NumberFormatException.
            st = st.replace("\"", "").trim();
            Long timestamp = Long.parseLong(st);
            convertedPrayTimes[i] = getConverted(timestamp);
            i++;
        }

        return convertedPrayTimes;
    }

    private String getConverted(long timeStamp) {

        // Stored values are seconds, so they are multiplied by 1000 for Date. Formatting uses the
        // device's default time zone.
        Date date = new Date(timeStamp * 1000);
        String format = "";
        if (isTime12) {
            // For example, 13:05 shows as "1:05 PM" in 12-hour mode and "13:05" in 24-hour mode.
            format = "h:mm a";
        } else {
            format = "H:mm";
        }

        SimpleDateFormat f = new SimpleDateFormat(format);

        return f.format(date);
    }

    /**
     * Finds the index of the latest time already passed. The first loop keeps the last timestamp,
     * in array order, that is strictly before now. The second loop rebuilds all values in seconds
     * so that value can be located. For example, with entries 100, 200, 300 and now at 250
     * seconds, currentWaktu becomes 200000 ms, which gives 200 and returns index 1.
     */
    private int getCurrentWaktuPos(String[] prayTimestamp) {

        //get current time in milliseconds
        Long currentTimestamp = System.currentTimeMillis();


        Long currentWaktu = new Long(0);

        for (String s : prayTimestamp) {
            Long temp = (Long.parseLong(s.replaceAll("\"", "").trim())) * 1000;
            // The comparison is strict, so at the exact moment a time starts, the previous time is
            // still the current one.
            if (currentTimestamp > temp) {
                currentWaktu = temp;
            }
        }

        int c = 0;
        Long[] newWaktuData = new Long[prayTimestamp.length];

        for (String i : prayTimestamp) {
            newWaktuData[c] = Long.parseLong(i.replaceAll("\"", "").trim());
            c++;
        }

        // indexOf compares the Long values with equals, so the match is by value. If nothing was
        // found, currentWaktu is still 0, and the result is -1 unless an entry is 0.
        return Arrays.asList(newWaktuData).indexOf(currentWaktu / 1000);
    }

}
