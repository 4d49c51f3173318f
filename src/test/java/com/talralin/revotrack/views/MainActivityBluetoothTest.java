/*
 * Stores a vehicle linked to a simulated BLE tag, picks it on the main screen and follows the
 * Bluetooth exchange in order. The steps are a login frame under the factory key, the tag's
 * session key, pings with signal bars, a lock command, a status request with its answer, and a
 * failed-authentication reply. Frames after the login are read back with the session key, so the
 * steps depend on this order.
 */
package com.talralin.revotrack.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ImageView;
import android.widget.TextView;

import com.talralin.revotrack.AppHost;
import com.talralin.revotrack.R;
import com.talralin.revotrack.Tag;
import com.talralin.revotrack.data.Vehicle;
import com.talralin.revotrack.manager.VehicleDBHelper;
import com.talralin.revotrack.utility.AES;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityBluetoothTest {
    /**
     * The 16-byte session key, written as 32 hex characters, that the tag sends back after the
     * login.
     */
    private static final String SESSION_KEY = "0F1E2D3C4B5A69788796A5B4C3D2E1F0";

    private static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void linksToTheTagLogsInSendsPingsCommandsAndShowsItsStatus() {
        Application app = AppHost.start();
        Tag.enableBluetooth();
        Tag tag = new Tag("00:11:22:33:44:55");
        String id = AppHost.addVehicle("Car", "AB123", "+15550100", "1234");
        Vehicle vehicle = VehicleDBHelper.getInstance(app).getVehicleDetails(id);
        vehicle.bleDeviceName = "TAG1";
        vehicle.bleMacAddress = tag.address;
        // The tag password is zero-padded to 7 characters; lastFrame strips zero bytes, so the
        // comparison sees none.
        vehicle.blePassword = AES.padZero("abc123", 7);
        vehicle.bleRSSI = 70;
        vehicle.bleMargin = 10;
        vehicle.bleProximity = true;
        VehicleDBHelper.getInstance(app).addOrUpdateVehicle(vehicle, id);
        // AES.UserKey is static and gets set by the tag's answer, so its value is kept here and
        // restored at the end for other tests.
        String oldKey = AES.UserKey;

        MainActivity activity = AppHost.startMain();
        AppHost.pick(activity, "Car", id);
        tag.connect();
        // The first frame is the login, readable only with the factory key.
        assertEquals("LGABC123ABC123", tag.lastFrame(AES.FactoryKey));
        AppHost.idle(60);
        // This follow-up frame is sent unencrypted, so it is read as plain text.
        assertEquals("M", tag.lastPlainFrame());
        tag.acceptLogin(SESSION_KEY);
        assertEquals(SESSION_KEY, AES.UserKey);

        tag.setRssi(-55);
        // Four seconds let a ping go out; with RSSI -55 the screen shows the top signal image.
        AppHost.idle(4000);
        assertEquals("CP1", tag.lastFrame(SESSION_KEY));
        ImageView bars = AppHost.pages(activity).getRemoteFragment().getRssiSignalImage();
        assertEquals(R.drawable.signal_indication_5, image(bars));

        AppHost.pages(activity).getRemoteFragment().getView().findViewById(R.id.lockButton).performClick();
        assertEquals("CL1", tag.lastFrame(SESSION_KEY));

        // Page 2 is the status page; opening it sends a status request after about a second.
        activity.getViewPager().setCurrentItem(2);
        AppHost.idle(1100);
        assertEquals("GA", tag.lastFrame(SESSION_KEY));
        // The tag's status answer; its fields show up as 12.5 V, 30 degrees, key on and door open.
        tag.reply("TA1110125030---");
        StatusFragment status = AppHost.pages(activity).getStatusFragment();
        assertEquals("12.5V", status.getVoltageText().getText().toString());
        assertEquals("30 \u2103", status.getTemperatureText().getText().toString());
        assertEquals(R.drawable.key_on, image(status.getKeyOnImage()));
        assertEquals(R.drawable.door_open_icon_red, image(status.getDoorImage()));
        assertEquals(R.drawable.car_door_open, image(status.getCarImage()));

        // This reply reports a failed login and raises the authentication error dialog.
        tag.reply("LN0");
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Bluetooth Authentication Failed", message.getText().toString());
        AES.UserKey = oldKey;
    }
}
