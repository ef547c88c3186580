/*
 * Robolectric tests of WaktuSolatMain's two drawers against a local server started for each test.
 * Each test stores today's sgr03 times through TestSupport.storeToday, may add favourites, then
 * builds the activity and waits for the times list. The tests cover the left drawer's rows and
 * delete icons, adding favourites through the dialog with its toasts, deleting with confirmation,
 * and the right drawer's four menu entries and what each opens.
 */
package com.dalvoza.waktusolat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvoza.waktusolat.stubs.StandInServer;
import com.dalvoza.waktusolat.util.DBOperations;
import com.dalvoza.waktusolat.waktusolatthree.MasjidFragment;
import com.dalvoza.waktusolat.waktusolatthree.QiblaFragment;
import com.dalvoza.waktusolat.waktusolatthree.WaktuSolatFragment;
import com.dalvoza.waktusolat.waktusolatthree.WaktuSolatMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The left drawer's zones, adding and deleting favourites, the right drawer's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawersTest {

    /**
     * Zone names as the drawer and header show them, with a comma and no space; the dialog input
     * uses ", " instead.
     */
    private static final String KLANG = "Klang,Kuala Langat";
    private static final String KL = "Kuala Lumpur,Putrajaya";

    private StandInServer server;
    private WaktuSolatMain main;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        // Only sgr03's day is stored, so any other zone that gets shown must have come through the
        // server.
        TestSupport.storeToday(RuntimeEnvironment.getApplication(), "sgr03", TestSupport.OFFSETS);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Favourites go straight into the database before the activity is built, so the drawer lists
     * them on its first load.
     */
    private void open(String... favourites) {
        for (String favourite : favourites) {
            new DBOperations(RuntimeEnvironment.getApplication()).addFavLocation(favourite);
        }
        main = Robolectric.buildActivity(WaktuSolatMain.class).setup().get();
        // Each test proceeds only once the times list has been found.
        TestSupport.waitUntil(() -> main.findViewById(R.id.listViewWaktu) != null);
    }

    private String zoneRow(int position) {
        // Rows are looked up by adapter position through TestSupport.row.
        return ((TextView) TestSupport.row(main.getLeftDrawer(), position).findViewById(R.id.text)).getText().toString();
    }

    private String shownZone() {
        return ((TextView) TestSupport.row(main.findViewById(R.id.listViewWaktu), 0).findViewById(R.id.textViewLocation)).getText().toString();
    }

    @Test
    public void tappingAFavouriteMakesItTheMainZone() {
        open("wly01");
        ListView drawer = main.getLeftDrawer();
        // Three rows: the main zone, one favourite, and last the add entry that addThroughDialog
        // clicks at count - 1.
        assertEquals(3, drawer.getAdapter().getCount());
        assertEquals(KLANG, zoneRow(0));
        // The main zone row has no delete icon; favourite rows do.
        assertEquals(View.GONE, TestSupport.row(drawer, 0).findViewById(R.id.imageViewDelete).getVisibility());
        assertEquals(KL, zoneRow(1));
        assertEquals(View.VISIBLE, TestSupport.row(drawer, 1).findViewById(R.id.imageViewDelete).getVisibility());

        // Tapping a favourite saves it as locationPref and swaps it with the main zone in the
        // drawer.
        drawer.performItemClick(null, 1, 0);
        assertEquals("wly01", PreferenceManager.getDefaultSharedPreferences(main).getString("locationPref", null));
        assertEquals(KL, zoneRow(0));
        assertEquals(KLANG, zoneRow(1));
        // Kuala Lumpur has no stored month: it is downloaded from the stand-in and shown.
        TestSupport.waitUntil(() -> main.findViewById(R.id.listViewWaktu) != null && KL.equals(shownZone()));
    }

    private void addThroughDialog(String text) {
        // The last row opens the add dialog.
        main.getLeftDrawer().performItemClick(null, main.getLeftDrawer().getAdapter().getCount() - 1, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        AutoCompleteTextView input = dialog.findViewById(R.id.editTextDialogAddLocation);
        assertEquals(59, input.getAdapter().getCount());
        input.setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the pending main-looper work so that the dialog's effects and toast are in place
        // before the assertions.
        TestSupport.idle();
    }

    @Test
    public void addingAFavouriteThroughTheDialog() {
        open();
        addThroughDialog("Kuala Lumpur, Putrajaya");
        assertEquals(main.getString(R.string.location_added), ShadowToast.getTextOfLatestToast());
        // The new favourite takes row 1, and the add entry moves to row 2.
        assertEquals(KL, zoneRow(1));
        assertEquals(3, main.getLeftDrawer().getAdapter().getCount());

        addThroughDialog("Kuala Lumpur, Putrajaya");
        // The same text again is refused with fav_location_exists.
        assertEquals(main.getString(R.string.fav_location_exists), ShadowToast.getTextOfLatestToast());

        // Free text and the main zone add nothing and say nothing.
        ShadowToast.reset();
        addThroughDialog("Somewhere Else");
        // Typing the main zone's own name does not add it as a favourite either.
        addThroughDialog("Klang, Kuala Langat");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(3, main.getLeftDrawer().getAdapter().getCount());
    }

    @Test
    public void deletingAFavouriteAsksFirst() {
        open("wly01");
        TestSupport.row(main.getLeftDrawer(), 1).findViewById(R.id.imageViewDelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation message is the Malay phrase followed by the zone's name.
        assertEquals("Padam lokasi " + KL, shadowOf(dialog).getMessage().toString());
        // The negative button cancels, so nothing is deleted and the count stays 3.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertEquals(3, main.getLeftDrawer().getAdapter().getCount());

        TestSupport.row(main.getLeftDrawer(), 1).findViewById(R.id.imageViewDelete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("Lokasi " + KL + " telah dipadam", ShadowToast.getTextOfLatestToast());
        // Only the main zone and the add entry remain, and the database confirms that no
        // favourites are left.
        assertEquals(2, main.getLeftDrawer().getAdapter().getCount());
        assertTrue(new DBOperations(main).getAllFavZones().isEmpty());
    }

    @Test
    public void rightDrawerMenu() {
        open();
        // The settings icon of the header opens the menu.
        TestSupport.row(main.findViewById(R.id.listViewWaktu), 0).findViewById(R.id.imageViewSetting).performClick();
        // The drawer slides in frame by frame, as a device draws them.
        TestSupport.waitUntil(() -> {
            // Each poll advances the slide one step through computeScroll; without it the drawer
            // would not report open here.
            main.getDrawerLayout().computeScroll();
            return main.getDrawerLayout().isDrawerOpen(GravityCompat.END);
        });

        ListView menu = main.getRightDrawer();
        // Four rows, each read as a title followed by its description.
        assertEquals("[Muat Semula, Muat semula waktu solat hari ini, Kiblat, Arah kiblat dari lokasi anda, Masjid, "
                + "Masjid berhampiran, Tetapan, Zon, format masa dan pangkalan data]", TestSupport.texts(menu).toString());

        // Positions are 0 times, 1 Qibla, 2 mosques and 3 settings; each fragment swap is awaited
        // before the next click.
        menu.performItemClick(null, 1, 0);
        TestSupport.waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof QiblaFragment);
        menu.performItemClick(null, 2, 0);
        TestSupport.waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MasjidFragment);
        menu.performItemClick(null, 0, 0);
        TestSupport.waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof WaktuSolatFragment);
        menu.performItemClick(null, 3, 0);
        // Settings is a separate activity, so it is checked through the next started intent rather
        // than the content frame.
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
