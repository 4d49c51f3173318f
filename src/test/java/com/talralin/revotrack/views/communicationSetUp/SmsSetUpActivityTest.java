/*
 * Checks the SMS setup screen and its password-change screen for a stored vehicle. Saving the SIM
 * number and password returns the updated Vehicle to the caller rather than checking the database.
 * Changing the device password sends an SMS through the app, opens the main screen and stores the
 * new password.
 */
package com.talralin.revotrack.views.communicationSetUp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.talralin.revotrack.AppHost;
import com.talralin.revotrack.R;
import com.talralin.revotrack.data.Vehicle;
import com.talralin.revotrack.manager.VehicleDBHelper;
import com.talralin.revotrack.views.MainActivity;
import com.talralin.revotrack.views.communicationSetUp.sms.SmsChangePasswordActivity;
import com.talralin.revotrack.views.communicationSetUp.sms.SmsSetUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmsSetUpActivityTest {

    @Test
    public void setsUpTheSimAndChangesTheDevicePasswordBySms() {
        Application app = AppHost.start();
        String id = AppHost.addVehicle("Car", "AB123", "+15550100", "1234");
        VehicleDBHelper db = VehicleDBHelper.getInstance(app);
        Intent intent = new Intent(app, SmsSetUpActivity.class).putExtra("vehicle_id", id)
                .putExtra("vehicle_data", Parcels.wrap(db.getVehicleDetails(id)));
        SmsSetUpActivity setUp = Robolectric.buildActivity(SmsSetUpActivity.class, intent).setup().get();
        ((EditText) setUp.findViewById(R.id.simcardNumberText)).setText("+15550111");
        ((EditText) setUp.findViewById(R.id.simcardPasswordText)).setText("5678");
        setUp.findViewById(R.id.saveButton).performClick();
        // The result carries the edited vehicle under "sms_data_return".
        assertEquals(Activity.RESULT_OK, shadowOf(setUp).getResultCode());
        Vehicle result = Parcels.unwrap(shadowOf(setUp).getResultIntent().getParcelableExtra("sms_data_return"));
        assertEquals("+15550111", result.simcard);
        assertEquals("5678", result.smsPassword);

        setUp = Robolectric.buildActivity(SmsSetUpActivity.class, intent).setup().get();
        setUp.findViewById(R.id.changePasswordButton).performClick();
        Intent change = shadowOf(setUp).getNextStartedActivity();
        assertEquals(SmsChangePasswordActivity.class.getName(), change.getComponent().getClassName());
        SmsChangePasswordActivity password = Robolectric.buildActivity(SmsChangePasswordActivity.class, change).setup().get();
        // The old-password field is filled in from the vehicle's stored SMS password.
        assertEquals("1234", ((EditText) password.findViewById(R.id.oldPasswordText)).getText().toString());
        ((EditText) password.findViewById(R.id.newPasswordText)).setText("9999");
        password.findViewById(R.id.saveButton).performClick();
        // The recorded SMS goes to the vehicle's number, and its body is the old password followed
        // by "PASSWORD=" and the new one.
        assertEquals("+15550100: 1234 PASSWORD=9999", AppHost.lastSms());
        // The SMS app opens after the main screen's clear-top launch, so it stays on top.
        assertEquals(MainActivity.class.getName(), shadowOf(password).getNextStartedActivity().getComponent().getClassName());
        assertEquals("9999", db.getVehicleDetails(id).smsPassword);
    }
}
