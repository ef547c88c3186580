package com.dalvoza.waktusolat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvoza.waktusolat.util.DBOperations;
import com.dalvoza.waktusolat.util.WaktuSolatDbData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Helpers shared by the tests: a stored day, waiting on the main looper, the texts on screen.
 */
public final class TestSupport {

    /** Offsets in minutes from now of imsak to isyak: zohor is current, asar next. */
    public static final int[] OFFSETS = {-300, -240, -180, -120, -60, 60, 120, 180};

    private TestSupport() {
    }

    /**
     * Stores today for the zone with the times at now plus the offsets, in seconds.
     */
    public static long[] storeToday(Context context, String zone, int[] offsetsMinutes) {
        Calendar c = Calendar.getInstance();
        long now = System.currentTimeMillis() / 1000;
        long[] times = new long[offsetsMinutes.length];
        StringBuilder praytimes = new StringBuilder();
        for (int i = 0; i < times.length; i++) {
            times[i] = now + offsetsMinutes[i] * 60L;
            praytimes.append(i > 0 ? "," : "").append("\"").append(times[i]).append("\"");
        }
        WaktuSolatDbData data = new WaktuSolatDbData();
        data.setZone(zone);
        data.setDay("" + c.get(Calendar.DAY_OF_MONTH));
        data.setMonth("" + (c.get(Calendar.MONTH) + 1));
        data.setYear("" + c.get(Calendar.YEAR));
        data.setPraytimes(praytimes.toString());
        new DBOperations(context).insertMonthly(Collections.singletonList(data));
        return times;
    }

    /**
     * A fresh GPS fix at the position.
     */
    public static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Runs what the main looper has queued, such as a dialog button's click.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, its clock moving on, until the condition holds: for background tasks,
     * the stand-in and animations.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in time");
    }

    /**
     * The row a list shows at a position.
     */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Every text under the view, in order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ListView) {
            for (int i = 0; i < ((ListView) view).getAdapter().getCount(); i++) {
                texts.addAll(texts(row((ListView) view, i)));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
