/*
 * Edits a vehicle's SIM card number and SMS password. onCreate fills both fields from the
 * Parceler-wrapped vehicle in the launching intent, and onStart obtains the SettingsManager used
 * on every click. Save hands the entered values back to the caller as an activity result. Change
 * Password opens SmsChangePasswordActivity for the same vehicle, but only when both fields hold
 * text.
 */
package com.talralin.revotrack.views.communicationSetUp.sms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.talralin.revotrack.R;
import com.talralin.revotrack.data.Vehicle;
import com.talralin.revotrack.manager.SettingsManager;
import com.talralin.revotrack.views.BaseActivity;

import org.parceler.Parcels;

public class SmsSetUpActivity extends BaseActivity {

    private static final String TAG = SmsSetUpActivity.class.getSimpleName();
    private Button mSaveButton;
    private Button mChangePassword;
    private EditText mSimcardNumberText;
    private EditText mSimcardPasswordText;
    private String mSimcardNumber;
    private String mSimcardPassword;
    private SettingsManager mSettingsManager;
    private String mVehicleId;
    private Vehicle mVehicle;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both fields are read before the switch, so each button sees the text as it stands at
            // the moment of the click.
            mSimcardNumber = mSimcardNumberText.getText().toString();
            mSimcardPassword = mSimcardPasswordText.getText().toString();

            switch (v.getId()) {
                case R.id.saveButton:
                    mSettingsManager.setAppStatus(true);

                    // A fresh Vehicle carries only the SIM number and password; any other vehicle
                    // field keeps Vehicle's defaults. The caller receives it under
                    // "sms_data_return" with RESULT_OK.
                    Vehicle vehicle = new Vehicle();
                    vehicle.setSimcard(mSimcardNumber);
                    vehicle.setSmsPassword(mSimcardPassword);

                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("sms_data_return", Parcels.wrap(vehicle));
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                    Log.d(TAG, "Save");
                    break;

                case R.id.changePasswordButton:
                    Log.d(TAG, "Change Password");
                    mSettingsManager.setAppStatus(true);
                    // check fields are not empty
                    if (mSimcardNumber.isEmpty() || mSimcardPassword.isEmpty()) {
                        // If either field is empty, an alert is shown and the user stays on this
                        // screen with the typed text intact.
                        AlertDialog.Builder builder = new AlertDialog.Builder(SmsSetUpActivity.this);
                        builder
                                .setMessage(R.string.set_sms_error_msg)
                                .setTitle(R.string.set_sms_title)
                                .setPositiveButton(android.R.string.ok, null);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {
                        // The change screen gets mVehicle as it was parceled in onCreate, not the
                        // text now in the fields, so an edited but unsaved SIM number or password
                        // is not passed on.
                        Intent intent = new Intent(SmsSetUpActivity.this, SmsChangePasswordActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("vehicle_id", mVehicleId);
                        intent.putExtra("sms_data_set_up", Parcels.wrap(mVehicle));
                        startActivity(intent);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        mSettingsManager = SettingsManager.getInstance(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_set_up);
        setSupportActionBar(findViewById(R.id.toolbar));

        mSaveButton = findViewById(R.id.saveButton);
        mChangePassword = findViewById(R.id.changePasswordButton);
        mSimcardNumberText = findViewById(R.id.simcardNumberText);
        mSimcardPasswordText = findViewById(R.id.simcardPasswordText);

        mSaveButton.setOnClickListener(onClickListener);
        mChangePassword.setOnClickListener(onClickListener);

        mVehicleId = getIntent().getStringExtra("vehicle_id");
        // The launching intent must carry a "vehicle_data" parcel, since the two setText calls
        // below dereference the unwrapped vehicle.
        mVehicle =  Parcels.unwrap(getIntent().getParcelableExtra("vehicle_data"));

        mSimcardNumberText.setText(mVehicle.getSimcard());
        mSimcardPasswordText.setText(mVehicle.getSmsPassword());
    }

}
