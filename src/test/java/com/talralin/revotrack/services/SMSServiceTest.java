/*
 * Feeds incoming SMS through the app host and checks what the app does with them. A message from a
 * stored vehicle's number pops up and is parsed into a log entry; while the registration screen is
 * open, it also fills in that screen's code. A message from any other number is dropped. Each test
 * starts from the one vehicle stored in setUp, whose SIM number the senders either match or miss.
 */
package com.talralin.revotrack.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.talralin.revotrack.AppHost;
import com.talralin.revotrack.R;
import com.talralin.revotrack.data.SMSLog;
import com.talralin.revotrack.manager.VehicleDBHelper;
import com.talralin.revotrack.views.SMSLogActivity;
import com.talralin.revotrack.views.VehicleRegisterActivity;
import com.talralin.revotrack.views.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SMSServiceTest {
    private Application app;
    private String id;

    @Before
    public void setUp() {
        app = AppHost.start();
        // Stores the name, plate, SIM number and password of the vehicle that SMS senders are
        // compared against.
        id = AppHost.addVehicle("Car", "AB123", "+15550100", "1234");
    }

    private List<SMSLog> logs() {
        // Builds a fresh log screen on each call, so the list reflects what is stored at that
        // moment.
        return Robolectric.buildActivity(SMSLogActivity.class).create().get().getData();
    }

    @Test
    public void logsShowsAndHandsOnTheCodeOfAnSmsFromAStoredVehicle() {
        MainActivity main = AppHost.startMain();
        // Worked parse: this body yields command LOCATION, battery 12.6, speed 40, longitude
        // 101.6869 and key on, as the assertions below check.
        AppHost.receiveSms("+15550100", "LOCATION KEYON 12.6V 40km/h 3.1390,101.6869");
        TextView popup = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("LOCATION KEYON 12.6V 40km/h 3.1390,101.6869", popup.getText().toString());
        SMSLog log = logs().get(0);
        assertEquals("Car", log.vehicleName);
        assertEquals("LOCATION", log.command);
        assertEquals(12.6, log.battery, 1e-9);
        assertEquals(Integer.valueOf(40), log.speed);
        assertEquals(101.6869, log.lon, 1e-9);
        assertTrue(log.keyOn);

        Intent intent = new Intent(app, VehicleRegisterActivity.class).putExtra("vehicle_id", id)
                .putExtra("vehicle_data", Parcels.wrap(VehicleDBHelper.getInstance(app).getVehicleDetails(id)));
        VehicleRegisterActivity register = Robolectric.buildActivity(VehicleRegisterActivity.class, intent).setup().get();
        // The sender lacks the leading plus yet still matches the stored +15550100. The code that
        // follows REGISTRATION CODE lands in the open register screen's field.
        AppHost.receiveSms("15550100", "REGISTRATION CODE 12345678901234");
        assertEquals("12345678901234", ((EditText) register.findViewById(R.id.vehicleRegistrationText)).getText().toString());
        // Both messages are logged, the registration one included.
        assertEquals(2, logs().size());
    }

    @Test
    public void leavesAloneAnSmsFromAnotherNumber() {
        // No stored vehicle has this number, so neither a dialog nor a log entry appears.
        AppHost.receiveSms("+15559999", "LOCK 12.6V");
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(logs().isEmpty());
    }
}
