/*
 * Lets the user set a vehicle's Bluetooth LE unlock distance and locking margin, either by hand on
 * two seek bars or by a guided calibration that measures live signal strength. Calibration binds
 * BluetoothLEService, and the GATT broadcasts it sends drive step() through connect, service
 * discovery and an encrypted login. After login, RSSI updates fill a sixteen-sample average that
 * calibrationSM checks, first near the car and then farther away. The chosen values live in
 * unlockRssi and lockRssi until Save writes them to the vehicle database and returns the vehicle,
 * while Back returns it under another key without writing.
 */
package com.talralin.revotrack.views.communicationSetUp.bluetooth;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.talralin.revotrack.R;
import com.talralin.revotrack.data.Vehicle;
import com.talralin.revotrack.manager.SettingsManager;
import com.talralin.revotrack.manager.VehicleDBHelper;
import com.talralin.revotrack.services.BluetoothLEService;
import com.talralin.revotrack.utility.AES;
import com.talralin.revotrack.views.BaseActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import org.parceler.Parcels;

public class BluetoothSetProximity extends BaseActivity {

    private static final String TAG = BluetoothSetProximity.class.getSimpleName();
    /**
     * Offset between an RSSI magnitude and seek bar progress for the current and unlock bars, so
     * progress 0 stands for 30 and progress 45 for 75; the locking bar uses its value directly.
     */
    public static final int INITIAL_RSSI_VALUE = 30;
    private static final int REQUEST_ENABLE_BT = 1;
    public static final int AVERAGING_TIME = 5000;
    private LinearLayout frame;

    /**
     * Stage codes for calibrationSM: each check stage leads, after a delay, to a success or
     * failure stage.
     */
    public class CalibrationState {
        private static final int LOCK_CHECK = 0;
        private static final int UNLOCK_CHECK = 1;
        private static final int UNLOCK_SUCCESS = 2;
        private static final int UNLOCK_FAILED = 3;
        private static final int LOCK_SUCCESS = 4;
        private static final int LOCK_FAILED = 5;
    }

    /**
     * One-letter results appended to debugCode by each check stage, so a full calibration yields a
     * two-letter code such as "AF" (unlock acceptable, lock too far).
     */
    public class ErrorCode {
        private static final String ACCEPTABLE = "A";
        private static final String FAR = "F";
        private static final String NEAR = "N";
    }

    private SeekBar currentRssiSb;
    private SeekBar unlockRssiSb;
    private TextView setPocketTv;
    private SeekBar lockingRssiSb;
    private Button saveBt;
    private Button cancelBt;
    private Switch proximityCb;
    private TextView currentRssiTv;
    private Button calibrateBt;

    /**
     * Rolling average of the latest positive RSSI magnitudes, refreshed on every RSSI broadcast
     * and read by the delayed calibration checks.
     */
    private int currentRssi;
    /**
     * Locking margin, meaning how many RSSI units past the unlock value count as far enough to
     * lock; kept in step with the locking seek bar.
     */
    private Integer lockRssi;
    /**
     * Unlock threshold as a positive RSSI magnitude; the seek bar listener and calibration both
     * overwrite it, and Save persists it.
     */
    private Integer unlockRssi;

    private TextView setRssiTv;

    private BluetoothAdapter mBluetoothAdapter;
    private Vehicle mVehicle;
    private VehicleDBHelper mVehicleDBHelper;
    private String mVehicleId;
    private LineChart mChart;
    private SettingsManager mSettingsManager;

    /**
     * Connection stages passed to step(); only some of them trigger work, and the rest only record
     * the value in the state field.
     */
    public class State {
        private static final int SERVICE_UNSTARTED = 0;
        private static final int SERVICE_STARTING = 1;
        private static final int SERVICE_STARTED = 2;
        private static final int STATE_CONNECTING = 3;
        private static final int STATE_CONNECTED = 4;
        private static final int UNLOGIN = 6;
        private static final int LOGINING = 7;
        private static final int LOGIN_SUCCESS = 8;
        private static final int LOGIN_FAILED = 9;
        private static final int STATE_DISCONNECTED = 10;
        private static final int SERVICE_DISCOVERED = 11;
    }
    private int login = State.UNLOGIN;
    private int state = State.SERVICE_UNSTARTED;
    private boolean isBLEConnected = false;

