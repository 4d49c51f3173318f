/*
 * Hosts the three-page vehicle screen (map, remote, status) and sends vehicle commands from the
 * remote page, a paired watch, the home-screen widget and EventBus over one of three links.
 * Bluetooth LE is used when the BLE service is connected. The server, through GPRSService, is used
 * when mobile data and a server login are available and the vehicle reports online. Otherwise an
 * SMS is prefilled in the messaging app. Status comes from BLE replies, push messages and a server
 * details call, and reaches the fragments directly or as EventBus events. The selected vehicle
 * (mVehicle, mVehicleId) is shared by most handlers, so onCarPicked, onResume and the BLE service
 * connection reload it from the database before connecting. RSSI samples pass through hysteresis
 * counters that decide in or out of proximity, and a matching command is sent about once per
 * second unless the user has just locked or unlocked by hand.
 */
package com.talralin.revotrack.views;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.ToxicBakery.viewpager.transforms.DefaultTransformer;
import com.talralin.revotrack.CustomViewPager;
import com.talralin.revotrack.R;
import com.talralin.revotrack.adapter.SectionsPagerAdapter;
import com.talralin.revotrack.data.LocationEvent;
import com.talralin.revotrack.data.SMSDisplayEvent;
import com.talralin.revotrack.data.SingleMessageEvent;
import com.talralin.revotrack.data.StatusEvent;
import com.talralin.revotrack.data.Vehicle;
import com.talralin.revotrack.data.VehicleDataEvent;
import com.talralin.revotrack.manager.SettingsManager;
import com.talralin.revotrack.manager.VehicleDBHelper;
import com.talralin.revotrack.rest.NetworkUtil;
import com.talralin.revotrack.rest.model.GCMVehicleStatus;
import com.talralin.revotrack.rest.model.VehicleDetailsResponse;
import com.talralin.revotrack.services.BluetoothLEService;
import com.talralin.revotrack.services.GCMRegistrationIntentService;
import com.talralin.revotrack.services.GPRSService;
import com.talralin.revotrack.services.SMSService;
import com.talralin.revotrack.utility.DateUtil;
import com.talralin.revotrack.utility.DialogFactory;
import com.talralin.revotrack.utility.NotificationUtility;
import com.talralin.revotrack.utility.Util;
import com.talralin.revotrack.views.customView.CommandListDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The {@link MainActivity} contains 3 fragments - {@link MapFragment}, {@link RemoteFragment},
 * {@link StatusFragment} which can be switched using {@link androidx.viewpager.widget.ViewPager}.
 */

