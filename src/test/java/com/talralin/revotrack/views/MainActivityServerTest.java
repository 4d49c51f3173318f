/*
 * Drives MainActivity against a tracking server in Robolectric. setUp registers a fresh account,
 * links one local vehicle to a server vehicle and posts its first status report. Each test then
 * picks that vehicle and checks the status page, the map, the remote commands or the route
 * playback. serverId() reads the link back from the local database, and ServerHost.waitFor polls
 * until the server's answers have reached the UI. clickCommand is shared with the SMS test, which
 * opens the same command list without a server.
 */
package com.talralin.revotrack.views;

import static com.talralin.revotrack.views.ServerRegisterActivityTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.talralin.revotrack.AppHost;
import com.talralin.revotrack.R;
import com.talralin.revotrack.ServerHost;
import com.talralin.revotrack.manager.VehicleDBHelper;
import com.talralin.revotrack.views.customView.CommandListDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;

import trackingserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityServerTest {
    private Application app;
    private TrackingServer server;
    /**
     * vehicleId is the local database id from AppHost.addVehicle, not the server vehicle id, which
     * is kept in COLUMN_SERVER_VEHICLE_ID.
     */
    private String vehicleId;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
        server = ServerHost.server();
        // System.nanoTime() makes the email differ on each run, so the account and the server
        // vehicle id built from it (email plus "-car") are new for every test.
        String email = "fay" + System.nanoTime() + "@example.com";
        ServerHost.login(app, email, "secret7");
        ServerHost.addServerVehicle(app, email + "-car", "JK301");
        vehicleId = AppHost.addVehicle("Car", "JK301", "5550103", "1234");
        // This column is the link between the local vehicle and the server vehicle; the id written
        // here is the one registered on the server and given to carReport below.
        VehicleDBHelper.getInstance(app).updateSingleColumn(vehicleId, VehicleDBHelper.COLUMN_SERVER_VEHICLE_ID, email + "-car");
        // The first report sets speed 42, latitude 3.1, voltage 12.6 and online true, which the
        // first test reads back as "42 km/h", the marker latitude and "12.6V".
        ServerHost.carReport(email + "-car", "{\"online\":true,\"lastPosSpeed\":42,\"lastPosLatitude\":3.1,"
                + "\"lastPosLongitude\":101.6,\"lastPosDateTime\":\"2026-03-01T08:00:00.000Z\",\"keyOn\":true,"
                + "\"doorOpen\":false,\"trunkOpen\":true,\"arm\":true,\"alarm\":false,\"voltage\":12.6,\"inTemp\":30}");
    }

    /**
     * Reads back the link written in setUp, so for the main vehicle it returns email plus "-car".
     */
    private String serverId() {
        return VehicleDBHelper.getInstance(app).getVehicleDetails(vehicleId).serverVehicleId;
    }

    @Test
    public void showsTheOnlineVehicleOnPickAndTheExpiredSubscription() throws Exception {
        // A registered car that has not reported yet has no status; picking it leaves the screen up.
        String fresh = AppHost.addVehicle("New", "JK302", "5550104", "1234");
        // The new vehicle's server id is built from the main one plus "-new", so it belongs to the
        // same fresh account, and no carReport is ever sent for it.
        ServerHost.addServerVehicle(app, serverId() + "-new", "JK302");
        VehicleDBHelper.getInstance(app).updateSingleColumn(fresh, VehicleDBHelper.COLUMN_SERVER_VEHICLE_ID, serverId() + "-new");
        MainActivity activity = AppHost.startMain();
        AppHost.pick(activity, "New", fresh);
        AppHost.pick(activity, "Car", vehicleId);
        StatusFragment status = AppHost.pages(activity).getStatusFragment();
        // Picking works asynchronously, so the test waits until the speed from the setUp report
        // appears before it checks the toast and the other fields.
        ServerHost.waitFor(() -> "42 km/h".equals(status.getSpeedText().getText().toString()));
        assertEquals("Vehicle Online", ShadowToast.getTextOfLatestToast());
        assertEquals("12.6V", status.getVoltageText().getText().toString());
        Marker marker = AppHost.map(activity).getMarkers().get(0);
        assertEquals(3.1, marker.getPosition().latitude, 1e-9);
        assertTrue(marker.getTitle().startsWith("Car : "));

        // Moving the expiry 60 seconds into the past makes the next pick of the same vehicle end
        // in the expired-subscription dialog instead of a status.
        server.setSubscriptionExpires(serverId(), Instant.now().minusSeconds(60));
        AppHost.pick(activity, "Car", vehicleId);
        waitForDialog("Subscription is expired.");
    }

    @Test
    public void sendsRemoteAndListCommandsThroughTheServer() {
        MainActivity activity = AppHost.startMain();
        AppHost.pick(activity, "Car", vehicleId);
        // Waiting for the online toast ensures the server status has arrived before any remote
        // button is pressed.
        ServerHost.waitFor(() -> "Vehicle Online".equals(ShadowToast.getTextOfLatestToast()));

        View remote = AppHost.pages(activity).getRemoteFragment().getView();
        remote.findViewById(R.id.lockButton).performClick();
        ServerHost.waitFor(() -> "LOCK sent to JK301".equals(ShadowToast.getTextOfLatestToast()));
        remote.findViewById(R.id.trunkButton).performClick();
        ServerHost.waitFor(() -> server.commands(serverId()).contains("TRUNKOPEN"));

        remote.findViewById(R.id.commandButton).performClick();
        AppHost.idle(100);
        CommandListDialog list = (CommandListDialog) activity.getSupportFragmentManager().findFragmentByTag("command_list_fragment");
        RecyclerView commands = list.getView().findViewById(R.id.section_list);
        // Eighteen is the full command list, and clickCommand may have to scroll because not every
        // row is laid out at once.
        assertEquals(18, commands.getAdapter().getItemCount());
        clickCommand(commands, "IMMOBILIZE");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure ?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // The command is sent only after this confirmation, and the server records it as
        // SAFEIMMOBILIZE although the row is named IMMOBILIZE.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerHost.waitFor(() -> server.commands(serverId()).contains("SAFEIMMOBILIZE"));
        // The list holds the commands in the order they arrived, so this checks that all three
        // went out in order and that nothing else was sent.
        assertEquals("[LOCK, TRUNKOPEN, SAFEIMMOBILIZE]", server.commands(serverId()).toString());
    }

    /** Clicks the command row with this name, scrolling down once if it is not on screen. */
    static void clickCommand(RecyclerView commands, String name) {
        // Only rows now attached to the RecyclerView are searched. A miss fails the test with an
        // AssertionError only after the second pass.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < commands.getChildCount(); i++) {
                View row = commands.getChildAt(i);
                if (name.equals(((TextView) row.findViewById(R.id.command)).getText().toString())) {
                    row.performClick();
                    // Idling lets the click's handler run before the caller looks for the dialog
                    // it opens.
                    AppHost.idle(0);
                    return;
                }
            }
            commands.scrollToPosition(commands.getAdapter().getItemCount() - 1);
            AppHost.idle(100);
        }
        throw new AssertionError("no command " + name);
    }

    @Test
    public void playsBackTheRouteOfAPickedDate() throws Exception {
        // Each entry is spliced into the JSON template below. It ends the 2026-03-02 timestamp and
        // adds speed, key state and latitude, while the template supplies the shared longitude
        // 101.6. The four reports run from 3.11 to 3.13, with two zero-speed reports at 3.12.
        String[] route = {"08:10:00.000Z\",\"lastPosSpeed\":30,\"keyOn\":true,\"lastPosLatitude\":3.11",
                "08:20:00.000Z\",\"lastPosSpeed\":0,\"keyOn\":true,\"lastPosLatitude\":3.12",
                "08:30:00.000Z\",\"lastPosSpeed\":0,\"keyOn\":true,\"lastPosLatitude\":3.12",
                "08:40:00.000Z\",\"lastPosSpeed\":25,\"keyOn\":true,\"lastPosLatitude\":3.13"};
        for (String point : route) {
            ServerHost.carReport(serverId(), "{\"lastPosLongitude\":101.6,\"lastPosDateTime\":\"2026-03-02T" + point + "}");
        }
        MainActivity activity = AppHost.startMain();
        AppHost.pick(activity, "Car", vehicleId);
        // Page 0 is the map page, whose fragment holds the playback controls.
        activity.getViewPager().setCurrentItem(0);
        AppHost.idle(100);
        View page = AppHost.pages(activity).getMapFragment().getView();

        page.findViewById(R.id.pick_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so (2026, 2, 2) is 2 March 2026, the day the route
        // reports carry.
        picker.updateDate(2026, 2, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GoogleMap map = AppHost.map(activity);
        ServerHost.waitFor(() -> !map.getPolylines().isEmpty());
        AppHost.idle(1500);
        assertEquals(View.VISIBLE, page.findViewById(R.id.playbacklayout).getVisibility());
        // Four reports give a polyline of four points, and the seek bar below ranges from 0 to 3,
        // one step per gap.
        assertEquals(4, map.getPolylines().get(0).getPoints().size());
        assertTrue(map.getMarkers().stream().anyMatch(m -> "Idling".equals(m.getTitle())));
        assertTrue(((TextView) page.findViewById(R.id.time_tv)).getText().toString().startsWith("Time : "));

        page.findViewById(R.id.fast_forward).performClick();
        // The 10-second idle is the pause that the resumed play must survive; the position checked
        // next must still lie on the route, between 3.11 and 3.13.
        AppHost.idle(10000);
        // Play goes on from where it paused, however long the pause.
        page.findViewById(R.id.playpause).performClick();
        AppHost.idle(16);
        double latitude = tracking(map).getPosition().latitude;
        assertTrue(latitude >= 3.11 && latitude <= 3.13);
        AppHost.idle(5000);
        android.widget.SeekBar seek = page.findViewById(R.id.seekBar1);
        assertEquals(3, seek.getMax());
        assertTrue(seek.getProgress() > 0);

        // A drag to the second point plays from there: its segment stays at 3.12.
        float x = seek.getPaddingLeft() + (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight()) / 3f;
        long now = android.os.SystemClock.uptimeMillis();
        seek.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x + 60, 10, 0));
        seek.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_MOVE, x, 10, 0));
        seek.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, x, 10, 0));
        assertEquals(1, seek.getProgress());
        page.findViewById(R.id.playpause).performClick();
        AppHost.idle(16);
        assertEquals(3.12, tracking(map).getPosition().latitude, 1e-9);

        // Now ends the playback.
        page.findViewById(R.id.now_btn).performClick();
        AppHost.idle(3000);
        // After Now the seek bar keeps the position it had, while the playback layout is hidden.
        assertEquals(1, seek.getProgress());
        assertEquals(View.GONE, page.findViewById(R.id.playbacklayout).getVisibility());
    }

    /**
     * Finds the moving marker by its title, the vehicle's plate JK301; get() throws if no such
     * marker is on the map.
     */
    private static com.google.android.gms.maps.model.Marker tracking(GoogleMap map) {
        return map.getMarkers().stream().filter(m -> "JK301".equals(m.getTitle())).findFirst().get();
    }
}