    private BluetoothLEService mBluetoothLeService;
    /**
     * Once the bound service is up, it is initialized and then connected through
     * step(SERVICE_STARTED); if initialization fails, the screen closes.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName componentName, final IBinder iBinder) {
            Log.d(TAG, "BLE SERVICE STARTED!");
            mBluetoothLeService = ((BluetoothLEService.LocalBinder) iBinder).getService();

            if (!mBluetoothLeService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                Toast.makeText(BluetoothSetProximity.this, "Unable to initialize Bluetooth", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                step(State.SERVICE_STARTED);
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName componentName) {
            Log.d(TAG, "BLE SERVICE STOP!");
            mBluetoothLeService = null;
        }
    };

    private final int SAMPLE = 16;
    /**
     * Ring buffer indexed by count modulo SAMPLE, so each new sample overwrites the oldest one
     * once sixteen have arrived.
     */
    private int[] rssiArr = new int[SAMPLE]; // Last 16 RSSI samples
    /**
     * Number of samples taken, folded back by the receiver so it never grows without bound;
     * getAverage uses it to know how many slots are filled.
     */
    private int count;
    private int rssiTotal = 0;
    private int totalRssi = 0;
    private int rssiValue;

    /**
     * Becomes true only on login success, so the five-second connect timeout treats a device that
     * connects but never logs in as not found.
     */
    private boolean isConnected = false;

