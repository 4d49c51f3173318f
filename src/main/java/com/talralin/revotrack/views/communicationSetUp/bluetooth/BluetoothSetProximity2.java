/*
 * Lets the user calibrate and save a vehicle's Bluetooth proximity threshold and send an auto-lock
 * setting to the vehicle's BLE device. onCreate loads the vehicle by its "vehicle_id" extra, binds
 * BluetoothLEService and registers a receiver for its GATT broadcasts. Each of the three action
 * buttons records a mode in mState, shows a spinner dialog and asks the service to connect. Once
 * services are discovered, the receiver logs in with the vehicle's password and then either
 * averages RSSI samples for 15 seconds and stores them, or sends "SA1" or "SA0", before
 * disconnecting. Save writes the slider value to the database and returns the vehicle to the
 * caller as a parcel.
 */
package com.talralin.revotrack.views.communicationSetUp.bluetooth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.talralin.revotrack.R;
import com.talralin.revotrack.data.Vehicle;
import com.talralin.revotrack.manager.SettingsManager;
import com.talralin.revotrack.manager.VehicleDBHelper;
import com.talralin.revotrack.services.BluetoothLEService;
import com.talralin.revotrack.views.BaseActivity;

import org.parceler.Parcels;

public class BluetoothSetProximity2 extends BaseActivity {
    private static final String TAG = "BluetoothSetProximity2";
    private static final int REQUEST_SET_PROXIMTIY_ADVANCED = 0;

    // Framework
    private VehicleDBHelper mVehicleDBHelper;
    private Vehicle mVehicle;
    private String mVehicleId;

    //Views
    private CheckBox mBleProximity;
    private Button mConfigureDistance;

    private Button mSaveButton;

    /**
     * Set true by the GATT connected broadcast and false on disconnect; checkConnected reads it 5
     * seconds after a connect request to decide whether to show the failure message.
     */
    public boolean mConnected = false;
    /**
     * Picks which action the receiver runs once services are discovered; while it is still 0, no
     * button has been pressed and none of the three branches match.
     */
    private int mState = 0;

    private int STATE_DISTANCE = 1;
    private int STATE_ON_LOCK = 2;
    private int STATE_OFF_LOCK = 3;

    private Button mOffAutoLock;
    private Button mOnAutoLock;
    private Button mConfigureDistanceAdvanced;
    /**
     * Ring buffer of RSSI readings: index counts every reading and index % SAMPLE_NUMBER picks the
     * slot, so the 51st reading overwrites slot 0.
     */
    private int SAMPLE_NUMBER = 50;
    private int[] rssiArr = new int[SAMPLE_NUMBER];
    private int index = 0;


    private BluetoothAdapter mBluetoothAdapter;

    private final static int REQUEST_ENABLE_BT = 1;

    private BluetoothLEService mBluetoothLeService;

