/*
 * Each start checks five of today's stored times for the zone saved under locationPref (default
 * sgr03) against the current minute. It posts one high-importance notification for each time that
 * matches. Nothing is posted when the current month for that zone is not stored. All the work runs
 * synchronously in onStartCommand, and the service then stops.
 */
package com.dalvoza.waktusolat.logic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.dalvoza.waktusolat.R;
import com.dalvoza.waktusolat.util.DBOperations;

import java.util.Calendar;

/**
 * Started every minute by WaktuSolatMain.createService: at the minute of subuh, zohor, asar,
 * maghrib or isyak in the saved zone's stored times it posts a reminder, then stops itself.
 */
public class NotificationService extends Service {

    /**
     * There is one channel, and it is created again before every post.
     */
    private static final String CHANNEL_ID = "waktu_solat";

    /**
     * Positions in the stored times, as UpdateWidgetService reads them, with their titles' places
     * in waktuTitles (one further on) and icons.
     */
    private static final int[] WAKTU_POSITIONS = {1, 4, 5, 6, 7};
    /**
     * Indexed in step with WAKTU_POSITIONS: entry i is the icon for position WAKTU_POSITIONS[i].
     */
    private static final int[] WAKTU_ICONS = {R.drawable.ic_subuh, R.drawable.ic_zohor, R.drawable.ic_asar,
            R.drawable.ic_maghrib, R.drawable.ic_isyak};

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only ever started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String zone = PreferenceManager.getDefaultSharedPreferences(this).getString("locationPref", "sgr03");
        DBOperations dbOperations = new DBOperations(this);
        Calendar c = Calendar.getInstance();
        // Day and month are unpadded and the month is 1-based, matching how JSONHelper stores
        // them: the fifth day of the third month gives "5" and "3".
        String day = "" + c.get(Calendar.DAY_OF_MONTH);
        String month = "" + (c.get(Calendar.MONTH) + 1);
        String year = "" + c.get(Calendar.YEAR);

        if (dbOperations.checkDatabaseMonthlyExists(month, year, zone)) {
            String[] prayTimes = dbOperations.getWaktuByDay(day, month, year, zone).getPraytimes().split(",");
            // These are whole minutes since the Unix epoch. The stored times are Unix seconds, so
            // dividing them by 60 puts them on the same scale.
            long currentMinute = System.currentTimeMillis() / 60000;
            for (int i = 0; i < WAKTU_POSITIONS.length; i++) {
                // Strips the quotes JSONHelper puts around each value: "\"1700000040\"" gives
                // 1700000040 s, which is minute 28333334. An exact match is needed, so a time
                // fires only if the service runs within that minute.
                long waktuMinute = Long.parseLong(prayTimes[WAKTU_POSITIONS[i]].replace("\"", "").trim()) / 60;
                if (waktuMinute == currentMinute) {
                    // The waktuTitles array is one place further on than the stored positions, so
                    // position 1 (subuh) reads title 2.
                    String title = getResources().getStringArray(R.array.waktuTitles)[WAKTU_POSITIONS[i] + 1];
                    notify(i, getString(R.string.notification_title, title), dbOperations.getZoneByCode(zone).getZoneName());
                }
            }
        }
        // Reached on every path, including when no month is stored for the zone.
        stopSelf();
        // The service is not recreated after being killed; it runs again only when it is next
        // started.
        return START_NOT_STICKY;
    }

    private void notify(int i, String title, String zoneName) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Creating a channel with an id that already exists leaves the existing channel in place.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(WAKTU_ICONS[i])
                .setContentTitle(title)
                .setContentText(zoneName)
                .setAutoCancel(true)
                .build();
        // The notification id is the stored position. A second post for the same prayer replaces
        // the earlier one, while different prayers stack.
        manager.notify(WAKTU_POSITIONS[i], notification);
    }
}
