/*
 * Shows general settings: two checkboxes that mirror stored flags, and a button to the
 * change-password screen. onCreate loads the checkbox states from SettingsManager, and
 * onCheckboxClicked writes the clicked box's new state back by view id. The change-password button
 * and the toolbar home action both call setAppStatus(true) around their navigation.
 */
package com.talralin.revotrack.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;

import com.talralin.revotrack.R;
import com.talralin.revotrack.manager.SettingsManager;

public class SettingsGeneralActivity extends BaseActivity {

    private static final String TAG = SettingsGeneralActivity.class.getSimpleName();

    private SettingsManager mSettingsManager;
    private CheckBox mPasswordLogin, mNotificationBar;
    private Button mChangePassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.setTitle("General Settings");

        mSettingsManager = SettingsManager.getInstance(this);
        mPasswordLogin = findViewById(R.id.settings_password_login);
        // The initial states come from stored settings, so the boxes show what is saved rather
        // than the layout defaults.
        mPasswordLogin.setChecked(mSettingsManager.getRequirePassword());
        mNotificationBar = findViewById(R.id.settings_notification);
        mNotificationBar.setChecked(mSettingsManager.getNotificationBar());

        mChangePassword = findViewById(R.id.changePassword);
        mChangePassword.setOnClickListener(this.onClickListener);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Only the change-password button uses this listener; it sets the app status flag and opens
     * SettingsGeneralPasswordActivity.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        Intent intent;
        @Override
        public void onClick(View view) {
            switch(view.getId()){
                case R.id.changePassword:
                    mSettingsManager.setAppStatus(true);
                    intent = new Intent(SettingsGeneralActivity.this, SettingsGeneralPasswordActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reads the state after the click, so checked is already the new value; ids other than the two
     * boxes are ignored.
     */
    public void onCheckboxClicked(View view) {
        boolean checked = ((CheckBox) view).isChecked();

        switch(view.getId()) {
            case R.id.settings_password_login:
                mSettingsManager.setRequirePassword(checked);
                break;

            case R.id.settings_notification:
                mSettingsManager.setNotificationBar(checked);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        int id = item.getItemId();

        // The home arrow finishes this screen, and overridePendingTransition(0,0) turns off the
        // closing animation; the super call at the end still runs for every item.
        if (id == android.R.id.home) {
            super.onOptionsItemSelected(item);

            finish();
            overridePendingTransition(0,0);
            mSettingsManager.setAppStatus(true);
        }

        return super.onOptionsItemSelected(item);
    }
}