    private SettingsManager mSettingsManager;
    ProgressDialog dialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_set_proximity2);

        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Framework
        mVehicleDBHelper = VehicleDBHelper.getInstance(this);

        mVehicleId = getIntent().getStringExtra("vehicle_id");
        mVehicle = mVehicleDBHelper.getVehicleDetails(mVehicleId);

        // Ensures Bluetooth is available on the device and it is enabled. If not,
        // displays a dialog requesting user permission to enable Bluetooth.
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService
                (Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // Without an adapter the activity finishes before binding; mBluetoothLeService stays null,
        // so unbindService in onDestroy skips the unregister and unbind calls.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast
                    .LENGTH_SHORT).show();
            finish();
            return;
        }
        // Starts the system prompt to turn Bluetooth on; setup below continues without waiting for
        // the user's answer.
        if (!mBluetoothAdapter.isEnabled() && !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }

        //BluetoohLEService
        Intent gattServiceIntent = new Intent(this, BluetoothLEService.class);
        // Binding is asynchronous, so mBluetoothLeService is set only when onServiceConnected
        // runs, after onCreate returns.
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());

        // Views
        mConfigureDistance = findViewById(R.id.configureDistanceButton);
        mConfigureDistance.setOnClickListener(onClickListener);

        mSaveButton = findViewById(R.id.saveButton);
        mSaveButton.setOnClickListener(onClickListener);

        mOffAutoLock = findViewById(R.id.offAutoLockButton);
        mOffAutoLock.setOnClickListener(onClickListener);

        mOnAutoLock = findViewById(R.id.onAutoLockButton);
        mOnAutoLock.setOnClickListener(onClickListener);

        mConfigureDistanceAdvanced = findViewById(R.id.setProximityAdvanced);
        mConfigureDistanceAdvanced.setOnClickListener(onClickListener);


        rssiControl = findViewById(R.id.rssiSeekBar);
        rssiControl.setOnSeekBarChangeListener(onSeekBarChangeListener);
        rssiTv = findViewById(R.id.rssiTv);
        // The slider position is the stored RSSI magnitude minus INITIAL_RSSI_VALUE. Because the
        // listener is already attached, a change of progress here fires onProgressChanged, which
        // fills progressChanged for Save. A stored 70 is labelled "RSSI: -70".
        rssiControl.setProgress(mVehicle.getBleRSSI()- BluetoothSetProximity.INITIAL_RSSI_VALUE);
        rssiTv.setText("RSSI: -"+mVehicle.getBleRSSI());
    }


    // Slider progress is offset by 30 from the stored RSSI magnitude
    private SeekBar rssiControl;
    private TextView rssiTv;
    /**
     * RSSI magnitude that Save writes; only onProgressChanged changes it, and it starts at 0.
     */
    private int progressChanged = 0;

    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {


        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Adds back the INITIAL_RSSI_VALUE offset that is subtracted when the slider is set,
            // turning the position into an RSSI magnitude again.
            progressChanged = progress+BluetoothSetProximity.INITIAL_RSSI_VALUE;
            rssiTv.setText("RSSI: -"+progressChanged);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {


        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.configureDistanceButton:

                    // The three action buttons differ only in the mode stored here. Each
                    // non-cancelable dialog stays up until a delayed handler hides it.
                    mState = STATE_DISTANCE;
                    dialog = new ProgressDialog(BluetoothSetProximity2.this);
                    dialog.setMessage("Connecting");
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    dialog.setCancelable(false);
                    dialog.setIndeterminate(true);
                    dialog.show();
                    mBluetoothLeService.connect(mVehicle.getBleMacAddress());
                    // Starts the 5-second timeout that reports a failed connection.
                    checkConnected();
                    break;
                case R.id.offAutoLockButton:
                    mState = STATE_OFF_LOCK;
                    dialog = new ProgressDialog(BluetoothSetProximity2.this);
                    dialog.setMessage("Connecting");
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    dialog.setCancelable(false);
                    dialog.setIndeterminate(true);
                    dialog.show();
                    mBluetoothLeService.connect(mVehicle.getBleMacAddress());
                    checkConnected();
                    break;
                case R.id.onAutoLockButton:
                    mState = STATE_ON_LOCK;
                    dialog = new ProgressDialog(BluetoothSetProximity2.this);
                    dialog.setMessage("Connecting");
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    dialog.setCancelable(false);
                    dialog.setIndeterminate(true);
                    dialog.show();
                    mBluetoothLeService.connect(mVehicle.getBleMacAddress());
                    checkConnected();
                    break;
                case R.id.setProximityAdvanced:
                    break;
                case R.id.saveButton:
                    // Reloads the vehicle so that an average stored during calibration is
                    // included. The slider value then goes to both the database column and the
                    // object, so the returned parcel matches the database.
                    mSettingsManager.setAppStatus(true);
                    mVehicle = mVehicleDBHelper.getVehicleDetails(mVehicleId);
                    mVehicleDBHelper.updateSingleColumn(mVehicleId, "bleRSSI", progressChanged);
                    mVehicle.setBleRSSI(progressChanged);

                    // Populate return intent
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("set_proximity_data_return", Parcels
                            .wrap(mVehicle));
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                    break;
            }
        }
    };

    /**
     * After 5000 ms, if no connected broadcast has arrived, shows the failure text and hides the
     * dialog 1500 ms later. On success it does nothing, and the receiver's delayed steps close the
     * dialog.
     */
    public void checkConnected() {
        Log.d(TAG, "checking connection");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mConnected){
                    dialog.setMessage("Failed to connect.. Device not found or too far..");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hide();
                        }
                    }, 1500);
                }
            }
        }, 5000);

    }

    /**
     * Sums all 50 slots and integer-divides by 50. Slots never written still hold 0 and count in
     * the divisor, so 30 readings of -60 give -1800 / 50 = -36.
     */
    private int getAvgRssi() {
        int total = 0;

        for (int i = 0; i < rssiArr.length; i++) {
            total += rssiArr[i];
        }
        return total / rssiArr.length;
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            Log.d(TAG, "BLE SERVICE STARTED!");
            // The binder is the service's LocalBinder, which hands back the service object for
            // direct calls.
            mBluetoothLeService = ((BluetoothLEService.LocalBinder) service).getService();
            // If the service cannot initialize Bluetooth, the activity closes.
            if (!mBluetoothLeService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                Toast.makeText(getApplicationContext(), "Unable to initialize Bluetooth", Toast
                        .LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "BLE SERVICE STOP!");
            // Once this is null, unbindService skips its cleanup.
            mBluetoothLeService = null;
        }
    };

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // While onAdvanced is true, every broadcast is ignored; onResume sets it back to
            // false.
            if (onAdvanced) return;

            final String action = intent.getAction();
            if ("com.talralin.dfbluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                Log.d(TAG, "GATT CONNECTED!");
                dialog.setMessage("Connected..");
                mConnected = true;
            } else if ("com.talralin.dfbluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.d(TAG, "GATT DISCONNECTED!");
                mConnected = false;
            } else if ("com.talralin.dfbluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                Log.d(TAG, "SERVICES DISCOVERED!");
                // Notifications are enabled and the login is sent before any mode action. The
                // login reply arrives as ACTION_READ_DATA_AVAILABLE and is handled by
                // dataAvailable.
                mBluetoothLeService.enableNotification();
                mBluetoothLeService.login(mVehicle.getBlePassword());

                if(mState ==STATE_DISTANCE) {
                    // Distance mode starts RSSI polling, and the samples arrive as
                    // ACTION_RSSI_UPDATE. After 15000 ms the averaged magnitude is stored.
                    mBluetoothLeService.startGetRssi();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Math.abs turns the negative dBm average into the positive magnitude
                            // kept in bleRSSI; for example, -68 is stored as 68.
                            int avg =  Math.abs(getAvgRssi());
                            Log.d(TAG, "avg "+avg);
                            mVehicleDBHelper.updateSingleColumn(mVehicleId, "bleRSSI", avg);
                            mVehicle.setBleRSSI(avg);
                            // The slider shows the measured value, so Save keeps it.
                            rssiControl.setProgress(avg - BluetoothSetProximity.INITIAL_RSSI_VALUE);
                            dialog.setMessage("Saving data..");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.hide();
                                }
                            }, 1000);
                            // Polling stops before the link is disconnected and closed.
                            mBluetoothLeService.stopGetRssi();
                            mBluetoothLeService.disconnect();
                            mBluetoothLeService.close();
                        }
                    }, 15000);
                } else if(mState == STATE_ON_LOCK){
                    // The lock modes send their command one second after login. The dialog is
                    // hidden and the link closed one second after the send, so the command goes
                    // out while the link is still open.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mBluetoothLeService.send("SA1");
                            dialog.setMessage("Saving data..");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.hide();
                                    mBluetoothLeService.disconnect();
                                    mBluetoothLeService.close();
                                }
                            }, 1000);
                        }
                    }, 1000);

                }else if(mState == STATE_OFF_LOCK){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mBluetoothLeService.send("SA0");
                            dialog.setMessage("Saving data..");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.hide();
                                    mBluetoothLeService.disconnect();
                                    mBluetoothLeService.close();
                                }
                            }, 1000);
                        }
                    }, 1000);

                }

            } else if ("com.talralin.dfbluetooth.le.ACTION_READ_DATA_AVAILABLE".equals(action)) {
                String data = intent.getStringExtra("com.talralin.dfbluetooth.le.EXTRA_DATA");
                Log.d(TAG, "res: " + data);
                dataAvailable(data);
            } else if ("com.talralin.dfbluetooth.le.ACTION_RSSI_UPDATE".equals(action)) {
                // A missing extra defaults to 0, which then enters the buffer like any other
                // reading.
                int rssi = intent.getIntExtra("com.talralin.dfbluetooth.le.EXTRA_DATA", 0);
                Log.d(TAG, "UPDATE RSSI! " + rssi);

                dialog.setMessage("Getting distance.. Please wait 15 seconds..");
                // Writes the sample into the ring slot, then advances the counter.
                rssiArr[(index % SAMPLE_NUMBER)] = rssi;
                index++;
            }
        }
    };

    /**
     * Acts on the first two characters of a device reply. "LA" only logs, "LN" closes the
     * activity, and any other prefix is ignored; a reply shorter than two characters makes
     * substring throw.
     */
    private void dataAvailable(String data) {
        Log.d(TAG, "res: " + data);
        switch (data.substring(0, 2)) {
            case "LA":
                Log.d(TAG, "Login Successful");
                break;
            case "LN":
                Log.d(TAG, "Login Failure");
                finish();
                break;
        }
    }

    /**
     * The five actions match the receiver's branches one for one; an action left out here is never
     * delivered to the receiver.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.talralin.dfbluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.talralin.dfbluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.talralin.dfbluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.talralin.dfbluetooth.le.ACTION_READ_DATA_AVAILABLE");
        intentFilter.addAction("com.talralin.dfbluetooth.le.ACTION_RSSI_UPDATE");
        return intentFilter;
    }

    public void onCheckboxClicked(View view) {

        // Is the view now checked?
        boolean checked = ((CheckBox) view).isChecked();

        // Check which checkbox was clicked
        switch (view.getId()) {
            case R.id.bleProximityCheckBox:

                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // dismiss, unlike the hide calls used elsewhere, releases the dialog's window as the
        // activity goes away.
        unbindService();
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Runs only while the service reference is set: it disconnects the device, clears the
     * reference, unregisters the receiver and unbinds.
     */
    private void unbindService() {
        if (mBluetoothLeService != null) {
            mBluetoothLeService.disconnect();
            mBluetoothLeService = null;
            unregisterReceiver(mGattUpdateReceiver);
            unbindService(mServiceConnection);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Save reads this manager; onStart always runs before the activity receives clicks.
        mSettingsManager = SettingsManager.getInstance(this);
    }

    private boolean onAdvanced = false;

    @Override
    protected void onResume() {
        super.onResume();
        onAdvanced = false;
    }

    @Override
    public void onBackPressed() {
        // Populate return intent, before back finishes the activity and sends the result
        Intent returnIntent = new Intent();
        // Back also returns RESULT_OK with mVehicle. That object includes an average stored during
        // calibration, but not a slider move that was never saved.
        returnIntent.putExtra("set_proximity_data_return", Parcels.wrap(mVehicle));
        setResult(Activity.RESULT_OK, returnIntent);
        super.onBackPressed();
    }



}
