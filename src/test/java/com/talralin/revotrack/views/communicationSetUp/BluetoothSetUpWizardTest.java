/*
 * Runs the BLE setup wizard started from the add-vehicle screen. A scan result makes the tag
 * appear in the list. The user picks it and logs in with the factory password. The wizard then
 * renames the tag and sets a new password, one frame per tag reply. The wizard's result goes back
 * to the add screen, and the saved vehicle must carry the tag's name, address, padded password and
 * the threshold 70.
 */
package com.talralin.revotrack.views.communicationSetUp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.talralin.revotrack.AppHost;
import com.talralin.revotrack.R;
import com.talralin.revotrack.Tag;
import com.talralin.revotrack.data.Vehicle;
import com.talralin.revotrack.manager.VehicleDBHelper;
import com.talralin.revotrack.utility.AES;
import com.talralin.revotrack.views.VehicleAddUpdateActivity;
import com.talralin.revotrack.views.communicationSetUp.bluetooth.BluetoothSetUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BluetoothSetUpWizardTest {
    private static final String SESSION_KEY = "0F1E2D3C4B5A69788796A5B4C3D2E1F0";

    @Test
    public void findsTheTagLogsInRenamesItAndGivesTheVehicleItsBleFields() {
        Application app = AppHost.start();
        BluetoothAdapter adapter = Tag.enableBluetooth();
        Tag tag = new Tag("00:11:22:33:44:77");
        VehicleAddUpdateActivity add = Robolectric.buildActivity(VehicleAddUpdateActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.vehicleNameText)).setText("Car");
        ((EditText) add.findViewById(R.id.numberPlateText)).setText("AB123");
        add.findViewById(R.id.setBluetoothButton).performClick();
        Intent wizardIntent = shadowOf(add).getNextStartedActivity();
        BluetoothSetUpActivity wizard = Robolectric.buildActivity(BluetoothSetUpActivity.class, wizardIntent).setup().get();
        AppHost.idle(100);

        BluetoothDevice device = adapter.getRemoteDevice(tag.address);
        shadowOf(device).setName("DF TAG");
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            // A scan result is pushed into every registered scan callback, because the wizard's
            // callback is only reachable through the shadow scanner.
            callback.onScanResult(ScanSettingsAllMatches(), new ScanResult(device, null, -50, 0));
        }
        ListView tags = wizard.findViewById(R.id.device_list);
        assertEquals(1, tags.getAdapter().getCount());
        tags.performItemClick(tags.getChildAt(0), 0, 0);
        AppHost.idle(100);

        assertEquals("DF TAG", ((android.widget.TextView) wizard.findViewById(R.id.device_name)).getText().toString());
        ((EditText) wizard.findViewById(R.id.old_password)).setText("123456");
        wizard.findViewById(R.id.loginBt).performClick();
        AppHost.idle(0);
        tag.connect();
        // The login frame repeats the typed password after "LG" and is read with the factory key.
        assertEquals("LG123456123456", tag.lastFrame(AES.FactoryKey));
        tag.acceptLogin(SESSION_KEY);
        AppHost.idle(600);

        ((EditText) wizard.findViewById(R.id.device_name)).setText("MYTAG");
        ((EditText) wizard.findViewById(R.id.new_password)).setText("abc123");
        ((EditText) wizard.findViewById(R.id.confirm_password)).setText("abc124");
        wizard.findViewById(R.id.confirm).performClick();
        // The confirmation does not match, so this click must not start a session. The matching
        // confirmation comes next.
        AppHost.idle(0);
        ((EditText) wizard.findViewById(R.id.confirm_password)).setText("abc123");
        wizard.findViewById(R.id.confirm).performClick();
        AppHost.idle(0);
        tag.connect();
        assertEquals("LG123456123456", tag.lastFrame(AES.FactoryKey));
        tag.reply("LN");
        // An "LN" reply means the login was refused: the wizard shows a toast and logs in again.
        // After acceptLogin it goes on with the session key.
        assertEquals("Login Failed", ShadowToast.getTextOfLatestToast());
        tag.acceptLogin(SESSION_KEY);
        // After login the exchange runs in a fixed order, each step sent only after the tag's
        // reply to the previous one: "M", then the new name with "SL", then the new password in
        // upper case with "SP".
        assertEquals("M", tag.lastFrame(SESSION_KEY));
        tag.reply("M01");
        assertEquals("SLMYTAG", tag.lastFrame(SESSION_KEY));
        tag.reply("SLA");
        assertEquals("SPABC123", tag.lastFrame(SESSION_KEY));
        tag.reply("SPA");
        AppHost.idle(0);

        assertTrue(wizard.isFinishing());
        // Forwards the wizard's result intent to the add screen as its activity result, which is
        // how the BLE fields reach the form.
        shadowOf(add).receiveResult(wizardIntent, Activity.RESULT_OK, shadowOf(wizard).getResultIntent());
        assertTrue(((CheckBox) add.findViewById(R.id.bluetoothCheckbox)).isChecked());
        add.findViewById(R.id.confirmAddVehicleButton).performClick();
        VehicleDBHelper db = VehicleDBHelper.getInstance(app);
        Vehicle saved = db.getVehicleDetails(AppHost.lastVehicleId());
        assertEquals("MYTAG", saved.bleDeviceName);
        assertEquals(tag.address, saved.bleMacAddress);
        assertEquals(AES.padZero("abc123", 7), saved.blePassword);
        // The wizard gives a new tag a threshold of 70.
        assertEquals(Integer.valueOf(70), saved.bleRSSI);
    }

    /**
     * Supplies the callback type argument that onScanResult expects, so the result is delivered as
     * an all-matches scan.
     */
    private static int ScanSettingsAllMatches() {
        return android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES;
    }
}
