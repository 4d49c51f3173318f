/*
 * Lets the user change the locally stored app password after confirming the current one. A tap on
 * save trims all three fields and checks them in order: none is empty, the old password equals the
 * stored one, the new password is exactly 4 characters, and the new password equals its
 * confirmation. The first failing check shows an error dialog and stops. Passing every check saves
 * the new password through SettingsManager and returns to SettingsGeneralActivity. Which fields
 * are cleared depends on the check that failed.
 */
package com.talralin.revotrack.views;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.talralin.revotrack.R;
import com.talralin.revotrack.manager.SettingsManager;

public class SettingsGeneralPasswordActivity extends BaseActivity {

    private static final String TAG = SettingsGeneralPasswordActivity.class.getSimpleName();

    private SettingsManager mSettingsManager;
    private EditText mOldPassword, mNewPassword, mNewPasswordConfirm;
    private Button mSaveButton;

    @Override
    protected void onStart() {
        super.onStart();
        mSettingsManager = SettingsManager.getInstance(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_change_password);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mSettingsManager = SettingsManager.getInstance(this);
        mOldPassword = findViewById(R.id.settings_old_password);
        mNewPassword = findViewById(R.id.settings_new_password);
        mNewPasswordConfirm = findViewById(R.id.settings_new_password_confirm);
        mSaveButton = findViewById(R.id.settings_save_button);
        mSaveButton.setOnClickListener(this.onClickListener);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.settings_save_button:
                    Log.d(TAG, "Trying to save changes");

                    // Trimming means input of only spaces counts as empty, and leading or trailing
                    // spaces never become part of the password; for example " 1234 " is compared
                    // as "1234".
                    String oldPassword = mOldPassword.getText().toString().trim();
                    String newPassword = mNewPassword.getText().toString().trim();
                    String newPasswordConfirm = mNewPasswordConfirm.getText().toString().trim();

                    // This check runs first and returns early, so no field is cleared and no later
                    // check runs.
                    if (oldPassword.isEmpty() || newPassword.isEmpty() || newPasswordConfirm.isEmpty()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsGeneralPasswordActivity.this, R.style.AODBlackAlertDialogStyle);
                        builder.setMessage(R.string.change_password_error_msg)
                                .setTitle(R.string.change_password_error_title)
                                .setPositiveButton(android.R.string.ok, null);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        return;
                    }

                    // Check if current password matches
                    if (oldPassword.equals(mSettingsManager.getPassword())) {
                        // New password must be exactly 4 characters
                        if (newPassword.length() == 4) {
                            // Reached only when the old password matches and the new one has 4
                            // characters; for example "1234" against "1243" fails here.
                            if (newPassword.equals(newPasswordConfirm)) {
                                // The stored value is replaced at once, so the next change must
                                // give this new value as the old password.
                                mSettingsManager.setPassword(newPassword);
                                Log.d(TAG, "New Password Saved");
                                mOldPassword.setText("");
                                mNewPassword.setText("");
                                mNewPasswordConfirm.setText("");

                                // The app status flag is set before leaving, as the other settings
                                // screens do before starting an activity.
                                mSettingsManager.setAppStatus(true);
                                Intent intent = new Intent(SettingsGeneralPasswordActivity.this, SettingsGeneralActivity.class);
                                // CLEAR_TOP finishes this screen and any others above an existing
                                // SettingsGeneralActivity, instead of pushing a second copy on
                                // top.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);

                            } else {
                                Log.d(TAG, "New Password Dont Match");
                                // Only the new fields are cleared; the correct old password is
                                // kept, so the user just retypes the new pair.
                                mNewPassword.setText("");
                                mNewPasswordConfirm.setText("");
                                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsGeneralPasswordActivity.this, R.style.AODBlackAlertDialogStyle);
                                builder.setMessage(R.string.change_password_new_incorrect)
                                        .setTitle(R.string.change_password_error_title)
                                        .setPositiveButton(android.R.string.ok, null);
                                AlertDialog dialog = builder.create();
                                dialog.show();
                            }
                        } else {
                            // A wrong length, such as "123" or "12345", keeps all three fields as
                            // typed.
                            AlertDialog.Builder builder = new AlertDialog.Builder(SettingsGeneralPasswordActivity.this, R.style.AODBlackAlertDialogStyle);
                            builder.setMessage(R.string.change_password_length_4)
                                    .setTitle(R.string.change_password_error_title)
                                    .setPositiveButton(android.R.string.ok, null);
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }


                    } else {
                        Log.d(TAG, "Old Password Incorrect");
                        // A wrong old password clears all three fields, so nothing typed survives
                        // the failed attempt.
                        mOldPassword.setText("");
                        mNewPassword.setText("");
                        mNewPasswordConfirm.setText("");
                        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsGeneralPasswordActivity.this, R.style.AODBlackAlertDialogStyle);
                        builder.setMessage(R.string.change_password_old_incorrect)
                                .setTitle(R.string.change_password_error_title)
                                .setPositiveButton(android.R.string.ok, null);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
