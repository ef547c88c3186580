/*
 * Drives the mosque screen of WaktuSolatMain under Robolectric: each test opens it from the right
 * drawer, feeds a GPS fix through the shadow LocationManager, and reads back the list, the intents
 * its rows start and the map activity those intents open. A StandInServer is started before every
 * test and stopped after it, and today's times for zone wly01 are stored before the main activity
 * is built. The list fills only after the fix arrives, so the tests wait on its adapter rather
 * than asserting straight after the fix.
 */
package com.dalvoza.waktusolat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalvoza.waktusolat.stubs.StandInServer;
import com.dalvoza.waktusolat.waktusolatthree.MosqueMapActivity;
import com.dalvoza.waktusolat.waktusolatthree.WaktuSolatMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The mosques near a fix, listed nearest first, and the mosque map.
 */
@RunWith(RobolectricTestRunner.class)
public class MosquesTest {

    /**
     * Started in start and stopped in stopServer, so each test runs with its own server up.
     */
    private StandInServer server;
    private ActivityController<WaktuSolatMain> app;
    private WaktuSolatMain main;
    /**
     * Shadow of the application's LocationManager: simulateLocation on it delivers a fix to the
     * listeners the screen registered, and the failure test disables providers on it before the
     * screen is opened.
     */
    private ShadowLocationManager locationManager;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        TestSupport.storeToday(RuntimeEnvironment.getApplication(), "wly01", TestSupport.OFFSETS);
        locationManager = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void openMasjid() {
        app = Robolectric.buildActivity(WaktuSolatMain.class).setup();
        main = app.get();
        // Position 2 of the right drawer opens the mosque screen, while QiblaTest uses 1 and
        // SettingsTest uses 3; idle then runs what the click queued on the main looper.
        main.getRightDrawer().performItemClick(null, 2, 0);
        TestSupport.idle();
    }

    @Test
    public void aFixListsTheMosquesNearestFirstAndOpensDirectionsOrTheMap() {
        openMasjid();
        // 3.1390 is passed as a double, so the URLs below carry it as 3.139, the form
        // Double.toString gives.
        locationManager.simulateLocation(TestSupport.fix(3.1390, 101.6869));
        ListView list = main.findViewById(R.id.listViewMasjid);
        // The adapter is set only once the nearby mosques are loaded, so waitUntil advances the
        // looper until it appears, failing after 20 s.
        TestSupport.waitUntil(() -> list.getAdapter() != null);

        // Four mosques lie within 10 km of central Kuala Lumpur; those in Shah Alam, Klang and
        // Putrajaya do not.
        List<String> rows = TestSupport.texts(list);
        // Ten texts make 2 from the first row plus a name and a distance for each of the four
        // mosques, so each name sits at an even index with its distance just after it.
        assertEquals(10, rows.size());
        assertEquals("Buka di \"Google Maps\"", rows.get(0));
        assertEquals("Masjid Negara", rows.get(2));
        // The nearest mosque's distance is printed in metres, the second one's in kilometres.
        assertTrue(rows.get(3), rows.get(3).matches("\\d{3}\\.0 M"));
        assertEquals("Masjid Jamek Sultan Abdul Samad", rows.get(4));
        assertTrue(rows.get(5), rows.get(5).matches("1\\.\\d+ KM"));
        assertEquals("Masjid India", rows.get(6));
        assertEquals("Masjid Wilayah Persekutuan", rows.get(8));

        // Position 1 is the first mosque row, Masjid Negara; its click starts an intent whose data
        // is a directions URL from the fix to that mosque's coordinates.
        list.performItemClick(null, 1, 0);
        assertEquals("http://maps.google.com/maps?saddr=3.139,101.6869&daddr=3.1417,101.6916",
                shadowOf(main).getNextStartedActivity().getData().toString());

        // Position 0, the first row, starts MosqueMapActivity instead; that intent is reused below
        // to build the map activity.
        list.performItemClick(null, 0, 0);
        Intent mapIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(MosqueMapActivity.class.getName(), mapIntent.getComponent().getClassName());

        // The map: the camera on the fix, a marker per mosque; a tap on an info window opens
        // directions to that mosque.
        MosqueMapActivity map = Robolectric.buildActivity(MosqueMapActivity.class, mapIntent).setup().get();
        // The map fragment's view here is a LinearLayout of texts: first the camera line, then one
        // per marker, so index 2 is Masjid Jamek, the second nearest.
        LinearLayout markers = (LinearLayout) map.getFragmentManager().findFragmentById(R.id.map).getView();
        List<String> shown = TestSupport.texts(markers);
        assertEquals("Kamera: 3.139,101.6869 zum 15.0", shown.get(0));
        // Five texts: the camera line and one marker for each of the four mosques.
        assertEquals(5, shown.size());
        assertTrue(shown.get(2), shown.get(2).startsWith("Masjid Jamek Sultan Abdul Samad\nJarak dari anda 1."));
        // A click on the marker's view acts as the tap on its info window, starting directions
        // from the fix to Masjid Jamek.
        markers.getChildAt(2).performClick();
        assertEquals("http://maps.google.com/maps?saddr=3.139,101.6869&daddr=3.1489,101.6958",
                shadowOf(map).getNextStartedActivity().getData().toString());
    }

    @Test
    public void aFixAfterTheAppWasLeftAndResumedStillListsTheMosques() {
        openMasjid();
        // Takes the activity through being left and coming back before any fix arrives; the list
        // must still fill, so the screen has to be listening for location again after resume.
        app.pause().stop().restart().start().resume();
        locationManager.simulateLocation(TestSupport.fix(3.1390, 101.6869));
        ListView list = main.findViewById(R.id.listViewMasjid);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        assertEquals("Masjid Negara", TestSupport.texts(list).get(2));
    }

    @Test
    public void noProviderEnabledSaysTheLocationFailed() {
        // Both providers are off before the screen starts, so its start finds no way to locate;
        // the idle in openMasjid lets the toast show.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        openMasjid();
        assertTrue(ShadowToast.showedToast(main.getString(R.string.location_failed)));
        // The failure toast is shown, and the success toast never is.
        assertFalse(ShadowToast.showedToast(main.getString(R.string.location_found)));
    }
}