public class MainActivity extends BaseActivity implements RemoteFragment.onCarItemSelectedListener,
        MessageApi.MessageListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        CapabilityApi.CapabilityListener,
        DataApi.DataListener {

    /**
     * Button states; within this class only the field speakBtnState holds one, starting at READY.
     */
    enum SpeakBtnState {
        READY,
        LISTENING,
        WAITING_FOR_RESPONSE,
        RELAYING_RESPONSE
    }

    private static final String TAG = "MainActivity";
    public static final String GCM_REGISTRATION_PROCESS = "registration";
    public static final String MESSAGE_RECEIVED = "message_received";
    /**
     * Index of the last selected page (0 map, 1 remote, 2 status); onPageScrolled reads it to end
     * a press on the remote page's start-engine view.
     */
    private int prevPage;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private CustomViewPager mViewPager;
    /**
     * Starts as an empty Vehicle so null checks pass before any car is picked; onCarPicked sets it
     * to null when the selection is cleared and to the database row otherwise.
     */
    private Vehicle mVehicle = new Vehicle();
    /**
     * Results of checkProximity; DECIDING is returned only when no vehicle is selected, otherwise
     * the result is IN or OUT, since lastState starts at OUT.
     */
    private int PROXIMITY_STATE_OUT = 1;
    private int PROXIMITY_STATE_IN = 2;
    private int PROXIMITY_STATE_DECIDING = 3;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private SettingsManager mSettingsManager;
    private GCMVehicleStatus mGCMVehicleStatus;
    private NotificationUtility mNotificationUtility;
    private String mVehicleId;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLEService mBluetoothLeService;

    /**
     * Set by the service connection callbacks; onDestroy unbinds a service only while its flag is
     * true.
     */
    boolean mSMSBound = false;
    boolean mGPRSBound = false;

    private SMSService mSMSService;
    private GPRSService mGPRSService;
    private VehicleDBHelper mVehicleDBHelper;
    private VehicleDetailsResponse mVehicleDetails;
    private RemoteFragment mRemoteFragment;
    private StatusFragment mStatusFragment;
    private MapFragment mMapFragment;
    /**
     * True from a STOP_SCAN event until the next onResume; while set, the GATT receiver ignores
     * every event.
     */
    private boolean onSettingsMode = false;
    /**
     * Online state reported by the server, set by push messages and the details call and cleared
     * on each car pick. It picks the internet icon and decides whether a GPRS link is downgraded
     * to SMS.
     */
    boolean mVehicleOnline = false;
    /**
     * Set when the user locks or unlocks; while true, RSSI-driven proximity commands are not
     * written. It is cleared on GATT connect or disconnect, on a new car pick, and whenever the
     * proximity state is OUT.
     */
    boolean mDidManualControl = false;

    private static final int REQUEST_ENABLE_BT = 1;
    private static final int REQUEST_BLUETOOTH_PERMISSIONS = 1;

    /**
     * Link kinds returned by getConnectivity, listed in the order it prefers them.
     */
    private static final int CONN_BLUE = 1;
    private static final int CONN_GPRS = 2;
    private static final int CONN_SMS = 3;

    /**
     * Wear client built in initWear, connected in onStart and disconnected in onDestroy.
     */
    private GoogleApiClient mGoogleApiClient;
    private static final int REQUEST_RESOLVE_ERROR = 1000;
    /**
     * True while a Play services resolution activity is open, so onStart and onConnectionFailed
     * start no second connect or resolution; onActivityResult clears it.
     */
    private boolean mResolvingError = false;

    /**
     * Paths a watch sends; onMessageReceived maps each one to the command string the remote page
     * uses.
     */
    private static final String UNLOCK_PATH = "/unlock";
    private static final String LOCATION_NOW_PATH = "/location";
    private static final String LOCK_PATH = "/lock";
    private static final String START_ENGINE_PATH = "/startengine";
    private static final String TRUNK_PATH = "/trunk";
    private SpeakBtnState speakBtnState = SpeakBtnState.READY;

    /**
     * The {@link ViewPager.OnPageChangeListener} object is a listener that created when
     * user switch the tab adapter. Can be called when {@link MapFragment} to be visible
     * or {@link StatusFragment} to be visible. Here the action will be done.
     */

    ViewPager.OnPageChangeListener viewpagerListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // A fragment object created so that it will not cause null pointer exception when
            // the fragment are null and at the same time objects will be getting referenced
            // to make sure it will not create unnecessary objects.

            if (mRemoteFragment == null || mStatusFragment == null) {
                // Refetched on every scroll while the remote or status fragment is still null; the
                // map fragment is refreshed alongside but does not trigger the fetch, so callers
                // null-check all three.
                mRemoteFragment = ((SectionsPagerAdapter) mViewPager.getAdapter()).getRemoteFragment();
                mStatusFragment = ((SectionsPagerAdapter) mViewPager.getAdapter()).getStatusFragment();
                mMapFragment = ((SectionsPagerAdapter) mViewPager.getAdapter()).getMapFragment();
            }

            // Any scroll while the remote page was last selected sends the start-engine view a
            // pointer-up, so a press on that control ends when the pager moves.
            if (prevPage == 1 && mRemoteFragment != null) {
                mRemoteFragment.getStartEngineView().pointerUp();
            }
        }

        @Override
        // This method will be called when tab swipe from current page to another page.
        // Method will check and do an action based on the current position.

        public void onPageSelected(final int position) {
            Log.d(TAG, "onPageSelected " + position);

            try {

                if (mVehicle != null) {
                    // Each page change re-posts the selected vehicle's server id and plate,
                    // keeping EventBus listeners on the same vehicle.
                    EventBus.getDefault().post(new VehicleDataEvent(
                            mVehicle.getServerVehicleId(),
                            mVehicle.getNumberPlate()));
                }

                // updating map every change page to refresh the layout
                if (position == 0) {
                    // Page 0 resumes live map updates, reloads the last location and hides the
                    // route panel; mMapFragment is not null-checked here, so if it hasn't been
                    // fetched yet the call throws and the catch below logs it.
                    mMapFragment.setKeepUpdate(true);
                    mMapFragment.initLastLocation();
                    mMapFragment.hideRouteLayout();
                }

                if (position == 1) {
                    if (mMapFragment != null) {
                        mMapFragment.clearMarkers();
                    }
                }

                prevPage = position;

                // Without a bound BLE service the status polling is left as it is.
                if (mBluetoothLeService == null) return;

                // Status polling runs only while page 2 is shown and BLE is connected; any other
                // page, or a disconnected link, stops it.
                if (position == 2 && mBluetoothLeService.isConnected()) {
                    getBLEStatusUpdate();
                } else {
                    stopStatusUpdate();
                }


            } catch (Exception e) {
                Log.d(TAG, "Exception OnPageScrolled :" + e);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * ServiceConnection for SMS
     */
    private ServiceConnection mSMSConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "SMS SERVICE STARTED!");
            SMSService.LocalBinder binder = (SMSService.LocalBinder) service;
            // The service instance is kept for direct calls, and the flag tells onDestroy an
            // unbind is due.
            mSMSService = binder.getService();
            mSMSBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "SMS SERVICE DISCONNECTED!");
            // Only the flag is cleared; mSMSService keeps its last reference.
            mSMSBound = false;
        }
    };

    /**
     * ServiceConnection for GPRS
     */
    private ServiceConnection mGPRSConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "GRPS SERVICE STARTED!");
            GPRSService.LocalBinder binder = (GPRSService.LocalBinder) service;
            // GPRS commands and dialogs call mGPRSService directly, so they rely on this callback
            // having run.
            mGPRSService = binder.getService();
            mGPRSBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "GRPS SERVICE DISCONNECTED!");
            mGPRSBound = false;
        }
    };

    /**
     * A LocalBroadcast receiver to receive broadcasts from {@link com.google.android.gms.gcm.GcmListenerService}
     * Created to receive a simple message send from development console,
     * and when it receiving a push notification message from server.
     */
    private BroadcastReceiver mGCMBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registration results are only logged; status messages are parsed and applied.
            if (intent.getAction().equals(GCM_REGISTRATION_PROCESS)) {
                String result = intent.getStringExtra("result");
                String message = intent.getStringExtra("message");
                Log.d(TAG, "onReceive: " + result + "-" + message);
            } else if (intent.getAction().equals(MESSAGE_RECEIVED)) {
                String message = intent.getStringExtra("message");
                Gson gson = new Gson();
                try {
                    // The payload is JSON for GCMVehicleStatus and is applied only when its
                    // vehicle id equals the selected vehicle's server id, so pushes for other
                    // vehicles are parsed and dropped. Bad JSON or a missing id lands in the catch
                    // and is reported to crash reporting.
                    mGCMVehicleStatus = gson.fromJson(message, GCMVehicleStatus.class);
                    if (mVehicle != null && mGCMVehicleStatus.getVehicleId().equals(mVehicle.getServerVehicleId())) {
                        mVehicleOnline = mGCMVehicleStatus.getOnline();
                        updateSignalIndication();
                        updateStatusFragment(mGCMVehicleStatus);
                        updateMapFragment(mGCMVehicleStatus);
                    }
                } catch (Exception e) {
                    FirebaseCrash.report(new Exception("mGCMBroadcastReceiver Ex:" + e));
                    Log.e(TAG, "GCM Broadcast Exception : " + e);
                }
            }
        }
    };

    /**
     * To listen to for any changes performed related to bluetooth,
     * DISCONNECT BLE whenever bluetooth is off.
     */
    private final BroadcastReceiver mBluetoothAdapterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // ERROR is the fallback when the extra is missing; it matches no case, so nothing
                // happens.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Log.i(TAG, "Bluetooth off");
                        // A non-null service marks the GATT receiver as registered and the service
                        // as bound, so both are undone here; clearing the field makes onDestroy
                        // skip a second unregister and unbind.
                        if (mBluetoothLeService != null) {
                            mBluetoothLeService.disconnect();
                            mBluetoothLeService = null;
                            unregisterReceiver(mGattUpdateReceiver);
                            unbindService(mBluetoothConnection);
                        }
                        // With BLE gone the signal image falls back to the online or offline
                        // indication.
                        updateSignalIndication();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.i(TAG, "Bluetooth on");
                        // Turning the adapter on, including after the enable request from
                        // enableBluetooth, binds the service and registers the GATT receiver; the
                        // service connection then connects to the selected vehicle.
                        startBluetoothLeServiceAndReceiver();
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;
                }
            }
        }
    };

    long dtMili = System.currentTimeMillis();
    /**
     * Time of the last proximity command; a new one is written after more than 1000 ms or on a
     * state change.
     */
    long pingMilli = System.currentTimeMillis();
    /**
     * Recomputed on every RSSI update and read only right after.
     */
    boolean sendPing = true;
    /**
     * A Receiver to listen for any BLE intent, DISCOVER,CONNECTED,DISCONNECT,etc.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Events are ignored in settings mode and when no vehicle is selected, since the login
            // and proximity steps below read the vehicle's BLE data.
            if (onSettingsMode) return;
            if (mVehicle == null) return;

            if ("com.talralin.dfbluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                Log.d(TAG, "GATT CONNECTED!");
                // Connect and disconnect both clear the manual hold so proximity commands can
                // resume on the new link.
                mDidManualControl = false;
            } else if ("com.talralin.dfbluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.d(TAG, "GATT DISCONNECTED!");
                mDidManualControl = false;
                try {
                    // Reset RSSI Indication
                    updateRssiState(999);
                    updateSignalIndication();

                    // DISCONNECTED ACTIONS
                    mBluetoothLeService.stopGetRssi();

                    mStatusFragment.reset();
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e);
                }

            } else if ("com.talralin.dfbluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                Log.i(TAG, "SERVICES DISCOVERED!");

                // Enable Notification
                mBluetoothLeService.enableNotification();

                // Login to BLE
                Log.i(TAG, "LOGIN:SEND FLG");
                mBluetoothLeService.sendEncrypted("FLG" + mVehicle.getBlePassword() + mVehicle.getBlePassword());

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "LOGIN:SEND GET COUNTER");
                        mBluetoothLeService.send("M");
                    }
                }, 50);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "LOGIN:GET RSSI");
                        mBluetoothLeService.startGetRssi();
                    }
                }, 200);

            } else if ("com.talralin.dfbluetooth.le.ACTION_READ_DATA_AVAILABLE".equals(action)) {
                Log.i(TAG, "READ DATA AVAILABLE!");

                // The reply text is parsed by readDataAvailable, which updates the status page.
                final String data = intent.getStringExtra("com.talralin.dfbluetooth.le.EXTRA_DATA");
                readDataAvailable(data);

            } else if ("com.talralin.dfbluetooth.le.ACTION_CHANGE_DATA_AVAILABLE".equals(action)) {
                Log.i(TAG, "CHANGE DATA AVAILABLE!");
            } else if ("com.talralin.dfbluetooth.le.ACTION_WRITE_DATA_AVAILABLE".equals(action)) {
                Log.i(TAG, "WRITE DATA AVAILABLE!");
            } else if ("com.talralin.dfbluetooth.le.ACTION_RSSI_UPDATE".equals(action)) {
                // BLE RSSI arrives as negative dBm, and its absolute value is used below, so
                // larger numbers mean a weaker signal; for example -72 becomes 72. A missing extra
                // gives 0.
                final int rssiValue = intent.getIntExtra("com.talralin.dfbluetooth.le.EXTRA_DATA", 0);

                final int absRssiValue = Math.abs(rssiValue);

                // The signal image follows every vehicle; the proximity logic below runs only for
                // vehicles with BLE proximity enabled, and the early return ends the handler for
                // the others.
                updateRssiState(absRssiValue);

                try {

                    if (!mVehicle.isBleProximity()) return;

                    // checkProximity returns the debounced state; an OUT state also clears the
                    // manual hold so automatic commands resume.
                    int state = checkProximity(absRssiValue);
                    if (state == PROXIMITY_STATE_OUT)
                        mDidManualControl = false;
                    Log.d(TAG, "Prox transition : " + isProxTransition + " -- " + (System.currentTimeMillis() - pingMilli > 1000));

                    // A ping goes out when more than a second has passed or a fresh IN/OUT
                    // transition exists, and the transition flag is consumed either way. With
                    // samples 300 ms apart in a steady state, pings go out at 0, 1200 and 2400 ms.
                    if ((System.currentTimeMillis() - pingMilli > 1000) || isProxTransition == true) {
                        sendPing = true;
                        isProxTransition = false;
                    } else {
                        sendPing = false;
                    }

                    // Under the manual hold, proximity is still tracked and timestamps are left
                    // alone, but nothing is written.
                    if (!mDidManualControl) {
                        if (sendPing) {
                            pingMilli = System.currentTimeMillis();
                            if (state == PROXIMITY_STATE_OUT) {
                                Log.d(TAG, "Send out of proximity.");
                                mBluetoothLeService.sendEncrypted("CP0");
                            } else if (state == PROXIMITY_STATE_IN) {
                                Log.d(TAG, "Send in of proximity.");
                                mBluetoothLeService.sendEncrypted("CP1");
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, "rssiUpdate Ex: " + e);
                }
            }
        }
    };

    /**
     * Filter for the GATT receiver, registered non-exported in startBluetoothLeServiceAndReceiver.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction("com.talralin.dfbluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.talralin.dfbluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.talralin.dfbluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.talralin.dfbluetooth.le.ACTION_READ_DATA_AVAILABLE");
        intentFilter.addAction("com.talralin.dfbluetooth.le.ACTION_WRITE_DATA_AVAILABLE");
        intentFilter.addAction("com.talralin.dfbluetooth.le.ACTION_RSSI_UPDATE");
        return intentFilter;
    }

    final boolean UPDATE_STATUS_ALL = true;
    int statusCommandStep = 0;

    /**
     * The current polling runnable; stopStatusUpdate removes only this instance from the handler.
     */
    Runnable statusUpdater;
    /**
     * Created on the activity's main thread, so the posted login steps and status polls run there.
     */
    final Handler handler = new Handler();

    /**
     * Latest door and trunk flags from BLE replies; readDataAvailable combines them into the car
     * image.
     */
    private boolean isDoorOpen = false;
    private boolean isTrunkOpen = false;

    // Polls the BLE device for the full status every second.
    private void getBLEStatusUpdate() {
        // Stopping first keeps at most one polling loop alive when the status page is selected
        // again.
        stopStatusUpdate();

        statusUpdater = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mBluetoothLeService != null)
                        mBluetoothLeService.sendEncrypted("GA");
                } catch (Exception e) {
                    Log.d(TAG, "exception :" + e);
                } finally {
                    // Rescheduling in finally keeps the one-second polling going even when the
                    // service is null or a send throws, until stopStatusUpdate removes it.
                    handler.postDelayed(this, 1000);
                }
            }
        };

        // The first poll runs on the next handler turn.
        handler.postDelayed(statusUpdater, 0);
    }

    private void stopStatusUpdate() {
        handler.removeCallbacks(statusUpdater);
    }

    private boolean checkBluetoothPermissions() {
        // True only when all four Bluetooth and location permissions are granted; callers use it
        // on API 31 (S) and above.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_BLUETOOTH_PERMISSIONS: {
                // An empty result array leaves the flag true, so no toast is shown, while any
                // single denial shows it. A denial changes no other state; onCarPicked checks the
                // permissions again.
                boolean allPermissionsGranted = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allPermissionsGranted = false;
                        break;
                    }
                }
                if (!allPermissionsGranted) {
                    Toast.makeText(this, "Bluetooth permissions are required to use this feature", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // On API 31 and above the scan, connect and location permissions are requested up front;
        // BLE connects are gated on them again in onCarPicked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (checkBluetoothPermissions()) {
                // All permissions are already granted, proceed with your tasks
                Log.d(TAG, "Permission all granted");
            } else {
                // Request permissions
                ActivityCompat.requestPermissions(this,
                        new String[]{
                                Manifest.permission.BLUETOOTH_SCAN,
                                Manifest.permission.BLUETOOTH_CONNECT,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION
                        },
                        REQUEST_BLUETOOTH_PERMISSIONS);
            }
        }

        /**
         * Register this activity to be subscriber for an EventBus,
         * because a few events in this activity can also be used
         * for another fragments and activity.
         */
        EventBus.getDefault().register(this);
        mSettingsManager = SettingsManager.getInstance(this);
        mVehicleDBHelper = VehicleDBHelper.getInstance(this);
        mNotificationUtility = new NotificationUtility(this);

        // SMS and GPRS services stay bound for the activity's lifetime. The BLE service is bound
        // later by startBluetoothLeServiceAndReceiver, once a vehicle with a BLE address is picked
        // or the adapter turns on.
        bindService(new Intent(this, SMSService.class), mSMSConnection, Context.BIND_AUTO_CREATE);
        bindService(new Intent(this, GPRSService.class), mGPRSConnection, Context.BIND_AUTO_CREATE);
        // Registered non-exported, so widget actions are accepted only from this app.
        ContextCompat.registerReceiver(this, mAppWidgetNotificationReceiver,
                makeWidgetNotificationIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);

        // Adapter on and off changes are watched by their own receiver, separate from the GATT
        // receiver.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);

        /**
         * Start bluetooth receiver here to receive changes related to bluetooth
         */
        registerReceiver(mBluetoothAdapterReceiver, filter);

        /**
         * Initiate GCM component here to listen to any push notification.
         */
        initGCM();

        /**
         * Initiate wear component here to listen to messages from the watch.
         */
        initWear();

        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        /**
         * Initiate {@link androidx.viewpager.widget.ViewPager} and
         * {@link SectionsPagerAdapter} here to bind all fragment for the viewpager.
         */
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.container);
        // Pages are 0 map, 1 remote, 2 status. The remote page is shown first, and prevPage is set
        // by hand because the listener is added only after this selection.
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.setPageTransformer(true, new DefaultTransformer());
        mViewPager.setSwipeable(true);
        mViewPager.setCurrentItem(1);
        prevPage = 1; // default page is 1, that is remotefragment

        mViewPager.addOnPageChangeListener(viewpagerListener);
    }

    private void initWear() {
        // The listeners are attached in onConnected, after onStart calls connect.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    private void initGCM() {

        // Push handling needs both Play services and a server login; without either, no receiver
        // is registered and no registration service starts.
        if (checkPlayServices() && mSettingsManager.getServerIsLoggedIn()) {
            registerGcmReceiver();
            startGcmRegisterService();
            // When the activity was launched from a push notification, the launch intent carries
            // the same payload as the broadcast. It is applied the same way and then shown as a
            // dialog built from the plate and event extras.
            Intent notificationIntent = getIntent();
            if (notificationIntent != null) {
                if (notificationIntent.getAction() == null) {
                    Log.d(TAG, "GCM INTENT NULL");
                    return;
                }
                if (notificationIntent.getAction().equals(MESSAGE_RECEIVED)) {
                    Log.d(TAG, "PENDING INTENT AVAILABLE");
                    try {
                        String message = notificationIntent.getStringExtra("message");
                        mGCMVehicleStatus = new Gson().fromJson(message, GCMVehicleStatus.class);
                        if (mVehicle == null) return;
                        if (mGCMVehicleStatus.getVehicleId().equals(mVehicle.getServerVehicleId())) {
                            mVehicleOnline = mGCMVehicleStatus.getOnline();
                            updateSignalIndication();
                            updateStatusFragment(mGCMVehicleStatus);
                            updateMapFragment(mGCMVehicleStatus);
                        }

                        showAlertDialog(notificationIntent.getStringExtra("numberPlate"),
                                notificationIntent.getStringExtra("event"));

                    } catch (Exception e) {
                        FirebaseCrash.report(new Exception("Init GCM Exception :" + e));
                        Log.d(TAG, "Exception :" + e);
                    }
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Skipped while a resolution activity is open; onActivityResult reconnects after it.
        if (!mResolvingError)
            mGoogleApiClient.connect();

    }

    @Override
    protected void onResume() {
        Log.d(TAG, "Main Activity resume");
        super.onResume();

        // Coming back to this screen ends settings mode, so GATT events are handled again.
        onSettingsMode = false;
        if (mVehicleId != null) {
            // The vehicle row is re-read so later commands use the stored BLE address and
            // passwords; a connect starts only when a service is bound and not yet connected.
            mVehicle = mVehicleDBHelper.getVehicleDetails(mVehicleId);
            if (mVehicle.getBleMacAddress() != null)
                if (mBluetoothLeService != null && !mBluetoothLeService.isConnected()){
                    mBluetoothLeService.connect(mVehicle.getBleMacAddress(),true);
                }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * This method is for sending SMS to the number that associate with the vehicle
     *
     * @param phoneNumber The phone number that associate with the vehicle.
     * @param password    The password for specific vehicle.
     * @param msg         The message lock, unlock or location now.
     */

    public void sendSMS(String phoneNumber, String password, String msg) {

        // Opens the messaging app prefilled rather than sending: the body is the SMS password, a
        // space and the command, for example "pw LOCK" for password pw and msg LOCK, or the
        // password alone when msg is empty. If no app handles smsto:, nothing happens.
        Uri uri = Uri.parse("smsto:" + phoneNumber);
        Intent sendSMS = new Intent(Intent.ACTION_SENDTO, uri);
        if (msg.equals("")) {
            sendSMS.putExtra("sms_body", password);
        } else {
            sendSMS.putExtra("sms_body", password + " " + msg);
        }
        if (sendSMS.resolveActivity(getPackageManager()) != null) {
            startActivity(sendSMS);
        }
    }

    /**
     * Handles a remote command and sends it over Bluetooth, GPRS or SMS
     * depending on the current connectivity.
     *
     * @param event An object contains a message for specific action.
     */
    @Subscribe
    public void handleCustomRemoteEvent(SingleMessageEvent event) {
        Log.d(TAG, "Handling CustomRemoteEvent : " + event.message);
        // Commands need a selected vehicle with a plate; otherwise the event is dropped.
        if (mVehicle == null || mVehicle.getNumberPlate() == null) return;
        String phoneNumber = mVehicle.getSimcard();
        String password = mVehicle.getSmsPassword();
        // The link is chosen once per command: BLE if connected, else GPRS if data and a server
        // login are available, else SMS. A GPRS choice falls back to SMS while the server reports
        // the vehicle offline.
        int connectivity = getConnectivity();
        if (connectivity == CONN_GPRS && !mVehicleOnline)
            connectivity = CONN_SMS;

        // STOP_SCAN and COMMAND are handled here, then pass through the switch below without a
        // match.
        if (event.message.equals("STOP_SCAN")) {
            // Settings mode makes the GATT receiver ignore events until onResume, and the link and
            // RSSI reads are stopped.
            onSettingsMode = true;
            if (mBluetoothLeService != null) {
                mBluetoothLeService.disconnect();
                mBluetoothLeService.stopGetRssi();
            }
        } else if (event.message.equals("COMMAND")) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            CommandListDialog dialog = CommandListDialog.newInstance(
                    getString(R.string.main_command_list_dialog), mVehicle);
            dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog);
            dialog.show(fragmentManager, "command_list_fragment");
        }

        switch (event.message) {
            // A location request over BLE does nothing; over SMS the body is the password alone.
            case "LOCATION": {
                switch (connectivity) {
                    case CONN_BLUE: {
                        break;
                    }
                    case CONN_GPRS: {
                        mGPRSService.send("LOCATION", mVehicle.getServerVehicleId());
                        break;
                    }
                    case CONN_SMS: {
                        sendSMS(phoneNumber, password, "");
                        break;
                    }
                }

                break;
            }
            case "UNLOCK": {
                // Lock and unlock set the manual hold before sending, so the next proximity ping
                // does not reverse the user's choice until the state goes OUT.
                mDidManualControl = true;
                switch (connectivity) {
                    case CONN_BLUE: {
                        // The mute setting picks the silent variant on BLE and GPRS; SMS has one
                        // form.
                        if (mSettingsManager.getMute()) {
                            mBluetoothLeService.sendEncrypted("CS0");
                        } else {
                            mBluetoothLeService.sendEncrypted("CL0");
                        }
                        break;
                    }
                    case CONN_GPRS: {
                        if (mSettingsManager.getMute()) {
                            mGPRSService.send("SILENTUNLOCK", mVehicle.getServerVehicleId());
                        } else {
                            mGPRSService.send("UNLOCK", mVehicle.getServerVehicleId());
                        }
                        break;
                    }
                    case CONN_SMS: {
                        sendSMS(phoneNumber, password, "UNLOCK");
                        break;
                    }
                }
                break;
            }
            case "LOCK": {
                mDidManualControl = true;
                switch (connectivity) {
                    case CONN_BLUE: {
                        if (mSettingsManager.getMute()) {
                            mBluetoothLeService.sendEncrypted("CS1");
                        } else {
                            mBluetoothLeService.sendEncrypted("CL1");
                        }
                        break;
                    }
                    case CONN_GPRS: {
                        if (mSettingsManager.getMute()) {
                            mGPRSService.send("SILENTLOCK", mVehicle.getServerVehicleId());
                        } else {
                            mGPRSService.send("LOCK", mVehicle.getServerVehicleId());
                        }
                        break;
                    }
                    case CONN_SMS: {
                        sendSMS(phoneNumber, password, "LOCK");
                        break;
                    }
                }

                break;
            }
            // Find-car is only sent over BLE; the GPRS and SMS branches send nothing.
            case "FINDCAR": {
                switch (connectivity) {
                    case CONN_BLUE: {

                        mBluetoothLeService.sendEncrypted("CF");
                        break;
                    }
                    case CONN_GPRS: {

                        break;
                    }
                    case CONN_SMS: {

                        break;
                    }
                }

                break;
            }
            case "TRUNKOPEN": {
                switch (connectivity) {
                    case CONN_BLUE: {
                        mBluetoothLeService.sendEncrypted("CT2");
                        break;
                    }
                    case CONN_GPRS: {
                        mGPRSService.send("TRUNKOPEN", mVehicle.getServerVehicleId());
                        break;
                    }
                    case CONN_SMS: {
                        sendSMS(phoneNumber, password, "TRUNK OPEN");
                        break;
                    }
                }
                break;
            }
            // Remote start maps to a different command per link: an encrypted BLE code, KEYTOGGLE
            // on the server, or "REMOTE START" by SMS.
            case "REMOTE_START": {
                switch (connectivity) {
                    case CONN_BLUE: {
                        mBluetoothLeService.sendEncrypted("CE3");
                        break;
                    }
                    case CONN_GPRS: {
                        mGPRSService.send("KEYTOGGLE", mVehicle.getServerVehicleId());
                        break;
                    }
                    case CONN_SMS: {
                        sendSMS(phoneNumber, password, "REMOTE START");
                        break;
                    }
                }
                break;
            }
            // This and the later mode and setting commands go through a confirmation dialog and
            // then SMS, whatever link is current.
            case "ON_USAGE_MONITOR": {

                basicAlertDialogSMS(getString(R.string.dialog_title_on_usage), "ON USAGE MONITOR");
                break;
            }
            case "IMMOBILIZE": {

                // Immobilizer commands use the server when the link is GPRS and SMS otherwise,
                // including while BLE is connected; IMMOBILIZE is sent to the server as
                // SAFEIMMOBILIZE.
                if (connectivity != CONN_GPRS)
                    basicAlertDialogSMS(getString(R.string.dialog_title_immobilize), "IMMOBILIZE");
                else
                    basicAlertDialogGPRS(getString(R.string.dialog_title_immobilize), "SAFEIMMOBILIZE");
                break;
            }
            case "CANCELIMMOBILIZE": {

                if (connectivity != CONN_GPRS)
                    basicAlertDialogSMS(getString(R.string.dialog_title_cancel_immo), "CANCEL IMMOBILIZE");
                else
                    basicAlertDialogGPRS(getString(R.string.dialog_title_cancel_immo), "CANCELIMMOBILIZE");
                break;
            }
            case "FORCEIMMOBILIZE": {

                if (connectivity != CONN_GPRS)
                    basicAlertDialogSMS(getString(R.string.dialog_title_force_immo), "FORCE IMMOBILIZE");
                else
                    basicAlertDialogGPRS(getString(R.string.dialog_title_force_immo), "FORCEIMMOBILIZE");
                break;
            }
            case "CANCEL_SPEED_LIMIT": {

                // Cancelling sends a fixed limit of 0, while SPEED_LIMIT below asks for the
                // number.
                basicAlertDialogSMS(getString(R.string.dialog_title_cancel_speed),
                        "SPEED LIMIT=0");
                break;
            }
            case "SPEED_LIMIT": {

                // Prefixes ending in "=" take a number typed in the dialog and appended to them,
                // so SPEED LIMIT= with 80 sends "SPEED LIMIT=80" after the password.
                basicInputAlertDialogSMS(getString(R.string.dialog_title_speed_limit),
                        "SPEED LIMIT=");
                break;
            }
            case "NORMAL_MODE": {

                basicAlertDialogSMS(getString(R.string.dialog_title_normal_mode),
                        "NORMAL MODE");
                break;
            }
            case "OFF_USAGE_MONITOR": {

                basicAlertDialogSMS(getString(R.string.dialog_title_off_usage),
                        "OFF USAGE MONITOR");
                break;
            }
            case "TRANSPORT_MODE": {

                basicAlertDialogSMS(getString(R.string.dialog_title_trans_mode),
                        "TRANSPORT MODE");
                break;
            }
            case "MAINTENANCE_MODE": {

                basicAlertDialogSMS(getString(R.string.dialog_title_maintenance_mode),
                        "MAINTENANCE MODE");
                break;
            }
            case "SET_TEL_1": {

                basicInputAlertDialogSMS(getString(R.string.dialog_title_set_tel1),
                        "TEL1=");
                break;
            }
            case "SET_TEL_2": {

                basicInputAlertDialogSMS(getString(R.string.dialog_title_set_tel2),
                        "TEL2=");
                break;
            }
            case "SET_TEL_3": {

                basicInputAlertDialogSMS(getString(R.string.dialog_title_set_tel3),
                        "TEL3=");
                break;
            }
            case "SET_TEL_4": {

                basicInputAlertDialogSMS(getString(R.string.dialog_title_set_tel4),
                        "TEL4=");
                break;
            }
            case "SET_EMERGENCY_1": {

                basicInputAlertDialogSMS(getString(R.string.dialog_title_set_emer_1),
                        "EMERGENCY1=");
                break;
            }
            case "SET_EMERGENCY_2": {

                basicInputAlertDialogSMS(getString(R.string.dialog_title_set_emer_2),
                        "EMERGENCY2=");
                break;
            }
        }
    }

    private int getConnectivity() {
        // BLE comes first, then the server; SMS is returned whenever neither is usable, so every
        // call yields one of the three links.
        if (mBluetoothLeService != null && mBluetoothLeService.isConnected())
            return CONN_BLUE;
        else if (Util.isDataConnectionAvailable(getApplicationContext()) && mSettingsManager.getServerIsLoggedIn())
            return CONN_GPRS;
        else
            return CONN_SMS;
    }

    /**
     * A popup SMS in the form <p>foreground</p> that appears over your
     * applications after receiving a SMS. It can be used to update the SMS
     * displayed with the new SMS.
     *
     * @param event
     */
    @Subscribe
    public void onSMSDisplayEvent(SMSDisplayEvent event) {
        // Shows the received SMS text; Show Map switches to page 0. EventBus delivers on the
        // posting thread by default, so this event has to be posted from the main thread for the
        // dialog to be built.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AODBlackAlertDialogStyle);
        builder.setMessage(event.getSmsMessage());
        builder.setPositiveButton("Show Map", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mViewPager.setCurrentItem(0);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    @Override
    protected void onStop() {
        // Leaving the foreground shows a notification for the selected plate when the
        // notification-bar setting is on; onDestroy removes it.
        boolean isNotify = mSettingsManager.getNotificationBar();
        if (mVehicle != null && isNotify) {
            mNotificationUtility.startNotification(mVehicle.getNumberPlate());
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Main Activity Destroy");
        // Clears the stored authenticated flag as the activity goes away.
        mSettingsManager.setUserAuthenticated(false);

        if (mSMSBound) {
            unbindService(mSMSConnection);
            mSMSBound = false;
        }

        if (mGPRSBound) {
            unbindService(mGPRSConnection);
            mGPRSBound = false;
        }
        // Same rule as the adapter-off branch: a non-null service means the GATT receiver is
        // registered and the service bound.
        if (mBluetoothLeService != null) {
            mBluetoothLeService.disconnect();
            mBluetoothLeService = null;
            unregisterReceiver(mGattUpdateReceiver);
            unbindService(mBluetoothConnection);
        }

        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mGCMBroadcastReceiver);
        stopStatusUpdate();

        // Wear listeners are removed before the client disconnects.
        Wearable.DataApi.removeListener(mGoogleApiClient, this);
        Wearable.MessageApi.removeListener(mGoogleApiClient, this);
        Wearable.CapabilityApi.removeListener(mGoogleApiClient, this);
        mGoogleApiClient.disconnect();

        /**
         * Unregister receiver to stop listening to changes related to bluetooth
         */
        unregisterReceiver(mBluetoothAdapterReceiver);

        unregisterReceiver(mAppWidgetNotificationReceiver);

        /**
         * Destroy any notification on this stop
         */
        mNotificationUtility.stopNotification();
    }

    /**
     * Here the pages in the ViewPager can be retrieved again
     *
     * @return The {@link #mViewPager}.
     */
    public ViewPager getViewPager() {
        // Falls back to a view lookup when the field is still null.
        if (mViewPager == null)
            mViewPager = findViewById(R.id.container);
        return mViewPager;
    }

    /**
     * Callback interface when item selected in list of cards.
     */
    @Override
    public void onCarPicked(String vehicleName, String vehicleId) {
        // A new selection starts with no manual hold and an unknown online state, and the
        // fragments are reset until fresh data arrives.
        mDidManualControl = false;
        mVehicleOnline = false;
        Log.d(TAG, "onCarPicked" + vehicleName + " " + vehicleId);


        // Reset to 0000 rssi until data comes in.
        if (mStatusFragment != null)
            mStatusFragment.reset();
        if (mMapFragment != null)
            mMapFragment.reset();
        if (mRemoteFragment != null)
            mRemoteFragment.getRssiSignalImage().setImageResource(R.drawable.signal_indication_0);

        // A null id clears the selection and drops the BLE link; later commands then stop at the
        // mVehicle null check.
        if (vehicleId == null) {
            Log.d(TAG, "id == null");
            if (mBluetoothLeService != null) {
                Log.d(TAG, "mBluetoothLeService != null");
                mBluetoothLeService.disconnect();
                mBluetoothLeService.stopGetRssi();
            }
            mVehicle = null;
            mVehicleId = null;
            return;
        } else {
            this.mVehicleId = vehicleId;
            mVehicle = mVehicleDBHelper.getVehicleDetails(vehicleId);
            // Only vehicles with a BLE address try a BLE link. On API 31 and above this also needs
            // the runtime permissions; without them a toast is shown and the vehicle is reached by
            // GPRS or SMS.
            if (mVehicle.getBleMacAddress() != null) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (checkBluetoothPermissions()) {
                        // promptBluetooth either asks to enable the adapter or binds the service.
                        // If a service is already bound, its link is dropped and reconnected to
                        // the new address; a service that binds later connects from
                        // mBluetoothConnection using mVehicleId.
                        promptBluetooth();
                        if (mBluetoothLeService != null) {
                            mBluetoothLeService.disconnect();
                            mBluetoothLeService.stopGetRssi();
                            Log.d(TAG, "Trying to connect to BLE");
                            mBluetoothLeService.connect(mVehicle.getBleMacAddress(), true);
                        }
                    } else {
                        Toast.makeText(this, "Please Enable Bluetooth & Location for Connection.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    promptBluetooth();
                    if (mBluetoothLeService != null) {
                        mBluetoothLeService.disconnect();
                        mBluetoothLeService.stopGetRssi();
                        Log.d(TAG, "Trying to connect to BLE");
                        mBluetoothLeService.connect(mVehicle.getBleMacAddress(), true);
                    }
                }
            }

            // Server details are fetched only when getConnectivity would pick the server, that is
            // BLE not connected and data plus a login available; the reply then sets the online
            // flag.
            if (getConnectivity() == CONN_GPRS)
                getVehicleDetails();
        }

        Log.d(TAG, "ID: " + vehicleId + " ServerVehicleResponse Name: " + mVehicle.getVehicleName());
    }

    private void getVehicleDetails() {
        if (mVehicle.getServerVehicleId() != null) {
            // Asynchronous server fetch whose callbacks run on the main thread under Retrofit's
            // Android default. A 200 reply with a status block sets the online flag, signal image,
            // map and status events, and a 401 reply shows a subscription dialog.
            NetworkUtil
                    .getRetrofit(mSettingsManager.getServerToken())
                    .getVehicleServerDetails(mSettingsManager.getServerCustomerId(), mVehicle.getServerVehicleId())
                    .enqueue(new Callback<VehicleDetailsResponse>() {
                        @Override
                        public void onResponse(Call<VehicleDetailsResponse> call, Response<VehicleDetailsResponse> response) {
                            int statusCode = response.code();
                            VehicleDetailsResponse vehicle = response.body();
                            if (statusCode == 200 && vehicle.getStatus() != null) {
                                mVehicleDetails = vehicle;
                                if (mVehicleDetails.getStatus().getOnline()) {
                                    mVehicleOnline = true;
                                    Toast.makeText(getApplicationContext(), "Vehicle Online", Toast.LENGTH_SHORT).show();

                                } else {
                                    mVehicleOnline = false;
                                    Toast.makeText(getApplicationContext(), "Vehicle Offline", Toast.LENGTH_SHORT).show();
                                }

                                updateSignalIndication();
                                updateMapFragment(vehicle);
                                updateStatusFragment(vehicle);
                            }
                            if (statusCode == 401) {
                                DialogFactory.createSimpleOkErrorDialog(
                                        MainActivity.this,
                                        "Can't retrieve vehicle!",
                                        "Subscription is expired.").show();
                            }
                        }

                        @Override
                        public void onFailure(Call<VehicleDetailsResponse> call, Throwable t) {
                            Log.d(TAG, "Failure retrieving : " + t.getMessage());
                            Toast.makeText(getApplicationContext(), "Failure Retrieve Online Vehicle", Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            Toast.makeText(getApplicationContext(), "Vehicle Online Not Available", Toast.LENGTH_SHORT).show();
        }

    }

    private void updateSignalIndication() {
        // While BLE is connected the RSSI bars own this image, so the server's online state is not
        // shown.
        if (mBluetoothLeService != null && mBluetoothLeService.isConnected()) return;
        if (mRemoteFragment != null) {
            if (mVehicleOnline) {
                mRemoteFragment.getRssiSignalImage().setImageResource(R.drawable.signal_indication_internet);
            } else {
                mRemoteFragment.getRssiSignalImage().setImageResource(R.drawable.signal_indication_0);
            }

        }
    }

    private void updateStatusFragment(GCMVehicleStatus vehicle) {
        // Both overloads post the same StatusEvent field order, one from a push payload and one
        // from the server's status block, so the status page treats them alike.
        EventBus.getDefault().post(new StatusEvent(vehicle.getVoltage(), vehicle.getInTemp(),
                vehicle.getKeyOn(), vehicle.getLastPosSpeed(),
                vehicle.getTrunkOpen(), vehicle.getArm(),
                vehicle.getDoorOpen(), vehicle.getAlarm()));
    }

    private void updateStatusFragment(VehicleDetailsResponse vehicle) {
        EventBus.getDefault().post(new StatusEvent(vehicle.getStatus().getVoltage(), vehicle.getStatus().getInTemp(),
                vehicle.getStatus().getKeyOn(), vehicle.getStatus().getLastPosSpeed(),
                vehicle.getStatus().getTrunkOpen(), vehicle.getStatus().getArm(),
                vehicle.getStatus().getDoorOpen(), vehicle.getStatus().getAlarm()));
    }

    private void updateMapFragment(GCMVehicleStatus vehicle) {
        // Combines the selected vehicle's name with the payload's position and formatted time; the
        // callers reach it only after checking that mVehicle is non-null.
        EventBus.getDefault().post(
                new LocationEvent(
                        mVehicle.getVehicleName(),
                        vehicle.getLastPosLatitude(),
                        vehicle.getLastPosLongitude(),
                        DateUtil.getFormatedDateTime(vehicle.getLastPosDateTime()),
                        vehicle.getLastPosSpeed(),
                        vehicle.getKeyOn(),
                        vehicle.getVoltage()));
    }

    private void updateMapFragment(VehicleDetailsResponse vehicle) {
        EventBus.getDefault().post(
                new LocationEvent(
                        mVehicle.getVehicleName(),
                        vehicle.getStatus().getLastPosLatitude(),
                        vehicle.getStatus().getLastPosLongitude(),
                        DateUtil.getFormatedDateTime(vehicle.getStatus().getLastPosDateTime()),
                        vehicle.getStatus().getLastPosSpeed(),
                        vehicle.getStatus().getKeyOn(),
                        vehicle.getStatus().getVoltage()));
    }

    /**
     * Start the {@link GCMRegistrationIntentService} here to get refresh token and
     * react upon registration token state.
     */
    private void startGcmRegisterService() {
        Intent intent = new Intent(this, GCMRegistrationIntentService.class);
        startService(intent);
    }

    /**
     * Register a receiver from this activity, thus will receive any message from
     * {@link com.google.android.gms.gcm.GcmListenerService} always.
     */
    private void registerGcmReceiver() {
        // The anonymous IntentFilter subclass adds MESSAGE_RECEIVED in its initializer, so one
        // local receiver gets both actions.
        LocalBroadcastManager.getInstance(this).registerReceiver(mGCMBroadcastReceiver, new IntentFilter(GCM_REGISTRATION_PROCESS) {
            {
                addAction(MESSAGE_RECEIVED);
            }
        });
    }

    /**
     * This method show up an alert dialog from an opened apps.
     *
     * @param title   get from push notification.
     * @param message get from push notification.
     */

    private void showAlertDialog(String title, String message) {
        // Uses the framework dialog rather than the AppCompat one used elsewhere, titled with the
        // plate extra and showing the event extra.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int resultCode = googleAPI.isGooglePlayServicesAvailable(this);
        // Any result other than success shows a dialog, one the user can act on when the error is
        // resolvable, and returns false, so push setup is skipped for this launch.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(resultCode)) {
                googleAPI.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported for play services.");
                DialogFactory.createGenericErrorDialog(this, "GCM is not supported on device.").show();
            }
            return false;
        }
        return true;
    }

    private void startBluetoothLeServiceAndReceiver() {
        /**
         * Bind bluetooth service for bluetooth configuration
         */
        Intent bluetoothIntent = new Intent(getApplicationContext(), BluetoothLEService.class);
        // Binding with auto-create starts the service if needed and delivers it to
        // mBluetoothConnection; the GATT receiver is registered in the same step, so it is in
        // place once the service connects.
        bindService(bluetoothIntent, mBluetoothConnection, Context.BIND_AUTO_CREATE);
        ContextCompat.registerReceiver(this, mGattUpdateReceiver,
                makeGattUpdateIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private final ServiceConnection mBluetoothConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(TAG, "BLE SERVICE STARTED!");
            mBluetoothLeService = ((BluetoothLEService.LocalBinder) iBinder).getService();
            // If initialization fails, the service reference is kept but no connect is tried.
            if (!mBluetoothLeService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                return;
            }
            // Connects to the selected vehicle as soon as the service arrives, covering a car
            // picked before binding finished.
            if (mVehicleId != null) {
                mVehicle = mVehicleDBHelper.getVehicleDetails(mVehicleId);
                if (mVehicle.getBleMacAddress() != null)
                    if (mBluetoothLeService != null && !mBluetoothLeService.isConnected()) {
                        mBluetoothLeService.connect(mVehicle.getBleMacAddress(), true);
                    }
            }
        }

        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "BLE SERVICE STOP!");
            // Clearing here makes the null checks elsewhere treat BLE as absent.
            mBluetoothLeService = null;
        }
    };

    private void readDataAvailable(String data) {
        Log.d(TAG, "RES: " + data);

        // Replies start with a two-letter type and carry values from index 2, so they need at
        // least three characters. An LN reply drops the link and offers a retry that reconnects to
        // the same address.
        if (data.substring(0, 2).equals("LN")) {
            Log.d(TAG, "Login Failed");
            mBluetoothLeService.disconnect();

            final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AODBlackAlertDialogStyle);
            builder.setMessage("Bluetooth Authentication Failed");
            builder.setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mBluetoothLeService.connect(mVehicle.getBleMacAddress(), true);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }

        // dataRes is the single value character used by the one-flag types; for example "TD1"
        // marks the door open.
        String type = data.substring(0, 2);
        String dataRes = data.substring(2, 3);

        // Status fragment not ready
        if (mStatusFragment == null) return;

        switch (type) {
            case "TE":
                Log.d(TAG, "READ ENGINE");
                if (dataRes.equals("1")) {
                    mStatusFragment.getKeyOnImage().setImageResource(R.drawable.key_on);
                } else {
                    mStatusFragment.getKeyOnImage().setImageResource(R.drawable.key_off);
                }
                break;
            case "TD":
                Log.d(TAG, "READ DOOR");
                if (dataRes.equals("1")) {
                    mStatusFragment.getDoorImage().setImageResource(R.drawable.door_open_icon_red);
                    isDoorOpen = true;
                } else {
                    mStatusFragment.getDoorImage().setImageResource(R.drawable.door_open_icon);
                    isDoorOpen = false;
                }
                break;
            case "TL":
                Log.d(TAG, "READ LOCK");
                if (dataRes.equals("1")) {
                    mStatusFragment.getLockImage().setImageResource(R.drawable.locked_icon);
                } else {
                    mStatusFragment.getLockImage().setImageResource(R.drawable.locked_icon_red);
                }
                break;
            case "TV":
                Log.d(TAG, "READ VOLT: " + data);
                // Voltage is three digits in tenths of a volt: "TV125" gives 125 / 10 = 12.5V.
                double volt = Integer.parseInt(data.substring(2, 5));
                volt = volt / 10;
                mStatusFragment.getVoltageText().setText(volt + "V");
                break;
            case "TA":
                // The all-status reply is fixed width and needs at least 15 characters: engine at
                // 2, lock at 3, door at 4, trunk at 5, voltage in tenths at 6-8, temperature at
                // 9-11, then three more. A "-" or "---" field leaves its view as it was. For
                // example "TA1010124030000" sets key on, lock 0, door open, trunk closed, 12.4V
                // and 30 ℃, the temperature shown as parsed without the TC offset.
                Log.d(TAG, "READ ALL: " + data);
                String engineRes = data.substring(2, 3);
                String lockRes = data.substring(3, 4);
                String doorRes = data.substring(4, 5);
                String trunkRes = data.substring(5, 6);
                String voltRes = data.substring(6, 9);
                String tempRes = data.substring(9, 12);
                String rRes = data.substring(12, 15);

                Log.d(TAG, "READ ENGINE : " + engineRes);
                if (engineRes.equals("1")) {
                    mStatusFragment.getKeyOnImage().setImageResource(R.drawable.key_on);
                } else if (engineRes.equals("0")) {
                    mStatusFragment.getKeyOnImage().setImageResource(R.drawable.key_off);
                } else if (engineRes.equals("-")) {
                    // |NO DATA|
                    // Keep the same
                }

                Log.d(TAG, "READ LOCK: " + lockRes);
                if (lockRes.equals("1")) {
                    mStatusFragment.getLockImage().setImageResource(R.drawable.locked_icon);
                } else if (lockRes.equals("0")) {
                    mStatusFragment.getLockImage().setImageResource(R.drawable.locked_icon_red);
                } else if (lockRes.equals("-")) {
                    // |NO DATA|
                    // Keep the same
                }

                Log.d(TAG, "READ DOOR: " + doorRes);
                if (doorRes.equals("1")) {
                    mStatusFragment.getDoorImage().setImageResource(R.drawable.door_open_icon_red);
                    isDoorOpen = true;
                } else if (doorRes.equals("0")) {
                    mStatusFragment.getDoorImage().setImageResource(R.drawable.door_open_icon);
                    isDoorOpen = false;
                } else if (doorRes.equals("-")) {
                    // |NO DATA|
                    // Keep the same
                }

                Log.d(TAG, "READ TRUNK: " + trunkRes);
                if (trunkRes.equals("1")) {
                    mStatusFragment.getTrunkImage().setImageResource(R.drawable.trunk_open_icon_red);
                    isTrunkOpen = true;
                } else if (trunkRes.equals("0")) {
                    mStatusFragment.getTrunkImage().setImageResource(R.drawable.trunk_open_icon);
                    isTrunkOpen = false;
                } else if (trunkRes.equals("-")) {
                    // |NO DATA|
                    // Keep the same
                }

                Log.d(TAG, "READ VOLT: " + voltRes);
                if (!voltRes.equals("---")) {
                    try {
                        // A non-numeric field is logged and skipped, leaving the last value on
                        // screen.
                        double v = Integer.parseInt(voltRes);
                        v = v / 10;
                        mStatusFragment.getVoltageText().setText(v + "V");
                    } catch (Exception e) {
                        Log.d(TAG, "error convert: " + e);
                    }
                } else {
                    // |NO DATA|
                    // Keep the same
                }

                Log.d(TAG, "READ TEMP: " + tempRes);
                if (!tempRes.equals("---")) {
                    try {
                        int temp = Integer.parseInt(tempRes);
                        mStatusFragment.getTemperatureText().setText(temp + " \u2103");
                    } catch (Exception e) {
                        Log.d(TAG, "error convert: " + e);
                    }
                } else {
                    // |NO DATA|
                    // Keep the same
                }

                break;
            case "TT":
                Log.d(TAG, "READ TRUNK");
                if (dataRes.equals("1")) {
                    mStatusFragment.getTrunkImage().setImageResource(R.drawable.trunk_open_icon_red);
                    isTrunkOpen = true;
                } else {
                    mStatusFragment.getTrunkImage().setImageResource(R.drawable.trunk_open_icon);
                    isTrunkOpen = false;
                }
                break;
            case "TC":
                Log.d(TAG, "READ TEMP: " + data);
                // Temperature carries an offset of 100: "TC125" gives 125 - 100 = 25 ℃, and
                // "TC090" gives -10 ℃.
                int temperature = Integer.parseInt(data.substring(2, 5));
                temperature = temperature - 100;
                mStatusFragment.getTemperatureText().setText(temperature + " \u2103");
                break;
            case "TS":
                Log.d(TAG, "READ SPEED");
                // Speed is three digits in km/h, so "TS045" shows 45 km/h.
                int speed = Integer.parseInt(data.substring(2, 5));
                mStatusFragment.getSpeedText().setText(speed + " km/h");
                break;
        }

        if (mStatusFragment != null) {
            // The car image is recomputed from both flags after every reply, including types that
            // changed neither.
            if (isDoorOpen && isTrunkOpen) {
                mStatusFragment.getCarImage().setImageResource(R.drawable.car_trunk_door_open);
            } else if (isDoorOpen) {
                mStatusFragment.getCarImage().setImageResource(R.drawable.car_door_open);
            } else if (isTrunkOpen) {
                mStatusFragment.getCarImage().setImageResource(R.drawable.car_trunk_open);
            } else {
                mStatusFragment.getCarImage().setImageResource(R.drawable.car_blue_glow);
            }
        }
    }

    /**
     * Throttle for the signal image: updateCounter counts RSSI updates, and the image changes only
     * once it passes updateHit.
     */
    int updateCounter = 0;
    int updateHit = 6;

    private void updateRssiState(final int rssiValue) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Until the remote fragment is fetched, updates are dropped and the counter does
                // not advance.
                if (mRemoteFragment == null) return;

                // With updateHit 6 the first redraw comes on the 8th call (counter 7), and the
                // counter then restarts at 1, so later redraws come every 7th call; 999 redraws at
                // once. Bands: under 60 gives five bars, under 75 four, under 80 three, under 85
                // two, under 120 one, so 72 shows signal_indication_4. Values from 120 to 998
                // match no band and keep the old image while still resetting the counter.
                if (updateCounter > updateHit || rssiValue == 999) {

                    if (rssiValue < 60) {
                        mRemoteFragment.getRssiSignalImage().setImageResource(R.drawable.signal_indication_5);
                    } else if (rssiValue < 75) {
                        mRemoteFragment.getRssiSignalImage().setImageResource(R.drawable.signal_indication_4);
                    } else if (rssiValue < 80) {
                        mRemoteFragment.getRssiSignalImage().setImageResource(R.drawable.signal_indication_3);
                    } else if (rssiValue < 85) {
                        mRemoteFragment.getRssiSignalImage().setImageResource(R.drawable.signal_indication_2);
                    } else if (rssiValue < 120) {
                        mRemoteFragment.getRssiSignalImage().setImageResource(R.drawable.signal_indication_1);
                    } else if (rssiValue == 999) {
                        mRemoteFragment.getRssiSignalImage().setImageResource(R.drawable.signal_indication_0);
                    }
                    updateCounter = 0;
                }
                updateCounter++;
            }
        });
    }

    /**
     * Debounce counters: OUT needs 8 weak samples and IN needs 4 strong ones, so leaving is
     * declared more slowly than arriving. Samples in the dead band neither count nor reset.
     */
    int rssiOutOfProximityCounter = 0;
    int rssiInOfProximityCounter = 0;
    int outOfProximityHit = 8;
    int inOfProximityHit = 4;

    /**
     * Last decided state, starting at OUT; isProxTransition is raised when it changes and consumed
     * by the RSSI handler so the change is sent at once.
     */
    int lastState = PROXIMITY_STATE_OUT;
    boolean isProxTransition = false;

    private int checkProximity(int rssi) {
        if (mVehicle == null) return PROXIMITY_STATE_DECIDING;
        // A sample counts as weak when it is above 84 or above the vehicle's BLE RSSI threshold
        // plus its margin. With threshold 70 and margin 5, a sample of 78 counts toward OUT.
        if (rssi > 84 || rssi > (mVehicle.getBleRSSI() + mVehicle.getBleMargin())) {
            rssiOutOfProximityCounter++;
            if (rssiOutOfProximityCounter >= outOfProximityHit) {
                rssiOutOfProximityCounter = 0;
                if (lastState != PROXIMITY_STATE_OUT)
                    isProxTransition = true;
                lastState = PROXIMITY_STATE_OUT;
                return PROXIMITY_STATE_OUT;
            }
            rssiInOfProximityCounter = 0;
        } else {
            // Dead band: a sample that is not weak but at least 50 and at least the threshold
            // keeps the last state and leaves both counters alone. With threshold 70 and margin 5,
            // 72 falls here and 65 counts toward IN.
            if (rssi >= 50 && rssi >= mVehicle.getBleRSSI()) return lastState;

            rssiInOfProximityCounter++;
            if (rssiInOfProximityCounter >= inOfProximityHit) {
                rssiInOfProximityCounter = 0;
                if (lastState != PROXIMITY_STATE_IN)
                    isProxTransition = true;
                lastState = PROXIMITY_STATE_IN;
                return PROXIMITY_STATE_IN;
            }
            rssiOutOfProximityCounter = 0;
        }
        return lastState;
    }

    public void promptBluetooth() {

        // The adapter is looked up only when the device has BLE; otherwise mBluetoothAdapter stays
        // as it was and the second check also warns. When an adapter is present, enableBluetooth
        // either asks to turn it on or binds the BLE service.
        if (isBLESupportedOnDevice()) {
            /**
             * Method to initialize Bluetooth component.
             */
            initializeBtComponent();
        } else {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
        }

        if (isBluetoothAvailableOnDevice()) {
            enableBluetooth();
        } else {
            Toast.makeText(this, R.string.error_bluetooth_not_enabled, Toast.LENGTH_SHORT).show();
        }
    }

    ////////////////////////////////// WEAR ////////////////////////////////////////////

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {

        Log.d(TAG, "onMessageReceived() A message from watch was received:"
                + messageEvent.getRequestId() + " " + messageEvent.getPath());

        // Unknown paths are ignored. Each known path goes through handleCustomRemoteEvent on
        // EventBus, so watch commands follow the same link choice as on-screen ones.
        switch (messageEvent.getPath()) {
            case LOCATION_NOW_PATH:
                EventBus.getDefault().post(new SingleMessageEvent("LOCATION"));
                break;
            case UNLOCK_PATH:
                EventBus.getDefault().post(new SingleMessageEvent("UNLOCK"));
                break;
            case LOCK_PATH:
                EventBus.getDefault().post(new SingleMessageEvent("LOCK"));
                break;
            case START_ENGINE_PATH:
                EventBus.getDefault().post(new SingleMessageEvent("REMOTE_START"));
                break;
            case TRUNK_PATH:
                EventBus.getDefault().post(new SingleMessageEvent("TRUNKOPEN"));
                break;
        }
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {

    }

    @Override
    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d(TAG, "Google API Client was connected");
        Wearable.DataApi
                .addListener(mGoogleApiClient, this);
        Wearable.MessageApi
                .addListener(mGoogleApiClient, this);

        Wearable.CapabilityApi.addListener(
                mGoogleApiClient,
                this,
                Uri.parse("wear://"),
                CapabilityApi.FILTER_REACHABLE);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "Connection to Google API client was suspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

        // One resolution at a time: a resolvable failure opens the Play services activity, whose
        // result returns to onActivityResult with REQUEST_RESOLVE_ERROR. If that intent cannot be
        // sent, connect is retried directly.
        if (mResolvingError) {
            // Already attempting to resolve an error.
            return;
        } else if (connectionResult.hasResolution()) {
            try {
                mResolvingError = true;
                connectionResult.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
            } catch (IntentSender.SendIntentException e) {
                // There was an error with the resolution intent. Try again.
                mGoogleApiClient.connect();
            }
        } else {
            // An unresolvable failure removes the wear listeners; the next onStart tries
            // connecting again.
            Log.e(TAG, "Connection to Google API client has failed");
            mResolvingError = false;
            Wearable.DataApi.removeListener(mGoogleApiClient, this);
            Wearable.MessageApi.removeListener(mGoogleApiClient, this);
            Wearable.CapabilityApi.removeListener(mGoogleApiClient, this);
        }
    }

    /**************************** ***** ReceiverWidget*********************************/


    private static IntentFilter makeWidgetNotificationIntentFilter() {
        // Actions accepted from the home-screen widget, each turned into the LOCK, UNLOCK or
        // LOCATION command.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.talralin.dfbluetooth.le.LOCK");
        filter.addAction("com.talralin.dfbluetooth.le.UNLOCK");
        filter.addAction("com.talralin.dfbluetooth.le.LOCATION");
        return filter;
    }

    /**
     * A receiver to listen any message from application widget,
     * when an action is initiated from the application widget.
     */
    private final BroadcastReceiver mAppWidgetNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.i(TAG, "Received intent with action  " + action);
            // Each widget action becomes the same command event the remote page posts, so it uses
            // the current link choice.
            switch (action) {
                case "com.talralin.dfbluetooth.le.LOCK":
                    EventBus.getDefault().post(new SingleMessageEvent("LOCK"));
                    break;
                case "com.talralin.dfbluetooth.le.UNLOCK":
                    EventBus.getDefault().post(new SingleMessageEvent("UNLOCK"));
                    break;
                case "com.talralin.dfbluetooth.le.LOCATION":
                    EventBus.getDefault().post(new SingleMessageEvent("LOCATION"));
                    break;
            }
        }
    };


    /*****************************
     *******BLE_*******************************/

    private void enableBluetooth() {
        // When the user turns Bluetooth on, the adapter receiver's STATE_ON branch binds the
        // service; onActivityResult only reports a cancel.
        if (mBluetoothAdapter == null || (!mBluetoothAdapter.isEnabled())) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
            if (mBluetoothAdapter.isEnabled()) {
                startBluetoothLeServiceAndReceiver();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ENABLE_BT: {
                if (resultCode == RESULT_CANCELED)
                    Toast.makeText(this, "Bluetooth is not activated", Toast.LENGTH_SHORT).show();
                break;
            }
            case REQUEST_RESOLVE_ERROR: {
                // The resolution has finished, so onStart may connect again.
                mResolvingError = false;
                // A successful resolution reconnects now; otherwise the client waits for the next
                // onStart.
                if (resultCode == RESULT_OK)
                    mGoogleApiClient.connect();
                break;
            }
        }
    }

    /**
     * Indicate if bluetooth is available or not.
     * If not then no point to continue proceeding.
     */
    private boolean isBluetoothAvailableOnDevice() {
        // Only checks that an adapter was obtained; enableBluetooth checks whether it is on.
        if (mBluetoothAdapter == null) {
            Log.d(TAG, "No Bluetooth on device or not enabled...");
            return false;
        }
        return true;
    }

    /**
     * Initializes the bluetooth adapter.
     */
    private void initializeBtComponent() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // Reached only from promptBluetooth, after the BLE feature check passes.
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    private boolean isBLESupportedOnDevice() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Log.d(TAG, "BLE is not supported on this device!");
            Toast.makeText(this, "BLE is not supported in this device.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    public void basicAlertDialogSMS(String title, final String msg) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AODBlackAlertDialogStyle);
        // Titled with the plate and the action name; Send prefills the SMS with the fixed command,
        // and Cancel sends nothing.
        builder.setTitle(mVehicle.getNumberPlate() + " " + title);
        builder.setMessage("Are you sure ?");
        builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendSMS(mVehicle.getSimcard(), mVehicle.getSmsPassword(), msg);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    public void basicAlertDialogGPRS(String title, final String msg) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AODBlackAlertDialogStyle);
        builder.setTitle(mVehicle.getNumberPlate() + " " + title);
        builder.setMessage("Are you sure ?");
        builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sends the command to the server for the selected vehicle's server id through the
                // bound GPRS service.
                mGPRSService.send(msg, mVehicle.getServerVehicleId());
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    public void basicInputAlertDialogSMS(String title, final String msg) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AODBlackAlertDialogStyle);
        builder.setTitle(mVehicle.getNumberPlate() + " " + title);

        // The hint is chosen by matching the title text, so it follows the resource strings: an
        // exact "Speed Limit", or titles containing "Set Tel" or "Set Emergency"; any other title
        // gets a generic hint.
        if (title.equals("Speed Limit")) {
            builder.setMessage("Set the speed limit in km/h.");
        } else {
            if (title.contains("Set Tel")) {
                builder.setMessage("Set the handphone number.");
            } else {
                if (title.contains("Set Emergency")) {
                    builder.setMessage("Set the emergency number.");
                } else {
                    builder.setMessage("Set the value.");
                }
            }
        }

        final EditText input = new EditText(this);
        // Numeric keyboard; the typed digits are appended to the prefix, so EMERGENCY1= with 42
        // gives "pw EMERGENCY1=42" for password pw.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setGravity(Gravity.CENTER_HORIZONTAL);
        builder.setView(input);

        builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String number = input.getText().toString();
                sendSMS(mVehicle.getSimcard(), mVehicle.getSmsPassword(), msg + number);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.show();
        // The message view exists only after show(), so it is centred afterwards.
        TextView messageTxt = alertDialog.findViewById(android.R.id.message);
        messageTxt.setGravity(Gravity.CENTER);
    }

    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        // A second back press within 2 s opens the exit dialog: Yes finishes every activity in the
        // task, and No goes to the home screen and leaves the app running.
        if (doubleBackToExitPressedOnce) {

            /**
             * Exit the application or go to the background
             */
            final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AODBlackAlertDialogStyle);
            builder.setTitle(R.string.exit_app);
            builder.setMessage(R.string.exit_app_desc);
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishAffinity();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent goToMainHomeIntent = new Intent(Intent.ACTION_MAIN);
                    goToMainHomeIntent.addCategory(Intent.CATEGORY_HOME);
                    goToMainHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(goToMainHomeIntent);
                    dialog.dismiss();
                }
            });
            builder.show();
        }

        // Back never closes the activity by itself here. Every press, the second included, sets
        // the flag, shows the toast and starts a fresh 2 s timer.
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please press again to exit", Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }


    private void showExplanation(String title, String message, final String permission, final int permissionRequestCode) {
        // Shows a rationale and, once the user taps OK, requests the one permission; the result
        // arrives in onRequestPermissionsResult under the given code.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermission(permission, permissionRequestCode);
                    }
                });
        builder.create().show();
    }

    private void requestPermission(String permission, int requestCode) {
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
    }
}
