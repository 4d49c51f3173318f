package com.talralin.revotrack.views;

import android.content.Intent;
import android.os.Build;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.talralin.revotrack.R;
import com.talralin.revotrack.manager.SettingsManager;

/**
 * Screens that extend this class send the user to the PIN screen on start when a password is
 * required and the session has not been authenticated.
 */
public class BaseActivity extends AppCompatActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();

    private SettingsManager mSettingsManager;

    @Override
    protected void onStart() {
        super.onStart();

        // This is set here and read in onStop, which the lifecycle always runs after onStart.
        mSettingsManager = SettingsManager.getInstance(BaseActivity.this);
        boolean requirePassword = mSettingsManager.getRequirePassword();
        boolean isUserValidated = mSettingsManager.getUserAuthenticated();


        // Android 5.0+ status bar coloring
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(BaseActivity.this, R.color.colorPrimary));
        }

        // Check if the user has already authenticated
        if (requirePassword && !isUserValidated) {
            // A password is required and not yet entered, so navigate to the login page
            navigateToLogin();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Check if the back button was not pressed it is the app that closed
        if (!mSettingsManager.getAppStatus()) {

            // User has closed the app, set authenticated to false
            mSettingsManager.setUserAuthenticated(false);

        } else {

            // User changed activity, keep as authenticated
            mSettingsManager.setUserAuthenticated(true);
        }


        // Set app status to not true
        mSettingsManager.setAppStatus(false);
    }

    // BaseActivity ensures that the user will need to authenticate before viewing any activity that should be protected
    private void navigateToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so back cannot return to a protected
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Back to another screen of the app is navigation within it, so onStop keeps the user
        // authenticated; back on the task's root screen leaves the app and needs the password again
        mSettingsManager.setAppStatus(!isTaskRoot());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // Toolbar-up counts as in-app navigation, the same as back.
            mSettingsManager.setAppStatus(true);
        }
        return super.onOptionsItemSelected(menuItem);
    }

}
