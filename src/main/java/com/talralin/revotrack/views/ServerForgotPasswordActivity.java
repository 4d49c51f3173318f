/*
 * Collects an email address, checks it with the Saripaar validator and asks the server to send a
 * password reset for it. A click on the confirm button opens a non-cancelable progress dialog and
 * then starts validation. The validator calls back either onValidationSucceeded, which enqueues
 * the forgotPassword request, or onValidationFailed, which shows the errors. Every outcome path
 * dismisses the dialog held in mProgressDialog, so the dialog has to be shown before validate
 * runs. A 200 response shows the server's message, and the screen closes when the user taps OK.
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

import androidx.appcompat.widget.Toolbar;

import com.talralin.revotrack.R;
import com.talralin.revotrack.manager.SettingsManager;
import com.talralin.revotrack.rest.APIService;
import com.talralin.revotrack.rest.model.APIResponse;
import com.talralin.revotrack.utility.DialogFactory;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServerForgotPasswordActivity extends BaseActivity implements Validator.ValidationListener {

    private static final String TAG = ServerForgotPasswordActivity.class.getSimpleName();

    private SettingsManager mSettingsManager;
    private ProgressDialog mProgressDialog;
    private Button mConfirm;

    // Form validation
    private Validator validator;

    /**
     * The validator reads these annotations from the field, so the text must be a non-empty,
     * well-formed email before any request is sent.
     */
    @Email
    @NotEmpty
    private EditText mUsername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_forgot_password);

        // ToolBar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Forgot Password");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mSettingsManager = SettingsManager.getInstance(this);

        // Forms validation
        validator = new Validator(this);
        validator.setValidationListener(this);

        // Setup Listeners
        mUsername = findViewById(R.id.serverUsernameText);
        mConfirm = findViewById(R.id.serverConfirmButton);

        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each click and stored in the field, because the
                // validation and network callbacks dismiss whatever this field holds when they
                // run.
                mProgressDialog = new ProgressDialog(ServerForgotPasswordActivity.this);
                mProgressDialog.setTitle("Loading");
                mProgressDialog.setMessage("Attempting to send password to email.");
                // Not cancelable, so the user cannot tap confirm again while a request is pending;
                // only the callbacks below close it.
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();

                // Validate
                validator.validate();
            }
        });
    }


    @Override
    public void onValidationSucceeded() {
        String username = this.mUsername.getText().toString().toLowerCase();

        // Perform API
        APIService.Factory.getInstance().forgotPassword(username, "reset").enqueue(new Callback<APIResponse>() {
            @Override
            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                int statusCode = response.code();
                APIResponse respBody = response.body();

                Log.d(TAG, "Resp Code: " + statusCode);
                mProgressDialog.dismiss();
                // Only 200 counts as success; any other HTTP code, such as 404 or 500, shows the
                // generic error dialog and keeps the screen open for another try.
                if(statusCode == 200) {
                    DialogFactory.createSimpleOkListenerDialog(ServerForgotPasswordActivity.this, "Password Retrieval", respBody.getMessage(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The activity closes only after OK, so the server message stays
                            // visible until the user has read it.
                            finish();
                        }
                    }).show();
                } else {
                    DialogFactory.createGenericErrorDialog(ServerForgotPasswordActivity.this, "Failed. Please try again").show();
                }
            }

            @Override
            public void onFailure(Call<APIResponse> call, Throwable t) {
                // Reached when no HTTP response arrives at all, such as a network error; HTTP
                // error codes go to onResponse instead.
                Log.e(TAG, "Failed :" + t.getMessage());
                mProgressDialog.dismiss();
                DialogFactory.createGenericErrorDialog(ServerForgotPasswordActivity.this, "Password resend failed.").show();
            }
        });
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        mProgressDialog.dismiss();
        DialogFactory.createGenericErrorDialog(this, "Please enter the correct information.").show();
        // Each error is shown on its own field when that view is an EditText, and as a long toast
        // otherwise.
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
