/*
 * Tests that changes made in SettingsActivity reach WaktuSolatMain. Each test stores today's times
 * for sgr03, adds wly01 as a favourite and starts the main activity. openSettings then opens
 * settings through the right drawer and builds SettingsActivity from the intent main started;
 * backToMain finishes it and restarts main so it reads the changed preferences. The cases cover a
 * new zone downloaded from the StandInServer, the 24-hour format, and clearing the database.
 */
package com.dalvoza.waktusolat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.dalvoza.waktusolat.stubs.StandInServer;
import com.dalvoza.waktusolat.util.DBOperations;
import com.dalvoza.waktusolat.waktusolatthree.WaktuSolatMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Each setting, from the settings screen back to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private StandInServer server;
    private ActivityController<WaktuSolatMain> controller;
    /**
     * The eight stored times in epoch seconds, as storeToday returned them, from imsak to isyak,
     * so index 1 is subuh.
     */
    private long[] stored;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        stored = TestSupport.storeToday(RuntimeEnvironment.getApplication(), "sgr03", TestSupport.OFFSETS);
        new DBOperations(RuntimeEnvironment.getApplication()).addFavLocation("wly01");
        controller = Robolectric.buildActivity(WaktuSolatMain.class).setup();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private SettingsActivity openSettings() {
        WaktuSolatMain main = controller.get();
        main.getRightDrawer().performItemClick(null, 3, 0);
        // Main is stopped as it would be behind another activity, so the restart in backToMain
        // follows a stop in the order Android's lifecycle takes.
        controller.pause().stop();
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private void backToMain(SettingsActivity settings) {
        settings.finish();
        // Restarting runs main's return path, where the tests expect the changed preferences to
        // show; idle runs what that queues.
        controller.restart().start().resume();
        TestSupport.idle();
    }

    private View shownRow(int position) {
        // Builds the row through the adapter's getView instead of looking up a laid-out child, so
        // any position can be read.
        return TestSupport.row(controller.get().findViewById(R.id.listViewWaktu), position);
    }

    @Test
    public void anotherZoneIsDownloadedAndShown() {
        SettingsActivity settings = openSettings();
        ((ListPreference) settings.findPreference("locationPref")).setValue("pls01");
        backToMain(settings);
        // pls01 is not stored, so its names appear only after its month is downloaded; waitUntil
        // allows up to 20 s.
        TestSupport.waitUntil(() -> "Kangar,Padang Besar,Arau".equals(
                ((TextView) shownRow(0).findViewById(R.id.textViewLocation)).getText().toString()));
    }

    @Test
    public void theTwentyFourHourFormat() {
        SettingsActivity settings = openSettings();
        ((CheckBoxPreference) settings.findPreference("timeFormat")).setChecked(false);
        backToMain(settings);
        // Row i shows time i-1, so row 2 shows stored[1] in 24-hour form without a leading zero,
        // for example 14:05 or 9:05.
        assertEquals(new SimpleDateFormat("H:mm").format(new Date(stored[1] * 1000)),
                ((TextView) shownRow(2).findViewById(R.id.textViewTime)).getText().toString());
    }

    @Test
    public void clearingTheDatabaseDownloadsTodayAfresh() {
        SettingsActivity settings = openSettings();
        // Position 2 of the settings list clears the database and sets this flag; main reads the
        // flag on return and resets it to false, as asserted below.
        settings.getListView().performItemClick(null, 2, 0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("databaseCleared", false));
        backToMain(settings);

        WaktuSolatMain main = controller.get();
        Calendar c = Calendar.getInstance();
        String day = "" + c.get(Calendar.DAY_OF_MONTH), month = "" + (c.get(Calendar.MONTH) + 1), year = "" + c.get(Calendar.YEAR);
        TestSupport.waitUntil(() -> new DBOperations(main).checkDatabaseMonthlyExists(month, year, "sgr03"));
        // The first value is imsak, quoted as stored; after the fresh download it no longer equals
        // the seeded value, so the seeded row is not what is read.
        assertNotEquals("\"" + stored[0] + "\"", new DBOperations(main).getWaktuByDay(day, month, year, "sgr03").getPraytimes().split(",")[0]);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("databaseCleared", true));
        // The favourites went with the stored times.
        assertEquals(2, main.getLeftDrawer().getAdapter().getCount());
    }
}