    /**
     * Turns service broadcasts into step() transitions, login replies into dataAvailable, and RSSI
     * readings into the average, the seek bar, the label and the chart; only actions in
     * makeGattUpdateIntentFilter reach it.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            Log.d(TAG, "gattupdate: " + action);
            if ("com.talralin.dfbluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                Log.d(TAG, "GATT CONNECTED!");
                isBLEConnected = true;
                step(State.STATE_CONNECTED);
            } else if ("com.talralin.dfbluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.d(TAG, "GATT DISCONNECTED!");
                isBLEConnected = false;
                step(State.STATE_DISCONNECTED);
            } else if ("com.talralin.dfbluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                Log.d(TAG, "SERVICES DISCOVERED!");
                step(State.SERVICE_DISCOVERED);
            } else if ("com.talralin.dfbluetooth.le.ACTION_READ_DATA_AVAILABLE".equals(action)) {
                String receiveData = intent.getStringExtra("com.talralin.dfbluetooth.le.EXTRA_DATA");
                dataAvailable(receiveData);
            } else if ("com.talralin.dfbluetooth.le.ACTION_RSSI_UPDATE".equals(action)) {
                rssiValue = intent.getIntExtra("com.talralin.dfbluetooth.le.EXTRA_DATA", 0);

                // Stored as a positive magnitude, so larger numbers mean a weaker signal and
                // usually a greater distance, which is the sense every threshold here uses.
                rssiValue = Math.abs(rssiValue);

                rssiArr[count % SAMPLE] = rssiValue;
                count++;

                // Folding 160 back to 16 keeps the divisor in getAverage at SAMPLE and keeps the
                // ring position continuous, since 160 % 16 and 16 % 16 are both 0.
                if(count == 10*SAMPLE)
                    count = SAMPLE;
                currentRssi = getAverage();
                // The bar shows the average on the same offset scale as the unlock bar, so an
                // average of 62 appears at progress 32.
                currentRssiSb.setProgress(currentRssi - INITIAL_RSSI_VALUE);
                currentRssiTv.setText("Distance Now : " + currentRssi);
                // The chart plots each raw sample rather than the average, so short spikes remain
                // visible there.
                addEntry(rssiValue);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_set_proximity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Smart Entry Settings");

        frame = findViewById(R.id.frame);
        currentRssiSb = findViewById(R.id.currentRssiSb);
        unlockRssiSb = findViewById(R.id.setRssiSb);
        setPocketTv = findViewById(R.id.setPocketTv);
        lockingRssiSb = findViewById(R.id.setPocketSb);
        saveBt = findViewById(R.id.saveBt);
        cancelBt = findViewById(R.id.cancelBt);
        calibrateBt = findViewById(R.id.calibrateButton);
        proximityCb = findViewById(R.id.switch_proximity);
        currentRssiTv = findViewById(R.id.currentRssiTv);
        setRssiTv = findViewById(R.id.setRssiTv);


        saveBt.setOnClickListener(onClickListener);
        cancelBt.setOnClickListener(onClickListener);
        calibrateBt.setOnLongClickListener(onLongClickListener);
        currentRssiTv.setOnClickListener(onClickListener);
        calibrateBt.setOnClickListener(onClickListener);
        unlockRssiSb.setOnSeekBarChangeListener(onSetRssiSeekBarChangeListener);
        lockingRssiSb.setOnSeekBarChangeListener(onSetPocketSeekBarChangeListener);

        // The manual-adjustment frame stays hidden until the calibrate button is long-pressed.
        frame.setVisibility(View.GONE);
        cancelBt.setVisibility(View.GONE);

        mVehicleDBHelper = VehicleDBHelper.getInstance(this);
        mVehicleId = getIntent().getStringExtra("vehicle_id");
        // The vehicle is looked up by the id passed in the launching intent; every setting below
        // is read from it.
        mVehicle = mVehicleDBHelper.getVehicleDetails(mVehicleId);

        // A missing or zero stored value falls back to an unlock threshold of 75, the same value
        // calibration uses when the unlock check fails.
        if (mVehicle.getBleRSSI() == null || mVehicle.getBleRSSI() == 0) {
            unlockRssi = 75;
        } else {
            unlockRssi = mVehicle.getBleRSSI();
        }

        // A missing or zero stored margin falls back to 10, the same default the lock check uses
        // on failure.
        if (mVehicle.getBleMargin() == null || mVehicle.getBleMargin() == 0) {
            lockRssi = 10;
        } else {
            lockRssi = mVehicle.getBleMargin();
        }
        // The current RSSI bar only displays values and ignores touches
        currentRssiSb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The seek bar listeners are already attached, so these programmatic changes also fire
        // onProgressChanged, which fills both labels and writes the same values back into the
        // fields.
        lockingRssiSb.setProgress(lockRssi);
        unlockRssiSb.setProgress(unlockRssi - INITIAL_RSSI_VALUE);
        // The switch is set before its listener is attached, so the initial state does not go
        // through the listener.
        proximityCb.setChecked(mVehicle.isBleProximity());


        // Toggling changes only the in-memory vehicle; it is returned to the caller by Save or
        // Back and is not written to the database here.
        proximityCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mVehicle.setBleProximity(true);
                } else {
                    mVehicle.setBleProximity(false);
                }
            }
        });
        mChart = findViewById(R.id.chart1);
        mChart.setVisibility(View.GONE);
        // The chart starts empty and hidden; tapping the current-distance label shows it.
        initChart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetched here rather than in onCreate; Save and finishActivity depend on it, and both can
        // only run after onStart.
        mSettingsManager = SettingsManager.getInstance(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress dialog is dismissed so no window outlives the activity, and unbindService
        // disconnects and releases the service and receiver if calibration left them bound.
        dismissProgressDialog();
        unbindService();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The back path returns the vehicle under a different key from Save. The proximity switch
        // changes only mVehicle in memory, and this result is how that change reaches the caller.
        // It is set before back finishes the activity, which sends the result.
        intent.putExtra("set_proximity_advanced_data_return", Parcels.wrap(mVehicle));
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v.getId() == R.id.calibrateButton) {
                // A long press reveals the frame that onCreate hid; the ordinary click on the same
                // button starts calibration instead.
                frame.setVisibility(View.VISIBLE);
            }
            return true;
        }
    };

    /**
     * Starts the calibration connection: it checks BLE support and the adapter, asks to turn
     * Bluetooth on if needed, then binds the service and registers the broadcast receiver. It
     * finishes the activity when BLE or an adapter is missing.
     */
    private void enableBluetooth() {
        // Use this check to determine whether BLE is supported on the device. Then you can
        // selectively disable BLE-related features.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Ensures Bluetooth is enabled on the device.  If Bluetooth is not currently enabled,
        // fire an intent to display a dialog asking the user to grant permission to enable it.
        if (!mBluetoothAdapter.isEnabled()) {
            if (!mBluetoothAdapter.isEnabled()) {
                // The enable request runs as a separate activity and does not wait; binding
                // continues below, and onActivityResult closes this screen if the user refuses.
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }

        // BIND_AUTO_CREATE starts the service if needed; the rest of the flow begins in
        // onServiceConnected.
        bindService(new Intent(this, BluetoothLEService.class), mServiceConnection, BIND_AUTO_CREATE);
        // Not exported, so the receiver accepts only broadcasts sent from within this app.
        ContextCompat.registerReceiver(this, mGattUpdateReceiver, makeGattUpdateIntentFilter(),
                ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    /**
     * Covers the five actions the receiver handles; an action missing here would never reach
     * onReceive.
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

    /**
     * The null check makes repeated calls harmless: disconnecting, unregistering and unbinding
     * happen once, and the field is cleared first so a second call skips them.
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "get on activity request code = "+requestCode);
        // User chose not to enable Bluetooth.
        if (resultCode == RESULT_CANCELED && requestCode == REQUEST_ENABLE_BT) {
            // Refusing to turn Bluetooth on closes the screen without setting a result.
            finish();
        }

    }

    /**
     * Interprets a login reply from the device: a reply starting with "LN" is a failure, and a
     * 32-character string accepted by AES.isKey is a success. Any other reply is logged and
     * ignored, and the state does not change.
     */
    private void dataAvailable(String res) {
        Log.d(TAG, "res received");
        if (res.substring(0, 2).equals("LN")) {
            Log.i(TAG, "Login Failed");
            step(State.LOGIN_FAILED);
        } else {
            Log.d(TAG,"isKey: "+AES.isKey(res)+" "+res.length());
            if (AES.isKey(res) && res.length() == 32) {
                step(State.LOGIN_SUCCESS);
            }
        }
    }

    private ProgressDialog calibrationDialog;

    /**
     * Replaces calibrationDialog with a new non-cancelable spinner, so only the latest dialog can
     * be dismissed through the field.
     */
    private void progressDialog(String message){
        calibrationDialog = new ProgressDialog(this);
        calibrationDialog.setMessage(message);
        calibrationDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        calibrationDialog.setCancelable(false);
        calibrationDialog.setIndeterminate(true);
        calibrationDialog.show();
    }

    /**
     * Safe to call when no dialog was ever created or it is already closed.
     */
    private void dismissProgressDialog() {
        if (calibrationDialog != null) {
            if (calibrationDialog.isShowing()) {
                calibrationDialog.dismiss();
            }
        }
    }

    /**
     * Records the connection stage and performs the action for it; broadcasts and
     * onServiceConnected call it. The order it relies on is service started, then connected, then
     * services discovered, then a login reply.
     */
    private void step(int state) {
        this.state = state;
        switch (state) {
            case State.SERVICE_UNSTARTED:
                break;
            case State.SERVICE_STARTING:
                break;
            case State.SERVICE_STARTED:
                // Connects to the MAC address stored with the vehicle; a false return is only
                // logged, and the timeout below handles the case where nothing follows.
                if (!mBluetoothLeService.connect(mVehicle.getBleMacAddress())) {
                    Log.wtf(TAG, "Unable to connect");
                }
                // This dialog is reused later: STATE_CONNECTED and UNLOCK_CHECK change its message
                // instead of creating a new one.
                progressDialog("Trying to connect.");
                Handler handler = new Handler();
                // After five seconds without a successful login, the attempt is torn down and the
                // user is offered a retry that runs enableBluetooth again.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A screen closed meanwhile has no window for the alert.
                        if (!isConnected && !isFinishing() && !isDestroyed()) {
                            // Releases the service before asking, so answering Yes starts a fresh
                            // bind and receiver registration.
                            unbindService();
                            dismissProgressDialog();
                            AlertDialog.Builder builder = new AlertDialog.Builder(BluetoothSetProximity.this, R.style.AODBlackAlertDialogStyle);
                            builder.setTitle(R.string.unable_to_find_device);
                            builder.setMessage(R.string.disable_smart_entry);
                            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    enableBluetooth();
                                }
                            });
                            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            });
                            builder.show();
                        }
                    }
                }, 5000);

                break;
            case State.STATE_CONNECTING:
                break;
            case State.STATE_CONNECTED:
                // Uses the dialog created in SERVICE_STARTED, which comes before any GATT
                // connected broadcast.
                calibrationDialog.setMessage("Connected");
                break;
            case State.STATE_DISCONNECTED:
                isConnected = false;
                Toast.makeText(BluetoothSetProximity.this, "Disconnected", Toast.LENGTH_SHORT).show();
                // Any disconnect closes the screen without a result, and unsaved values are lost.
                finishActivity();
                break;
            case State.SERVICE_DISCOVERED:
                // Notifications are enabled before the login command is sent so that the device's
                // reply arrives as ACTION_READ_DATA_AVAILABLE.
                mBluetoothLeService.enableNotification();
                mBluetoothLeService.sendEncrypted("FLG" + mVehicle.getBlePassword() + mVehicle.getBlePassword());
                break;
            case State.LOGINING:
                break;
            case State.LOGIN_SUCCESS:
                // Setting isConnected here cancels the effect of the pending connect timeout, and
                // the RSSI stream that feeds the average starts before the first check.
                isConnected = true;
                login = State.LOGIN_SUCCESS;
                mBluetoothLeService.startGetRssi();
                // The first check runs while the user should still be standing near the car, as
                // asked by the calibrate dialog.
                calibrationSM(CalibrationState.UNLOCK_CHECK);
                break;
            case State.LOGIN_FAILED:
                // Only a toast is shown; the connection stays open, and the connect timeout still
                // fires because isConnected is false.
                login = State.LOGIN_FAILED;
                Toast.makeText(this, "Login Failed", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Two-stage calibration: each check waits five seconds for the RSSI average to settle, then
     * picks a success or failure stage. Each of those shows a dialog, and the unlock stage's OK
     * button starts the lock check. Both lock outcomes release the service and clear debugCode.
     */
    private void calibrationSM(int state) {

        // Every stage, including those re-entered from dialog buttons, stops here with an alert if
        // the GATT link has dropped.
        if (!isBLEConnected) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BluetoothSetProximity.this, R.style.AODBlackAlertDialogStyle);
            builder.setTitle("BLE Disconnected. Please try again.");
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            dismissProgressDialog();
            builder.show();
            return;
        }
        switch (state) {
            case CalibrationState.LOCK_CHECK:
                progressDialog("Checking...");
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // The margin is measured relative to the unlock value just set. For
                        // example, unlockRssi 60 and currentRssi 72 give 12, which is accepted, so
                        // lockRssi becomes 12.
                        int lockRssiTemp = currentRssi - unlockRssi;
                        if (lockRssiTemp >= 8 && lockRssiTemp <=16) {
                            debugCode += ErrorCode.ACCEPTABLE;
                            lockRssi = lockRssiTemp;
                            calibrationSM(CalibrationState.LOCK_SUCCESS);
                        } else {
                            // With unlockRssi 60, an average of 80 gives 20, which is over 16 and
                            // counts as far; an average of 65 gives 5, which counts as near.
                            // Either way the margin falls back to 10.
                            if (lockRssiTemp > 16) {
                                debugCode += ErrorCode.FAR;
                            } else {
                                debugCode += ErrorCode.NEAR;
                            }
                            lockRssi = 10;
                            calibrationSM(CalibrationState.LOCK_FAILED);
                        }
                        // Moving the bar also fires its listener, which refreshes the locking
                        // label with the new margin.
                        lockingRssiSb.setProgress(lockRssi);
                    }
                }, 5000);
                break;
            case CalibrationState.UNLOCK_CHECK:
                // Reuses the connect dialog still showing from SERVICE_STARTED, with its message
                // changed.
                calibrationDialog.setMessage("Checking...");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // An accepted average of 50 to 75 becomes the unlock threshold directly;
                        // for example, 62 sets unlockRssi to 62 and moves the bar to progress 32.
                        if (currentRssi >= 50 && currentRssi <= 75) {
                            debugCode += ErrorCode.ACCEPTABLE;
                            unlockRssi = currentRssi;
                            calibrationSM(CalibrationState.UNLOCK_SUCCESS);
                        } else {
                            // Only 76 and above count as far, so any failing average below 50 is
                            // reported as near.
                            if (currentRssi >= 76) {
                                debugCode += ErrorCode.FAR;
                            } else {
                                debugCode += ErrorCode.NEAR;
                            }
                            // The failure default is the same 75 used when the vehicle has no
                            // stored value.
                            unlockRssi = 75;
                            calibrationSM(CalibrationState.UNLOCK_FAILED);
                        }
                        unlockRssiSb.setProgress(unlockRssi-INITIAL_RSSI_VALUE);
                    }
                }, 5000);
                break;
            case CalibrationState.UNLOCK_SUCCESS:
                // Success asks the user to move farther away; the lock check starts only when they
                // press OK.
                AlertDialog.Builder builder = new AlertDialog.Builder(BluetoothSetProximity.this, R.style.AODBlackAlertDialogStyle);
                builder.setTitle("Please stand 6 to 8 metres from car..");
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        calibrationSM(CalibrationState.LOCK_CHECK);
                    }
                });
                builder.show();
                break;
            case CalibrationState.UNLOCK_FAILED:
                // An unlock failure still continues to the lock check after OK, with 75 as the
                // unlock value the margin is measured against.
                dismissProgressDialog();
                AlertDialog.Builder unlockFailedBuilder = new AlertDialog.Builder(BluetoothSetProximity.this, R.style.AODBlackAlertDialogStyle);
                unlockFailedBuilder.setTitle("Inconsistency may occur during unlock. Code : " + debugCode);
                unlockFailedBuilder.setCancelable(false);

                unlockFailedBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        calibrationSM(CalibrationState.LOCK_CHECK);
                    }
                });
                unlockFailedBuilder.show();
                break;
            case CalibrationState.LOCK_SUCCESS:
                dismissProgressDialog();
                // Calibration is over, so the connection is released; the measured values stay
                // unsaved until Save is pressed.
                unbindService();
                AlertDialog.Builder lockSuccessBuilder = new AlertDialog.Builder(BluetoothSetProximity.this, R.style.AODBlackAlertDialogStyle);
                lockSuccessBuilder.setTitle("Checking success. Smart entry optimum settings.");
                lockSuccessBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();

                // Cleared so the next calibration starts a fresh two-letter code.
                debugCode = "";
                break;
            case CalibrationState.LOCK_FAILED:
                dismissProgressDialog();
                unbindService();
                // The code shows both stage results, for example "AN" for an accepted unlock
                // followed by a margin under 8.
                showStringDialog("Inconsistency may occur during lock." +
                        "Please check bluetooth device placement. Code : " + debugCode);
                debugCode = "";
                break;
        }
    }

    /**
     * Shows a non-cancelable message whose OK button only closes it.
     */
    private void showStringDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(BluetoothSetProximity.this, R.style.AODBlackAlertDialogStyle);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.show();
    }



    /**
     * Collects one ErrorCode letter per calibration check; it is shown in failure dialogs and
     * cleared after the lock stage.
     */
    String debugCode = "";

    /**
     * Save path: returns the vehicle under the save key and closes the screen.
     */
    private void finishActivitySendResult(Vehicle aVehicle){
        Intent intent = new Intent();
        intent.putExtra("set_proximity_data_return", Parcels.wrap(aVehicle));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Closes without a result, after marking the app status in the settings manager.
     */
    private void finishActivity() {
        mSettingsManager.setAppStatus(true);
        finish();
    }





    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // The distance prompt comes first; Bluetooth and the connection start only when
                // the user confirms.
                case (R.id.calibrateButton):
                    AlertDialog.Builder builder = new AlertDialog.Builder(BluetoothSetProximity.this, R.style.AODBlackAlertDialogStyle);
                    builder.setCancelable(false);
                    builder.setTitle("Please stand 2 to 3 metres from car..");
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            enableBluetooth();
                        }
                    });
                    builder.show();
                    break;
                case R.id.saveBt:
                    // Both values go onto the returned vehicle and into their database columns, so
                    // the caller and the stored record get the same numbers.
                    mSettingsManager.setAppStatus(true);
                    mVehicle.setBleRSSI(unlockRssi);
                    mVehicle.setBleMargin(lockRssi);
                    mVehicleDBHelper.updateSingleColumn(mVehicleId, "bleRSSI", unlockRssi);
                    mVehicleDBHelper.updateSingleColumn(mVehicleId, "blePocketRSSI", lockRssi);

                    finishActivitySendResult(mVehicle);
                    break;
                case R.id.cancelBt:
                    // The cancel button is hidden in onCreate, so this path runs only if it is
                    // made visible.
                    finishActivity();
                    break;
                case R.id.currentRssiTv:
                    // Toggles the raw-sample chart under the current-distance label.
                    if(mChart.getVisibility() == View.VISIBLE)
                        mChart.setVisibility(View.GONE);
                    else
                        mChart.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    private int getAverage() {
        int total = 0;
        for (int i = 0; i < rssiArr.length; i++) {
            total = total + rssiArr[i];
        }
        // Empty slots are still zero until sixteen samples arrive, so dividing by count gives a
        // true mean early on. For example, count 3 with samples 60, 62 and 64 gives 186 / 3 = 62.
        // The receiver increments count before calling this, so the divisor is never zero.
        return (total / (count >= SAMPLE ? SAMPLE : count));
    }

    /**
     * Starts the chart with an empty LineData so addEntry always finds data and creates its single
     * data set on the first sample.
     */
    private void initChart() {

        // enable touch gestures
        mChart.setTouchEnabled(true);

        mChart.setDescription("RSSI");

        // enable scaling and dragging
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);

        mChart.setDrawGridBackground(false);

        mChart.setBackgroundColor(Color.LTGRAY);

        // add an empty data object
        LineData data = new LineData();
        data.setValueTextColor(Color.WHITE);

        // add empty data
        mChart.setData(data);

        // get the legend (only possible after setting data)
        Legend l = mChart.getLegend();

        // modify the legend ...
        l.setForm(Legend.LegendForm.LINE);
        l.setTextColor(Color.WHITE);

        XAxis xl = mChart.getXAxis();
        xl.setTextColor(Color.WHITE);
        xl.setDrawGridLines(false);
        xl.setAvoidFirstLastClipping(true);
        xl.setEnabled(true);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setDrawGridLines(true);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);
    }

    private void addEntry(int value) {

        // The window shows at most 120 samples; older points scroll off but stay in the data set.
        float range = 120f;

        LineData data = mChart.getData();

        if (data != null) {

            ILineDataSet set = data.getDataSetByIndex(0);

            if (set == null) {
                set = createSet();
                data.addDataSet(set);
            }

            // The x value is the set's entry count before adding, so samples land at x = 0, 1, 2
            // and so on with no gaps.
            data.addEntry(new Entry(set.getEntryCount(), value), 0);
            data.notifyDataChanged();

            // let the chart know it's data has changed
            mChart.notifyDataSetChanged();

            // limit the number of visible entries
            mChart.setVisibleXRangeMaximum(range);

            // move to the latest entry
            mChart.moveViewToX(data.getEntryCount());

        }
    }

    /**
     * Line style for the single RSSI series; point labels are turned off because samples arrive
     * continuously.
     */
    private LineDataSet createSet() {

        LineDataSet set = new LineDataSet(null, "RSSI Data");
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setColor(ColorTemplate.getHoloBlue());
        set.setCircleColor(Color.WHITE);
        set.setLineWidth(2f);
        set.setCircleRadius(4f);
        set.setFillAlpha(65);
        set.setFillColor(ColorTemplate.getHoloBlue());
        set.setHighLightColor(Color.rgb(244, 117, 117));
        set.setValueTextColor(Color.WHITE);
        set.setValueTextSize(9f);
        set.setDrawValues(false);
        return set;
    }

    SeekBar.OnSeekBarChangeListener onSetRssiSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Converts bar progress back to an RSSI magnitude, so progress 45 means an unlock
            // threshold of 75.
            progress += INITIAL_RSSI_VALUE;
            unlockRssi = progress;
            setRssiTv.setText("Unlock Distance : " + progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    SeekBar.OnSeekBarChangeListener onSetPocketSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The locking bar has no offset: its progress is the margin itself.
            lockRssi = progress;
            setPocketTv.setText("Locking Margin : " + progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
}
