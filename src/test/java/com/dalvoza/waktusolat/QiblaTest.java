/*
 * Tests the Qibla screen of WaktuSolatMain under Robolectric: each test stores today's times for
 * zone sgr03, opens the screen from the right drawer at position 1, and sends a GPS fix through
 * the shadow LocationManager. The bearing for central Kuala Lumpur must read 292° whether the fix
 * comes at once or after the activity was paused, stopped and resumed. With no provider enabled,
 * the screen shows the failure toast and leaves the bearing empty.
 */
package com.dalvoza.waktusolat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.widget.TextView;

import com.dalvoza.waktusolat.waktusolatthree.WaktuSolatMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The Qibla bearing from the device location.
 */
@RunWith(RobolectricTestRunner.class)
public class QiblaTest {

    /**
     * Kept so the resume test can drive the lifecycle of the same activity that main refers to.
     */
    private ActivityController<WaktuSolatMain> app;
    private WaktuSolatMain main;
    private ShadowLocationManager locationManager;

    @Before
    public void start() {
        TestSupport.storeToday(RuntimeEnvironment.getApplication(), "sgr03", TestSupport.OFFSETS);
        locationManager = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    private void openQibla() {
        app = Robolectric.buildActivity(WaktuSolatMain.class).setup();
        main = app.get();
        main.getRightDrawer().performItemClick(null, 1, 0);
        TestSupport.idle();
    }

    @Test
    public void fromKualaLumpurTheKaabaLiesAt292Degrees() {
        openQibla();
        locationManager.simulateLocation(TestSupport.fix(3.1390, 101.6869));
        // The fix is handled through the main looper; idle runs it before the text is read.
        TestSupport.idle();
        assertEquals("Arah kiblat\n292°", ((TextView) main.findViewById(R.id.textViewQibla)).getText().toString());
    }

    @Test
    public void aFixAfterTheAppWasLeftAndResumedStillShowsTheBearing() {
        openQibla();
        // The activity goes through the full leave-and-return sequence before the fix, so the
        // screen must be listening for location again after resume.
        app.pause().stop().restart().start().resume();
        locationManager.simulateLocation(TestSupport.fix(3.1390, 101.6869));
        TestSupport.idle();
        assertEquals("Arah kiblat\n292°", ((TextView) main.findViewById(R.id.textViewQibla)).getText().toString());
    }

    @Test
    public void noProviderEnabledSaysTheLocationFailed() {
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        openQibla();
        assertTrue(ShadowToast.showedToast(main.getString(R.string.location_failed)));
        // Without a fix no bearing is written, so the text view keeps its empty text.
        assertEquals("", ((TextView) main.findViewById(R.id.textViewQibla)).getText().toString());
    }
}
