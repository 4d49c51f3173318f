/*
 * Shows the settings menu as a set of layouts, each opening a more specific settings screen.
 * initView finds the layouts and attaches one shared click listener, which picks the target
 * activity by view id. The account entry stays invisible and has no listener unless
 * SettingsManager reports a server login. Before each navigation the listener calls
 * setAppStatus(true) on the shared settings manager.
 */
package com.talralin.revotrack.views;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.talralin.revotrack.R;
import com.talralin.revotrack.manager.SettingsManager;

public class SettingsActivity extends BaseActivity {
    private String TAG = SettingsActivity.class.getSimpleName();
    private LinearLayout mLayoutAccount, mLayoutVehicle, mLayoutServer, mLayoutCommunication, mLayoutGeneral;

    private SettingsManager mSettingsManager;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "Activity Settings onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSettingsManager = SettingsManager.getInstance(this);

        initView();
    }

    private void initView() {
        mLayoutAccount = findViewById(R.id.layout_account);
        // Hidden first; INVISIBLE keeps the row's space in the layout, but without a login it can
        // be neither seen nor tapped.
        mLayoutAccount.setVisibility(View.INVISIBLE);

        mLayoutVehicle = findViewById(R.id.layout_vehicle);
        mLayoutVehicle.setOnClickListener(this.onClickListener);

        mLayoutServer = findViewById(R.id.layout_server);
        mLayoutServer.setOnClickListener(this.onClickListener);

        mLayoutGeneral = findViewById(R.id.layout_general);
        mLayoutGeneral.setOnClickListener(this.onClickListener);

        // Account settings are only available when logged in to the server
        if(mSettingsManager.getServerIsLoggedIn()){
            mLayoutAccount.setVisibility(View.VISIBLE);
            mLayoutAccount.setOnClickListener(this.onClickListener);
        }
    }

    /**
     * Each case sets the app status flag before starting its activity; an id that is not listed
     * does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          Intent intent;
          switch (v.getId()){
              case R.id.layout_vehicle:
                  mSettingsManager.setAppStatus(true);
                  // The vehicle, server, account and general rows open VehicleListActivity,
                  // ServerActivity, AccountListActivity and SettingsGeneralActivity respectively.
                  intent = new Intent(SettingsActivity.this, VehicleListActivity.class);
                  startActivity(intent);
                  break;
              case R.id.layout_server:
                  mSettingsManager.setAppStatus(true);
                  intent = new Intent(SettingsActivity.this, ServerActivity.class);
                  startActivity(intent);
                  break;
              case R.id.layout_account:
                  mSettingsManager.setAppStatus(true);
                  intent = new Intent(SettingsActivity.this, AccountListActivity.class);
                  startActivity(intent);
                  break;
              case R.id.layout_general:
                  mSettingsManager.setAppStatus(true);
                  intent = new Intent(SettingsActivity.this, SettingsGeneralActivity.class);
                  startActivity(intent);
                  break;
              default:
                  break;
          }
      }
    };
}
