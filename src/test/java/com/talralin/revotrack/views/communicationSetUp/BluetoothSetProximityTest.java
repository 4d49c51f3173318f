/*
 * Tests the two proximity calibration screens against a simulated BLE tag. setUp enables
 * Bluetooth, creates a Tag at a fixed address and stores a vehicle bound to it with a threshold of
 * 70 and a margin of 10. The tests then drive each screen with clicks, dialog confirmations and
 * RSSI readings set on the tag. They check the seek bars, the frames the tag received and the
 * values saved to VehicleDBHelper. Time-based sampling is advanced with AppHost.idle.
 */
package com.talralin.revotrack.views.communicationSetUp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.github.mikephil.charting.charts.LineChart;
import com.talralin.revotrack.AppHost;
import com.talralin.revotrack.R;
import com.talralin.revotrack.Tag;
import com.talralin.revotrack.data.Vehicle;
import com.talralin.revotrack.manager.VehicleDBHelper;
import com.talralin.revotrack.utility.AES;
import com.talralin.revotrack.views.communicationSetUp.bluetooth.BluetoothSetProximity;
import com.talralin.revotrack.views.communicationSetUp.bluetooth.BluetoothSetProximity2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BluetoothSetProximityTest {
    /**
     * The key the tag hands back at login; frames sent after login are read with it.
     */
    private static final String SESSION_KEY = "0F1E2D3C4B5A69788796A5B4C3D2E1F0";
    private Application app;
    private Tag tag;
    private String id;
    private VehicleDBHelper db;

    @Before
    public void setUp() {
        app = AppHost.start();
        Tag.enableBluetooth();
        tag = new Tag("00:11:22:33:44:66");
        id = AppHost.addVehicle("Car", "AB123", "+15550100", "1234");
        db = VehicleDBHelper.getInstance(app);
        Vehicle vehicle = db.getVehicleDetails(id);
        vehicle.bleDeviceName = "TAG1";
        vehicle.bleMacAddress = tag.address;
        // The stored BLE password is the zero-padded form produced by AES.padZero, the same form
        // the setup wizard saves.
        vehicle.blePassword = AES.padZero("abc123", 7);
        vehicle.bleRSSI = 70;
        vehicle.bleMargin = 10;
        db.addOrUpdateVehicle(vehicle, id);
    }

    /**
     * Confirms the current step's dialog, then idles once so the work queued by the click runs
     * before the next step.
     */
    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(0);
    }

    @Test
    public void calibratesInTwoStagesOverBleAndSaves() {
        Intent intent = new Intent(app, BluetoothSetProximity.class).putExtra("vehicle_id", id);
        BluetoothSetProximity activity = Robolectric.buildActivity(BluetoothSetProximity.class, intent).setup().get();
        activity.findViewById(R.id.calibrateButton).performClick();
        ok();
        tag.connect();
        // The first frame is read with the factory key, and it carries the stored password in
        // upper case twice after "LG".
        assertEquals("LGABC123ABC123", tag.lastFrame(AES.FactoryKey));
        tag.setRssi(-60);
        tag.acceptLogin(SESSION_KEY);
        AppHost.idle(5100);
        // The tag reports -60, which is stored as 60. The seek bar is offset by
        // INITIAL_RSSI_VALUE, so its progress is 60 minus that offset.
        assertEquals(60 - BluetoothSetProximity.INITIAL_RSSI_VALUE, ((SeekBar) activity.findViewById(R.id.setRssiSb)).getProgress());
        // At least ten chart points show that the readings were sampled over the idle period.
        assertTrue(((LineChart) activity.findViewById(R.id.chart1)).getData().getEntryCount() >= 10);

        tag.setRssi(-72);
        AppHost.idle(8000);
        ok();
        AppHost.idle(5100);
        // The second, pocket stage measures -72, so the margin is 72 - 60 = 12.
        assertEquals(12, ((SeekBar) activity.findViewById(R.id.setPocketSb)).getProgress());
        ok();

        activity.findViewById(R.id.saveBt).performClick();
        assertEquals(Integer.valueOf(60), db.getVehicleDetails(id).bleRSSI);
        assertEquals(Integer.valueOf(12), db.getVehicleDetails(id).bleMargin);
        // Saving writes both values to the database and also returns the updated Vehicle to the
        // caller under "set_proximity_data_return".
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Vehicle result = Parcels.unwrap(shadowOf(activity).getResultIntent().getParcelableExtra("set_proximity_data_return"));
        assertEquals(Integer.valueOf(12), result.bleMargin);
    }

    @Test
    public void anUnsetThresholdAndAnUnlockReadingOutOfRangeKeepTheDefault() {
        // Clearing both columns makes the screen fall back to its default threshold of 75, as the
        // seek bar position below shows.
        db.updateSingleColumn(id, VehicleDBHelper.COLUMN_BLE_RSSI, (Integer) null);
        db.updateSingleColumn(id, VehicleDBHelper.COLUMN_BLE_MARGIN, (Integer) null);
        Intent intent = new Intent(app, BluetoothSetProximity.class).putExtra("vehicle_id", id);
        BluetoothSetProximity activity = Robolectric.buildActivity(BluetoothSetProximity.class, intent).setup().get();
        assertEquals(75 - BluetoothSetProximity.INITIAL_RSSI_VALUE, ((SeekBar) activity.findViewById(R.id.setRssiSb)).getProgress());
        activity.findViewById(R.id.calibrateButton).performClick();
        ok();
        tag.connect();
        tag.setRssi(-80);
        tag.acceptLogin(SESSION_KEY);
        AppHost.idle(5100);
        ok();
        AppHost.idle(5100);
        ok();

        activity.findViewById(R.id.saveBt).performClick();
        // The -80 reading is not taken as the threshold, so the default 75 is what is saved.
        assertEquals(Integer.valueOf(75), db.getVehicleDetails(id).bleRSSI);
    }

    @Test
    public void measuresTheDistanceSwitchesAutoLockAndSaves() {
        Intent intent = new Intent(app, BluetoothSetProximity2.class).putExtra("vehicle_id", id);
        BluetoothSetProximity2 activity = Robolectric.buildActivity(BluetoothSetProximity2.class, intent).setup().get();
        AppHost.idle(0);

        activity.findViewById(R.id.configureDistanceButton).performClick();
        tag.connect();
        assertEquals("LGABC123ABC123", tag.lastFrame(AES.FactoryKey));
        tag.setRssi(-60);
        // On this screen the measured distance is saved straight to the database after the
        // sampling period, with no confirmation dialog: -60 becomes a threshold of 60.
        AppHost.idle(15100);
        assertEquals(Integer.valueOf(60), db.getVehicleDetails(id).bleRSSI);
        assertEquals("RSSI: -60", ((android.widget.TextView) activity.findViewById(R.id.rssiTv)).getText().toString());

        // Each auto-lock command opens its own connection, so the tag is connected again before
        // each one. These commands are read as plain frames: "SA1" turns auto-lock on and "SA0"
        // turns it off.
        activity.findViewById(R.id.onAutoLockButton).performClick();
        tag.connect();
        AppHost.idle(1100);
        assertEquals("SA1", tag.lastPlainFrame());
        AppHost.idle(1000);
        activity.findViewById(R.id.offAutoLockButton).performClick();
        tag.connect();
        AppHost.idle(1100);
        assertEquals("SA0", tag.lastPlainFrame());

        ((SeekBar) activity.findViewById(R.id.rssiSeekBar)).setProgress(45);
        activity.findViewById(R.id.saveButton).performClick();
        // Saving with seek bar progress 45 stores 75, so the stored threshold is not the raw
        // progress value.
        assertEquals(Integer.valueOf(75), db.getVehicleDetails(id).bleRSSI);
        assertTrue(activity.isFinishing());
    }
}
