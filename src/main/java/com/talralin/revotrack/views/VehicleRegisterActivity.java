/*
 * Registers a vehicle already stored on the device with a server, using a 14-digit registration
 * code. The code is either typed in or filled in from an SMS event on the EventBus. The "get code"
 * button opens an SMS app addressed to the vehicle's SIM card, and the register button runs
 * Saripaar validation on the code field. On success the code is turned into a server vehicle id,
 * which is sent with the vehicle's settings. A 200 reply stores that id in the local database and
 * returns to the vehicle list. The activity relies on the "vehicle_id" and "vehicle_data" intent
 * extras.
 */
package com.talralin.revotrack.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.talralin.revotrack.R;
import com.talralin.revotrack.data.SMSRegisterEvent;
import com.talralin.revotrack.data.Vehicle;
import com.talralin.revotrack.manager.SettingsManager;
import com.talralin.revotrack.manager.VehicleDBHelper;
import com.talralin.revotrack.rest.NetworkUtil;
import com.talralin.revotrack.rest.model.APIResponse;
import com.talralin.revotrack.utility.DialogFactory;
import com.talralin.revotrack.utility.RegCodeDecrypt;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Pattern;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VehicleRegisterActivity extends BaseActivity implements Validator.ValidationListener, View.OnClickListener {
    private static final String TAG = VehicleRegisterActivity.class.getSimpleName();

    /**
     * Local database key of the vehicle, taken from the "vehicle_id" extra; it picks the row
     * updated after a successful registration.
     */
    private String mVehicleId;
    private Vehicle mVehicle;
    private boolean mSMSBound = false;

    private SettingsManager mSettingsManager;

    private Validator validator;
    /**
     * Validator reads these annotations from the activity: the text must be non-empty, exactly 14
     * characters and digits only, so "12345678901234" passes while "1234567890123" or
     * "1234567890123a" fails.
     */
    @NotEmpty
    @Length(min = 14, max = 14)
    @Pattern(regex = "[0-9]+", message = "Digits only")
    private EditText mRegistrationCode;

    private Button mConfirm;
    private Button mGetCode;

    /**
     * Set on each successful validation and kept in a field so the success dialog's OK handler
     * stores the same id that was sent.
     */
    private String mServerVehicleId;
    private VehicleDBHelper mVehicleDBHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vehicle_register);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Server Settings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        mSettingsManager = SettingsManager.getInstance(this);
        mVehicleDBHelper = VehicleDBHelper.getInstance(this);

        mVehicleId = this.getIntent().getStringExtra("vehicle_id");
        // The unwrapped vehicle supplies every field sent to the server, plus the SIM number and
        // SMS password for the code request.
        mVehicle = Parcels.unwrap(this.getIntent().getParcelableExtra("vehicle_data"));

        validator = new Validator(this);
        // validate() reports back through onValidationSucceeded or onValidationFailed on this
        // activity.
        validator.setValidationListener(this);

        mRegistrationCode = findViewById(R.id.vehicleRegistrationText);
        mConfirm = findViewById(R.id.vehicleRegisterButton);
        mConfirm.setOnClickListener(this);
        mGetCode = findViewById(R.id.askRegistrationCode);
        mGetCode.setOnClickListener(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means SMS events fill the field only
        // while the screen is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onSMSRegisterEvent(SMSRegisterEvent event){
        // Replaces any typed text; the user still presses register, so the filled code goes
        // through the same validation.
        mRegistrationCode.setText(event.getRegCode());
    }

    @Override
    public void onValidationSucceeded() {
        String regCode = mRegistrationCode.getText().toString();

        RegCodeDecrypt decryptor = new RegCodeDecrypt(regCode);
        // The decrypted value, not the typed code, is what the server receives as the vehicle id.
        mServerVehicleId = decryptor.decrypt();

        Log.d(TAG, "VehicleId : " + mVehicleId);

        // The call is authorised with the stored server token and sent under the stored customer
        // id.
        Call<APIResponse> details = NetworkUtil.getRetrofit(mSettingsManager.getServerToken()).addVehicle(
                mSettingsManager.getServerCustomerId(),
                mServerVehicleId,
                mVehicle.getNumberPlate(),
                mVehicle.getSimcard(),
                mVehicle.getSmsPassword(),
                mVehicle.getBleDeviceName(),
                mVehicle.getBleMacAddress(),
                mVehicle.getBlePassword(),
                mVehicle.getBleRSSI(),
                mVehicle.isBleProximity(),
                mVehicle.getBleMargin()
        );

        // enqueue runs the request in the background, so the callbacks may arrive after the user
        // has left this screen.
        details.enqueue(new Callback<APIResponse>() {
            @Override
            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                // A screen left before the reply has no window for a dialog.
                if (isFinishing() || isDestroyed()) return;
                int statusCode = response.code();
                APIResponse apiResponse = response.body();
                Log.d(TAG, "Resp Code: " + statusCode);

                // Only status 200 counts as success; any other code, including other 2xx values,
                // shows the generic error.
                if(statusCode == 200){
                    DialogFactory.createSimpleOkListenerDialog(VehicleRegisterActivity.this, "Registration Info",
                            apiResponse.getMessage(), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    //SUCCESS
                                    mVehicleDBHelper.updateSingleColumn(mVehicleId,"serverVehicleId", mServerVehicleId);
                                    // CLEAR_TOP returns to an existing vehicle list and drops the
                                    // activities above it; finish() also ends this screen.
                                    Intent intent = new Intent(VehicleRegisterActivity.this, VehicleListActivity.class)
                                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finish();
                                }
                            }).show();
                }else{
                    DialogFactory.createGenericErrorDialog(VehicleRegisterActivity.this,
                            "Failed. Please try again").show();
                }
            }

            @Override
            public void onFailure(Call<APIResponse> call, Throwable t) {
                Log.d(TAG, "Failure:" + t.getMessage());
                // The failure is logged before the check, so it is recorded even when no dialog
                // can be shown.
                if (isFinishing() || isDestroyed()) return;
                DialogFactory.createGenericErrorDialog(VehicleRegisterActivity.this,
                        "Failed. Unable to register.").show();
            }
        });
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // One dialog covers the whole failure, then each error is attached to its own view.
        DialogFactory.createGenericErrorDialog(VehicleRegisterActivity.this,
                "Please enter the correct information.").show();
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            // Display error messages
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                // Views that cannot show an inline error get a long toast instead.
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.vehicleRegisterButton:
                validator.validate();
                break;

            case R.id.askRegistrationCode:
                // The SMS body is the password, a space, then the request text; a password "1234"
                // gives "1234 GET REGISTRATION CODE".
                sendSMS(mVehicle.getSimcard(),
                        mVehicle.getSmsPassword(), "GET REGISTRATION CODE");
                break;
        }
    }

    public void sendSMS(String phoneNo, String pass ,String msg) {
        // The smsto scheme addresses the message to the given number without sending it.
        Uri uri = Uri.parse("smsto:" + phoneNo);

        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
        smsIntent.putExtra("sms_body", pass + " " + msg);
        // The SMS app is opened only if one can handle SENDTO; otherwise the button does nothing
        // and shows no message.
        if (smsIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(smsIntent);
        }
    }
}
