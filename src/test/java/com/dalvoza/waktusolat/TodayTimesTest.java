/*
 * Tests the main screen's list of today's times under Robolectric, with a StandInServer running
 * for each test. With today stored, the list shows a header for the next prayer and one row per
 * time, highlights the current one and answers taps with toasts. With nothing stored, the month is
 * fetched from the server into the database and then shown. Two further cases cover a download
 * finishing after the activity was stopped, which must still dismiss its progress dialog, and a
 * failed download, which ends in the error toast and no list.
 */
package com.dalvoza.waktusolat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dalvoza.waktusolat.stubs.StandInServer;
import com.dalvoza.waktusolat.util.DBOperations;
import com.dalvoza.waktusolat.waktusolatthree.WaktuSolatMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Today's times from a stored month, and a missing month downloaded from the
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TodayTimesTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Reads the text of the TextView with this id under the given view.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void storedMonthShowsTodaysTimesWithTheCurrentHighlighted() {
        long[] times = TestSupport.storeToday(RuntimeEnvironment.getApplication(), "sgr03", TestSupport.OFFSETS);
        WaktuSolatMain main = Robolectric.buildActivity(WaktuSolatMain.class).setup().get();
        // The list view appears only once today's data is loaded, not during setup, so the test
        // waits for it.
        TestSupport.waitUntil(() -> main.findViewById(R.id.listViewWaktu) != null);
        ListView list = main.findViewById(R.id.listViewWaktu);

        // Nine rows: the header at 0, then the eight times from imsak to isyak at positions 1 to
        // 8.
        assertEquals(9, list.getAdapter().getCount());
        View header = TestSupport.row(list, 0);
        assertEquals("Asar", text(header, R.id.textViewWaktuMain));
        // The header names the next prayer: with OFFSETS the first time after now is times[5], at
        // +60 minutes, which the list calls Asar.
        assertEquals(new SimpleDateFormat("h:mm a").format(new Date(times[5] * 1000)), text(header, R.id.textViewWaktuTimeMain));
        assertTrue(text(header, R.id.textViewRemainingMain).endsWith("minit lagi"));
        assertEquals("Klang,Kuala Langat", text(header, R.id.textViewLocation));
        assertTrue(text(header, R.id.textViewDateMain).startsWith(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + " "));
        assertTrue(text(header, R.id.textViewDateMainIslamic).matches("\\d+ \\w+ 14\\d\\d"));

        // Row i shows times[i-1] in 12-hour form. Row 5 holds times[4], at -60 minutes the latest
        // time already passed, and takes the highlight colour; the other rows alternate, with even
        // rows such as row 2 in 0xff408740 and odd rows such as row 3 in 0xff387738.
        for (int i = 1; i <= 8; i++) {
            View row = TestSupport.row(list, i);
            assertEquals(new SimpleDateFormat("h:mm a").format(new Date(times[i - 1] * 1000)), text(row, R.id.textViewTime));
            int color = ((ColorDrawable) row.getBackground()).getColor();
            assertEquals("row " + i, i == 5 ? 0xfff39c12 : (i % 2 == 0 ? 0xff408740 : 0xff387738), color);
        }
        assertEquals("Zohor", text(TestSupport.row(list, 5), R.id.textViewWaktu));

        // A tap on a row tells the time left, or that the time has passed; a tap on the zone name
        // shows it.
        list.performItemClick(TestSupport.row(list, 6), 6, 0);
        // Row 6 holds times[5], 60 minutes ahead, so its toast gives the time left before Asar;
        // row 2 lies in the past and gets praytime_ended.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith(" lagi sebelum Asar"));
        list.performItemClick(TestSupport.row(list, 2), 2, 0);
        assertEquals(main.getString(R.string.praytime_ended), ShadowToast.getTextOfLatestToast());
        header.findViewById(R.id.textViewLocation).performClick();
        assertEquals("Klang,Kuala Langat", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingMonthIsDownloadedFromTheServerAndShown() {
        WaktuSolatMain main = Robolectric.buildActivity(WaktuSolatMain.class).setup().get();
        TestSupport.waitUntil(() -> main.findViewById(R.id.listViewWaktu) != null);
        ListView list = main.findViewById(R.id.listViewWaktu);

        Calendar c = Calendar.getInstance();
        assertTrue(new DBOperations(main).checkDatabaseMonthlyExists("" + (c.get(Calendar.MONTH) + 1), "" + c.get(Calendar.YEAR), "sgr03"));
        // Klang's subuh is between 5 and 7 in the morning all year, its maghrib between 7 and 8 at night.
        assertTrue(text(TestSupport.row(list, 2), R.id.textViewTime).matches("[56]:\\d\\d AM"));
        assertTrue(text(TestSupport.row(list, 7), R.id.textViewTime).matches("7:\\d\\d PM"));
    }

    @Test
    public void downloadFinishingAfterTheUserLeftStillClosesItsProgressDialog() {
        List<Runnable> downloads = new ArrayList<>();
        // The executor only collects each AsyncTask's runnable, so nothing runs until the test
        // calls it, here after the activity is stopped.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        ActivityController<WaktuSolatMain> app = Robolectric.buildActivity(WaktuSolatMain.class).setup();
        // Taken while the download is still pending, so this is the progress dialog opened for it.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Stopped, the activity can commit no fragment, so the reload after the download throws.
        app.pause().stop();
        // Runs the first queued task now that the activity is stopped; idle then delivers its
        // result on the main looper.
        downloads.get(0).run();
        TestSupport.idle();
        assertFalse(progress.isShowing());
    }

    @Test
    public void failedDownloadEndsInTheErrorToast() {
        // Stopping the server before the activity starts makes the month download fail.
        server.stop();
        WaktuSolatMain main = Robolectric.buildActivity(WaktuSolatMain.class).setup().get();
        TestSupport.waitUntil(() -> main.getString(R.string.download_error).equals(ShadowToast.getTextOfLatestToast()));
        // When the download fails, no list view is ever added.
        assertEquals(null, main.findViewById(R.id.listViewWaktu));
    }
}
