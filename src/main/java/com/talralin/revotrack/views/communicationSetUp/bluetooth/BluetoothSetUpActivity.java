/*
 * Hosts the Bluetooth setup wizard fragment and turns its collected values into a new Vehicle that
 * is returned to the caller.
 */
package com.talralin.revotrack.views.communicationSetUp.bluetooth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.talralin.revotrack.R;
import com.talralin.revotrack.data.Vehicle;
import com.talralin.revotrack.utility.AES;

import org.parceler.Parcels;

public class BluetoothSetUpActivity extends AppCompatActivity {

    private BluetoothSetUpWizard mBluetoothSetUpWizard;

    private String TAG = "BluetoothSetUpActivity";
    private Vehicle mVehicle;

    /**
     * The Vehicle is created at construction, so setValuesAndFinish always has an object to fill.
     */
    public BluetoothSetUpActivity() {
        mVehicle = new Vehicle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "Activity BluetoothSetUp onCreate");
        super.onCreate(savedInstanceState);

        // UI
        setContentView(R.layout.activity_bluetooth_tutorial);

        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Tutorial wizard
        FragmentManager fm = getSupportFragmentManager();
        mBluetoothSetUpWizard = (BluetoothSetUpWizard) fm.findFragmentById(R.id.tutorial_wizard_fragment);
    }

    public void setValuesAndFinish(String newPassword, String newName, String newAddress){
        Log.d(TAG, "values "+newName +newAddress);

        mVehicle.setBleDeviceName(newName);
        // The password goes through AES.padZero with length 7 before it is stored.
        mVehicle.setBlePassword(AES.padZero(newPassword, 7));
        mVehicle.setBleMacAddress(newAddress);
        // New devices start with RSSI 70, margin 10 and proximity turned off.
        mVehicle.setBleRSSI(70);
        mVehicle.setBleMargin(10);
        mVehicle.setBleProximity(false);

        // Populate return intent
        Intent returnIntent = new Intent();
        returnIntent.putExtra("bluetooth_data_return", Parcels.wrap(mVehicle));
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back navigation is handed to the wizard, which decides whether to finish the activity.
        mBluetoothSetUpWizard.onBackPressed();
    }
}
