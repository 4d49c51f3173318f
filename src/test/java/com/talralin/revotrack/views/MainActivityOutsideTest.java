/*
 * Drives the main screen's commands from outside the activity, using the SMS the app sends as the
 * visible result. Home-screen widget buttons, watch messages and a held start button each produce
 * a command text to the chosen car's SIM number. Another test pushes a server status message
 * through the push service, checks the status page, the map marker and the alarm notification, and
 * then checks that a token refresh starts registration. The last test checks the ongoing
 * notification shown when the main screen is left, its removal on destroy, and the foreground
 * notification of the notification service.
 */
package com.talralin.revotrack.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.talralin.revotrack.AppHost;
import com.talralin.revotrack.R;
import com.talralin.revotrack.ServerHost;
import com.talralin.revotrack.manager.SettingsManager;
import com.talralin.revotrack.manager.VehicleDBHelper;
import com.talralin.revotrack.services.GCMInstanceIDListenerService;
import com.talralin.revotrack.services.GCMRegistrationIntentService;
import com.talralin.revotrack.services.GCMService;
import com.talralin.revotrack.services.NotificationService;
import com.talralin.revotrack.views.customView.AODWidgetProvider;
import com.talralin.revotrack.views.customView.StartEngineView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The ways into the main screen's commands from outside it: widget, watch, push, and leaving it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityOutsideTest {

    @Test
    public void widgetButtonsWatchMessagesAndTheHeldStartButtonReachTheCommands() {
        Application app = AppHost.start();
        String id = AppHost.addVehicle("Car", "AB123", "+15550100", "1234");
        MainActivity activity = AppHost.startMain();
        // Picking the car makes it the target of the commands below.
        AppHost.pick(activity, "Car", id);

        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int widget = shadowOf(widgets).createWidget(AODWidgetProvider.class, R.layout.app_widget);
        View widgetView = shadowOf(widgets).getViewFor(widget);
        widgetView.findViewById(R.id.lockButton).performClick();
        AppHost.idle(0);
        // Each expected SMS has the form number, colon, password, then the command word.
        assertEquals("+15550100: 1234 LOCK", AppHost.lastSms());
        widgetView.findViewById(R.id.locationButton).performClick();
        AppHost.idle(0);
        // The location request is the password alone, with no command word.
        assertEquals("+15550100: 1234", AppHost.lastSms());

        // Watch messages go straight to the listener. The path names the command: /unlock becomes
        // UNLOCK and /trunk becomes TRUNK OPEN.
        Wearable.MessageApi.deliver(new MessageEvent(1, "/unlock"));
        assertEquals("+15550100: 1234 UNLOCK", AppHost.lastSms());
        Wearable.MessageApi.deliver(new MessageEvent(2, "/trunk"));
        assertEquals("+15550100: 1234 TRUNK OPEN", AppHost.lastSms());

        StartEngineView start = AppHost.pages(activity).getRemoteFragment().getStartEngineView();
        long now = SystemClock.uptimeMillis();
        // Sends only a press and never a release, so the button stays held until its start command
        // fires.
        start.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        String sms = null;
        // Polls up to 100 times, advancing the looper 100 ms and waiting 50 ms of real time each
        // round. The hold completes only after time has passed, and the loop ends at the first
        // SMS.
        for (int i = 0; i < 100 && sms == null; i++) {
            AppHost.idle(100);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            sms = AppHost.lastSms();
        }
        assertEquals("+15550100: 1234 REMOTE START", sms);
    }

    @Test
    public void aPushedStatusUpdatesThePagesAndAnAlarmNotifies() throws Exception {
        Application app = AppHost.start();
        ServerHost.server();
        // Uses a fresh email each run, because the server is shared by every test in the process
        // and a fixed address might already be registered.
        ServerHost.login(app, "gus" + System.nanoTime() + "@example.com", "secret8");
        String id = AppHost.addVehicle("Car", "AB123", "+15550100", "1234");
        // Setting the server id ties this local car to V900, the vehicleId the push message names.
        VehicleDBHelper.getInstance(app).updateSingleColumn(id, VehicleDBHelper.COLUMN_SERVER_VEHICLE_ID, "V900");
        MainActivity activity = AppHost.startMain();
        AppHost.pick(activity, "Car", id);

        Bundle push = new Bundle();
        push.putString("message", "{\"vehicleId\":\"V900\",\"online\":true,\"lastPosSpeed\":33,\"lastPosLatitude\":3.5,"
                + "\"lastPosLongitude\":101.5,\"lastPosDateTime\":\"2026-03-01T08:00:00.000Z\",\"keyOn\":false,"
                + "\"doorOpen\":false,\"trunkOpen\":false,\"arm\":true,\"alarm\":true,\"voltage\":12.2,\"inTemp\":29}");
        // The push goes straight to the service's handler; its status fields reach the open screen
        // once the looper runs.
        Robolectric.buildService(GCMService.class).create().get().onMessageReceived("sender", push);
        AppHost.idle(0);
        StatusFragment status = AppHost.pages(activity).getStatusFragment();
        assertEquals("33 km/h", status.getSpeedText().getText().toString());
        // The first marker moves to the pushed latitude 3.5.
        assertEquals(3.5, AppHost.map(activity).getMarkers().get(0).getPosition().latitude, 1e-9);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // alarm:true in the message raises a notification titled with the car's plate.
        Notification alarm = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("AB123", alarm.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Alarm Trigger", alarm.extras.getString(Notification.EXTRA_TEXT));
        // A second car's alarm, while the first is still untapped, opens the app with the second car.
        String second = AppHost.addVehicle("Van", "CD456", "+15550101", "1234");
        VehicleDBHelper.getInstance(app).updateSingleColumn(second, VehicleDBHelper.COLUMN_SERVER_VEHICLE_ID, "V901");
        // A message carrying only vehicleId and alarm is enough to raise an alarm for V901.
        push.putString("message", "{\"vehicleId\":\"V901\",\"alarm\":true}");
        Robolectric.buildService(GCMService.class).create().get().onMessageReceived("sender", push);
        // The notification read at index 0 now has a tap intent that names the second car's plate,
        // CD456.
        alarm = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("CD456", shadowOf(alarm.contentIntent).getSavedIntent().getStringExtra("numberPlate"));

        // Cleared first, so the next started service is the one the listener starts.
        shadowOf(app).clearStartedServices();
        Robolectric.buildService(GCMInstanceIDListenerService.class).create().startCommand(0, 1);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMRegistrationIntentService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void leavingTheMainScreenShowsTheChosenCarInTheNotificationBar() {
        Application app = AppHost.start();
        SettingsManager.getInstance(app).setNotificationBar(true);
        String id = AppHost.addVehicle("Car", "AB123", "+15550100", "1234");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Gives startup 1500 ms before the pick, since this screen is built with its own
        // controller instead of through startMain.
        AppHost.idle(1500);
        AppHost.pick(controller.get(), "Car", id);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Leaving the screen with the notification bar setting on posts an ongoing notification
        // titled with the plate.
        controller.pause().stop();
        Notification bar = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("AB123", bar.extras.getString(Notification.EXTRA_TITLE));
        assertTrue((bar.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The map page is taken before destroy, so its event-bus registration can still be checked
        // afterwards.
        MapFragment map = AppHost.pages(controller.get()).getMapFragment();
        // Destroying the screen removes the bar notification.
        controller.destroy();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // The destroyed screen's map page takes no more events.
        assertFalse(org.greenrobot.eventbus.EventBus.getDefault().isRegistered(map));

        // Creating and starting the notification service puts it in the foreground with its own
        // notification.
        NotificationService service = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1).get();
        assertEquals("Testing Foreground Service",
                shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
    }
}
