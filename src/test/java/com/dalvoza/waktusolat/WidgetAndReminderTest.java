/*
 * Tests the home-screen widget and the minute reminder under Robolectric. placeWidget creates a
 * widget for WidgetProvider, checks that this started UpdateWidgetService, runs that service once
 * and returns the view the widget manager holds, so the widget is read only after the service has
 * filled it. remindAt stores today's times at the given offsets, runs NotificationService once and
 * returns the notifications it posted. A notification appears when a stored time falls in the
 * current minute and none when the nearest time is an hour away; the main activity's start
 * schedules the alarm that repeats this run.
 */
package com.dalvoza.waktusolat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalvoza.waktusolat.logic.NotificationService;
import com.dalvoza.waktusolat.util.UpdateWidgetService;
import com.dalvoza.waktusolat.util.WidgetProvider;
import com.dalvoza.waktusolat.waktusolatthree.WaktuSolatMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The home-screen widget and the prayer-time reminder.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetAndReminderTest {

    /**
     * The Robolectric application that the widget manager, the services and the shadows below all
     * work against.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private View placeWidget() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.widget_layout);
        // Creating the widget makes the provider start UpdateWidgetService; the intent is taken
        // from the queue of started services and must name that class.
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(UpdateWidgetService.class.getName(), update.getComponent().getClassName());
        // Runs one update with the intent the provider sent, which fills the widget's views.
        Robolectric.buildService(UpdateWidgetService.class, update).create().startCommand(0, 1);
        return shadowOf(manager).getViewFor(id);
    }

    private static TextView text(View widget, int id) {
        return widget.findViewById(id);
    }

    @Test
    public void widgetShowsTodaysFiveTimesWithTheCurrentHighlightedAndOpensTheApp() {
        long[] times = TestSupport.storeToday(app, "sgr03", TestSupport.OFFSETS);
        View widget = placeWidget();

        assertEquals("Klang,Kuala Langat", text(widget, R.id.textViewWidgetLocation).getText().toString());
        // The widget shows five times, subuh to isyak; with OFFSETS zohor is times[4], 60 minutes
        // ago, so it is the current one and the only one in the highlight colour 0xfff39c12.
        assertEquals("Zohor\n" + new SimpleDateFormat("h:mm a").format(new Date(times[4] * 1000)),
                text(widget, R.id.zohor).getText().toString());
        assertEquals(0xfff39c12, text(widget, R.id.zohor).getCurrentTextColor());
        for (int id : new int[]{R.id.subuh, R.id.asar, R.id.maghrib, R.id.isyak}) {
            assertEquals(0xffffffff, text(widget, id).getCurrentTextColor());
        }

        // A click on the widget's root layout starts WaktuSolatMain.
        widget.findViewById(R.id.wswidget_layout).performClick();
        assertEquals(WaktuSolatMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void widgetWithoutAStoredMonthSaysThereIsNoData() {
        // With no month stored and no server started, the location and date are still shown, but
        // the asar slot carries the no-data text.
        View widget = placeWidget();
        assertEquals("Klang,Kuala Langat", text(widget, R.id.textViewWidgetLocation).getText().toString());
        assertTrue(text(widget, R.id.textViewWidgetDate).getText().toString().matches("\\d+ \\w+ \\d{4}"));
        assertEquals("Tiada data di lokasi", text(widget, R.id.asar).getText().toString());
    }

    private List<Notification> remindAt(int[] offsets) throws InterruptedException {
        // Not at the very end of a minute, so that storing and reminding fall in the same minute.
        while (System.currentTimeMillis() % 60000 > 55000) {
            Thread.sleep(200);
        }
        TestSupport.storeToday(app, "sgr03", offsets);
        // One run of the service, as the alarm would start it; it must stop itself once done.
        NotificationService service = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void remindsAtAPrayersMinuteStartedEveryMinuteByTheAlarm() throws Exception {
        // Zohor is set at offset 0, the current minute, so exactly one reminder is posted, titled
        // with Zohor and carrying the zone's names as its text.
        List<Notification> notifications = remindAt(new int[]{-300, -240, -180, -120, 0, 60, 120, 180});
        assertEquals(1, notifications.size());
        assertEquals("Waktu Zohor", notifications.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Klang,Kuala Langat", notifications.get(0).extras.getString(Notification.EXTRA_TEXT));

        // The app's start sets the alarm that starts the reminder every minute.
        Robolectric.buildActivity(WaktuSolatMain.class).setup();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The alarm repeats every 60 000 ms and its pending intent targets NotificationService, so
        // the single run in remindAt is what happens each minute.
        assertEquals(60 * 1000, alarm.getIntervalMs());
        assertEquals(NotificationService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void noReminderAtAnotherMinute() throws Exception {
        // With OFFSETS no time lies in the current minute, the nearest being 60 minutes away, so
        // nothing is posted.
        assertTrue(remindAt(TestSupport.OFFSETS).isEmpty());
    }
}
