/*
 * Lets the user replace a vehicle's SMS password and push the change to the vehicle's SIM by text
 * message. onCreate unpacks the vehicle id and the Parceler-wrapped vehicle from the launching
 * intent and shows the current password. onStart fetches the SettingsManager that the click
 * handler depends on. On save, the new password is written to the vehicle record through
 * VehicleDBHelper, MainActivity is brought to the front, and an SMS composer opens with the old
 * password as a prefix and the new one as a command.
 */
package com.talralin.revotrack.views.communicationSetUp.sms;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;


import com.talralin.revotrack.R;
import com.talralin.revotrack.data.Vehicle;
import com.talralin.revotrack.manager.SettingsManager;
import com.talralin.revotrack.manager.VehicleDBHelper;
import com.talralin.revotrack.views.BaseActivity;
import com.talralin.revotrack.views.MainActivity;

import org.parceler.Parcels;

public class SmsChangePasswordActivity extends BaseActivity {

    private static final String TAG = SmsChangePasswordActivity.class.getSimpleName();
    private Button mSaveButton;
    private Button mCancelButton;
    private EditText mOldPasswordText;
    private EditText mNewPasswordText;
    private SettingsManager mSettingsManager;
    private String mVehicleId;
    private VehicleDBHelper mVehicleDBHelper;
    private Vehicle mVehicle;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String oldPass;

            switch (v.getId()) {
                case R.id.cancelButton:
                    mSettingsManager.setAppStatus(true);
                    finish();
                    break;

                case R.id.saveButton:
                    mSettingsManager.setAppStatus(true);
                    // The old password must be read before setSmsPassword overwrites it, because
                    // the SMS body built below starts with the old value.
                    oldPass = mVehicle.getSmsPassword();
                    mVehicle.setSmsPassword(mNewPasswordText.getText().toString());

                    mVehicleDBHelper.getWritableDatabase();

                    // Stores the vehicle with its new password under mVehicleId, the id received
                    // from the launching intent.
                    mVehicleDBHelper.addOrUpdateVehicle(mVehicle, mVehicleId);

                    Intent intent = new Intent(SmsChangePasswordActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    // send sms: opened after the main screen, so the clear-top launch leaves it on top
                    sendSMS(mVehicle.getSimcard(), oldPass, "PASSWORD="+mVehicle.getSmsPassword());
                    finish();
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
        setContentView(R.layout.activity_sms_change_password);
        setSupportActionBar(findViewById(R.id.toolbar));

        mSaveButton = findViewById(R.id.saveButton);
        mCancelButton = findViewById(R.id.cancelButton);
        mOldPasswordText = findViewById(R.id.oldPasswordText);
        mNewPasswordText = findViewById(R.id.newPasswordText);

        mSaveButton.setOnClickListener(onClickListener);
        mCancelButton.setOnClickListener(onClickListener);

        mVehicleId = getIntent().getStringExtra("vehicle_id");
        mVehicle = Parcels.unwrap(getIntent().getParcelableExtra("sms_data_set_up"));

        // Prefills the old-password box from the parceled vehicle; the stored value, not the text
        // in this box, is what goes into the SMS as the old password.
        mOldPasswordText.setText(mVehicle.getSmsPassword());

        mVehicleDBHelper = VehicleDBHelper.getInstance(this);
    }

    /**
     * Opens the user's SMS app addressed to phoneNo with the body "<usingPassCode> <msg>"; for
     * example, old password 1234 and new password 5678 give "1234 PASSWORD=5678". This code only
     * fills the composer, and if no app handles ACTION_SENDTO the call does nothing.
     */
    public void sendSMS(String phoneNo, String usingPassCode, String msg) {
        Uri uri = Uri.parse("smsto:" + phoneNo);
        Intent smsApp = new Intent(Intent.ACTION_SENDTO, uri);
        smsApp.putExtra("sms_body", usingPassCode + " " + msg);
        if (smsApp.resolveActivity(getPackageManager()) != null) {
            startActivity(smsApp);
        }
    }

}
