/*
 * Registers a new server account from an email, a password and a confirmation of it, all checked
 * by Saripaar before anything is sent. The confirm button's listener shows a non-cancelable
 * progress dialog and then runs validation. The validator calls onValidationSucceeded, which
 * enqueues registerCustomer, or onValidationFailed, which shows the errors. Both validation
 * results and both network callbacks dismiss the dialog in mAuthProgressDialog, so showAuthDialog
 * must run before validate. A 200 response shows the server's message and closes the screen on OK.
 */
package com.talralin.revotrack.views;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.talralin.revotrack.R;
import com.talralin.revotrack.manager.SettingsManager;
import com.talralin.revotrack.rest.APIService;
import com.talralin.revotrack.rest.model.APIResponse;
import com.talralin.revotrack.utility.DialogFactory;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServerRegisterActivity extends AppCompatActivity implements Validator.ValidationListener {

    private static final String TAG = ServerRegisterActivity.class.getSimpleName();

    private SettingsManager mSettingsManager;
    private Button mConfirm, mCancel;
    private ProgressDialog mAuthProgressDialog;

    // Forms Validation
    private Validator validator;
    @Email @NotEmpty
    private EditText mUsername;

    /**
     * Requires at least 6 characters under the alphanumeric scheme; for example "abc12" fails on
     * length, while "abc123" passes.
     */
    @Password(
            min = 6,
            scheme = Password.Scheme.ALPHA_NUMERIC,
            message = "Password is invalid. Must be at least 6 alphanumeric character.")
    @NotEmpty
    private EditText mPassword;

    @NotEmpty
    @ConfirmPassword
    private EditText mConfirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_register);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("New Registration");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mSettingsManager = SettingsManager.getInstance(this);

        // Forms validation
        validator = new Validator(this);
        validator.setValidationListener(this);

        // Setup Listeners
        mUsername = findViewById(R.id.serverUsernameText);
        mPassword = findViewById(R.id.serverPasswordText);
        mConfirmPassword = findViewById(R.id.serverConfirmPasswordText);
        mConfirm = findViewById(R.id.serverConfirmButton);
        mConfirm.setOnClickListener(this.onClickListener);
    }

    /**
     * One listener switches on the view id; only the confirm button is wired to it, and any other
     * id does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.serverConfirmButton:
                    // Shown before validation because both validation callbacks dismiss this
                    // dialog.
                    showAuthDialog();
                    validator.validate();
                    break;
            }
        }
    };

    private void showAuthDialog() {
        mAuthProgressDialog = new ProgressDialog(this); mAuthProgressDialog.setTitle("Loading"); mAuthProgressDialog.setMessage("Registering with server...");
        mAuthProgressDialog.setCancelable(false);
        mAuthProgressDialog.show();
    }

    @Override
    public void onValidationSucceeded() {
        // Only the username is lowercased; the password is sent exactly as typed, since changing
        // its case would change the credential.
        String username = this.mUsername.getText().toString().toLowerCase();
        String password = this.mPassword.getText().toString();

        // Perform API
        APIService.Factory.getInstance().registerCustomer(username, password, "register").enqueue(new Callback<APIResponse>() {
            @Override
            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                int statusCode = response.code();
                APIResponse respBody = response.body();

                // Error responses carry no body
                Log.d(TAG, "Resp Code: " + statusCode + (respBody != null ? respBody.getMessage() : null));
                mAuthProgressDialog.dismiss();
                // Only 200 counts as success; any other code shows a generic retry message and
                // leaves the form filled in, so the user can correct it.
                if(statusCode == 200) {
                    DialogFactory.createSimpleOkListenerDialog(ServerRegisterActivity.this, "Registration Info", respBody.getMessage(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The activity closes only after the user acknowledges the server's
                            // message.
                            finish();
                        }
                    }).show();
                } else {
                    DialogFactory.createGenericErrorDialog(ServerRegisterActivity.this, "Failed. Please try again").show();
                }
            }

            @Override
            public void onFailure(Call<APIResponse> call, Throwable t) {
                // Covers requests that got no HTTP response at all, such as a network error.
                Log.e(TAG, "Failed :" + t.getMessage());
                mAuthProgressDialog.dismiss();
                DialogFactory.createGenericErrorDialog(ServerRegisterActivity.this, "Failed. Unable to register.").show();
            }
        });
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Dismissed before the error dialog is shown, so the progress dialog does not stay over
        // the form.
        mAuthProgressDialog.dismiss();
        DialogFactory.createGenericErrorDialog(this, "Please enter the correct information.").show();
        // Each failed rule is reported on its own field through setError, or as a toast when the
        // view is not an EditText.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            // Display error messages ;)
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
