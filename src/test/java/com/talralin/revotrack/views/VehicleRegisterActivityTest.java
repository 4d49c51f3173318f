/*
 * Registers a stored vehicle with the test server by its registration code and then unregisters it
 * from the editor. The vehicle and its Parcels-wrapped details are passed to
 * VehicleRegisterActivity in the same extras the app uses. The server's replies are awaited with
 * waitForDialog from ServerRegisterActivityTest. The result is checked in VehicleDBHelper's
 * serverVehicleId and its server-vehicle list.
 */
package com.talralin.revotrack.views;

import static com.talralin.revotrack.views.ServerRegisterActivityTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.talralin.revotrack.AppHost;
import com.talralin.revotrack.R;
import com.talralin.revotrack.ServerHost;
import com.talralin.revotrack.manager.SettingsManager;
import com.talralin.revotrack.manager.VehicleDBHelper;
import com.talralin.revotrack.utility.RegCodeDecrypt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VehicleRegisterActivityTest {

    @Test
    public void registersAVehicleByItsCodeThenUnregistersIt() throws Exception {
        Application app = AppHost.start();
        ServerHost.server();
        // Registration needs a logged-in server account, so the login runs before the vehicle is
        // added or the screen is built.
        ServerHost.login(app, "dan@example.com", "secret5");
        String id = AppHost.addVehicle("Car", "EF789", "5550102", "4321");
        VehicleDBHelper db = VehicleDBHelper.getInstance(app);

        Intent intent = new Intent(app, VehicleRegisterActivity.class)
                .putExtra("vehicle_id", id)
                .putExtra("vehicle_data", Parcels.wrap(db.getVehicleDetails(id)));
        VehicleRegisterActivity register = Robolectric.buildActivity(VehicleRegisterActivity.class, intent).setup().get();
        EditText code = register.findViewById(R.id.vehicleRegistrationText);
        code.setText("1234567890123");
        register.findViewById(R.id.vehicleRegisterButton).performClick();
        // A 13-character code is rejected on the field itself; the 14-character code below is
        // accepted.
        assertNotNull(code.getError());

        code.setText("12345678901234");
        register.findViewById(R.id.vehicleRegisterButton).performClick();
        waitForDialog("Vehicle EF789 registered");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppHost.idle(0);
        String serverId = new RegCodeDecrypt("12345678901234").decrypt();
        // The expected server id is computed with the app's own RegCodeDecrypt from the same code,
        // so the test does not depend on a fixed value.
        assertEquals(serverId, db.getVehicleDetails(id).serverVehicleId);

        Intent edit = new Intent(app, VehicleAddUpdateActivity.class).putExtra("vehicle_id", id).putExtra("title", "Editing Car");
        VehicleAddUpdateActivity update = Robolectric.buildActivity(VehicleAddUpdateActivity.class, edit).setup().get();
        View unregister = update.findViewById(R.id.unRegisterServerButton);
        // The unregister button is shown because the stored vehicle now has a server id.
        assertEquals(View.VISIBLE, unregister.getVisibility());
        unregister.performClick();
        waitForDialog("Vehicle EF789 removed");
        assertNull(db.getVehicleDetails(id).serverVehicleId);
        // Unregistering clears the id locally, and the vehicle no longer appears in the
        // server-vehicle list.
        assertTrue(db.getAllServerVehicles().isEmpty());
    }
}
