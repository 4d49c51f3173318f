/*
 * Fills the smsLog table with three rows of different ages. It then checks that SMSLogActivity
 * lists only the recent rows, newest first, and copies a row's location to the clipboard. It also
 * checks that showing a row on the map posts a LocationEvent and finishes the activity. The test
 * object subscribes itself to EventBus, so posted events are collected in shown.
 */
package com.talralin.revotrack.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talralin.revotrack.AppHost;
import com.talralin.revotrack.R;
import com.talralin.revotrack.data.LocationEvent;
import com.talralin.revotrack.manager.VehicleDBHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SMSLogActivityTest {
    /**
     * Filled by onLocationEvent. In EventBus's default posting mode the handler runs inside post,
     * so the list is already filled when the click returns.
     */
    private final List<LocationEvent> shown = new ArrayList<>();

    @Subscribe
    public void onLocationEvent(LocationEvent event) {
        shown.add(event);
    }

    @Test
    public void listsRecentLogsNewestFirstShowsOneOnTheMapAndCopiesItsLocation() {
        Application app = AppHost.start();
        AppHost.addVehicle("Car", "AB123", "+15550100", "1234");
        VehicleDBHelper db = VehicleDBHelper.getInstance(app);
        // Each row's time is SQLite datetime('now', modifier), so the first bound value sets the
        // row's age relative to the moment it is inserted.
        String insert = "INSERT INTO smsLog (receiveDateTime, simcard, command, battery, speed, lat, lon, keyOn)"
                + " VALUES (datetime('now', ?), ?, ?, ?, ?, ?, ?, ?)";
        // This row is 61 days old and is expected to be left out, so only the other two rows are
        // listed.
        db.getWritableDatabase().execSQL(insert, new Object[]{"-61 day", "+15550100", "OLD", 12.0, 0, 1.0, 2.0, 0});
        db.getWritableDatabase().execSQL(insert, new Object[]{"-1 day", "+15550100", "LOCK", 12.1, 0, 3.1, 101.1, 0});
        db.getWritableDatabase().execSQL(insert, new Object[]{"-1 hour", "+15550100", "LOCATION", 12.6, 40, 3.2, 101.2, 1});
        // Registering before the activity starts ensures that the show-on-map event is received.
        EventBus.getDefault().register(this);

        SMSLogActivity activity = Robolectric.buildActivity(SMSLogActivity.class).setup().get();
        AppHost.idle(100);
        RecyclerView list = activity.findViewById(R.id.rvLogs);
        assertEquals(2, list.getAdapter().getItemCount());
        // Child 0 is the row inserted one hour ago, so the newest log comes first.
        TextView command = list.getChildAt(0).findViewById(R.id.commandText);
        assertEquals("LOCATION", command.getText().toString());
        assertEquals("Key On", ((TextView) list.getChildAt(0).findViewById(R.id.keyOnText)).getText().toString());
        assertEquals("LOCK", ((TextView) list.getChildAt(1).findViewById(R.id.commandText)).getText().toString());

        list.getChildAt(0).findViewById(R.id.copy_location_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is latitude and longitude joined by a comma, from the newest row (3.2
        // and 101.2).
        assertEquals("3.2,101.2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        list.getChildAt(1).findViewById(R.id.show_on_map_button).performClick();
        assertEquals(1, shown.size());
        // The event's numberPlate carries "Car", the name given to addVehicle, and the latitude
        // 3.1 comes from the row that is one day old.
        assertEquals("Car", shown.get(0).numberPlate);
        assertEquals(3.1, shown.get(0).latitude, 1e-9);
        assertTrue(activity.isFinishing());
    }
}
