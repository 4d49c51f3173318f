/*
 * Runs the wizard step that renames a Bluetooth LE tag and sets a new password. When the device
 * address and stored password are present, it binds BluetoothLEService and listens for its GATT
 * broadcasts. Tapping confirm validates the fields and asks the service to connect. The tag's
 * replies then drive a chain: services discovered, login, "M", name write ("SL"), password write
 * ("SP"). The "SPA" acknowledgement sets acknowledgedWrites to 2, and only then does canGoNext
 * unbind the service and let the wizard advance.
 */
package com.talralin.revotrack.views.communicationSetUp.bluetooth;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.talralin.revotrack.R;
import com.talralin.revotrack.services.BluetoothLEService;
import com.talralin.revotrack.utility.AES;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codepond.wizardroid.WizardStep;
import org.codepond.wizardroid.persistence.ContextVariable;

public class BluetoothStep3 extends WizardStep {
    private final String TAG = BluetoothStep3.class.getSimpleName();
    /**
     * Name checks upper-case the text before comparing, so "df tag" counts as this default too.
     */
    public static final String DEFAULT_NAME = "DF TAG";
    /**
     * Password checks compare exactly, with no case change.
     */
    public static final String DEFAULT_PASS = "123456";
    private EditText nameEt, passwordEt, confirmPassEt;
    private Button confirmBt, skipBt;
    
    private BluetoothLEService mBluetoothLeService;
    private TextView mDeviceNameText;
    /**
     * state keeps the last value passed to step; rssiValue keeps the latest signal strength, or 0
     * when the broadcast carries no int extra.
     */
    private int state, rssiValue;
    private int acknowledgedWrites = 0, login = State.UNLOGIN;
    
    /**
     * These fields are shared with the other wizard steps through the wizard library's context.
     * mDeviceAddr and mPassword must already be set when this view is built, or no service is
     * bound.
     */
    @ContextVariable
    private String mDeviceName, mDeviceAddr, mPassword, newName, newPassword;
    /**
     * canGoPrevious sets this to 2 before the wizard goes back.
     */
    @ContextVariable
    private int mCurrentStep;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tutorial_bluetooth_step3, container,
                false);
        Log.i(TAG, "current BluetoothStep3 " + mDeviceName + " " + newName + "  "
                + mCurrentStep);
        nameEt = v.findViewById(R.id.device_name);
        passwordEt = v.findViewById(R.id.new_password);
        confirmPassEt = v.findViewById(R.id.confirm_password);
        confirmBt = v.findViewById(R.id.confirm);
        confirmBt.setOnClickListener(loginListener);
        skipBt = v.findViewById(R.id.skip);
        skipBt.setOnClickListener(loginListener);
        // Skip stays hidden unless initialize finds that both the stored name and password differ
        // from the defaults.
        skipBt.setVisibility(View.INVISIBLE);
        
        // Must run after the views above are looked up, because initialize writes to nameEt and
        // skipBt.
        initialize();
        
        return v;
    }
    
    private void initialize() {
        // Without these two values nothing is bound, so canGoNext keeps returning false because
        // the service is null.
        if ((this.mDeviceAddr != null) && (this.mPassword != null)) {
            Log.i(TAG, "current step3 " + this.mDeviceName);
            
            // Delay 500 milliseconds
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    nameEt.setText(mDeviceName);
                    passwordEt.setText("");
                    confirmPassEt.setText("");
                }
            }, 500);
            
            // mDeviceName is dereferenced here, so it must be non-null whenever an address and
            // password are set.
            if (!this.mDeviceName.toUpperCase().equals(DEFAULT_NAME) && !this.mPassword.equals(DEFAULT_PASS)) {
                skipBt.setVisibility(View.VISIBLE);
            }
            
            Intent gattServiceIntent = new Intent(getContext(), BluetoothLEService.class);
            // The binding completes later through mServiceConnection, so mBluetoothLeService stays
            // null until onServiceConnected runs.
            getContext().bindService(gattServiceIntent, this.mServiceConnection, Context.BIND_AUTO_CREATE);
            // Not exported, so the receiver only takes these broadcasts from within the app.
            ContextCompat.registerReceiver(getContext(), this.mGattUpdateReceiver,
                    makeGattUpdateIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
            
        }
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    
    // Code to manage Service lifecycle.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            Log.i(TAG, "BLE SERVICE STARTED!");
            // The LocalBinder cast only works because the service runs in the same process.
            mBluetoothLeService = ((BluetoothLEService.LocalBinder) service).getService();
            if (!mBluetoothLeService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                Toast.makeText(getContext(), "Unable to initialize Bluetooth", Toast.LENGTH_SHORT)
                        .show();
                // If initialization fails, the whole activity closes and no step state is
                // recorded.
                getActivity().finish();
                return;
            }
            if (mBluetoothLeService != null) {
                // SERVICE_STARTED only records the state. The GATT connection itself is started
                // from canGoNext.
                step(State.SERVICE_STARTED);
            }
        }
        
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.i(TAG, "BLE SERVICE STOP!");
            mBluetoothLeService = null;
        }
    };
    
    private void unbindService() {
        Log.i(TAG, "unbindService");
        if (mBluetoothLeService != null) {
            mBluetoothLeService.disconnect();
            mBluetoothLeService.close();
            mBluetoothLeService = null;
            getContext().unregisterReceiver(this.mGattUpdateReceiver);
            getContext().unbindService(this.mServiceConnection);
        }
    }
    
    // Handles various events fired by the Service.
    // ACTION_GATT_CONNECTED: connected to a GATT server.
    // ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
    // ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
    // ACTION_READ_DATA_AVAILABLE: received data from the device.
    // This can be a result of read or notification operations.
    // ACTION_RSSI_UPDATE: new signal strength value.
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            final String action = intent.getAction();
            // These action strings must match the ones registered in makeGattUpdateIntentFilter,
            // or the broadcasts never arrive.
            if ("com.talralin.dfbluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                Log.i(TAG, "GATT CONNECTED!");
                step(State.STATE_CONNECTED);
            } else if ("com.talralin.dfbluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.i(TAG, "GATT DISCONNECTED!");
                step(State.STATE_DISCONNECTED);
            } else if ("com.talralin.dfbluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                Log.i(TAG, "SERVICES DISCOVERED!");
                step(State.SERVICE_DISCOVERED);
            } else if ("com.talralin.dfbluetooth.le.ACTION_READ_DATA_AVAILABLE".equals(action)) {
                // Data replies and RSSI updates share one extra key: data replies are read as a
                // String, RSSI updates as an int.
                String res = intent.getStringExtra("com.talralin.dfbluetooth.le.EXTRA_DATA");
                dataAvailable(res);
            } else if ("com.talralin.dfbluetooth.le.ACTION_RSSI_UPDATE".equals(action)) {
                rssiValue = intent.getIntExtra("com.talralin.dfbluetooth.le.EXTRA_DATA", 0);
                Log.i(TAG, "UPDATE RSSI! " + rssiValue);
            }
        }
    };
    
    private void dataAvailable(String res) {
        Log.i(TAG, "res: " + res);
        // A reply starting with "LN" is a login failure. Any other reply that AES.isKey accepts
        // counts as a login success, which sends "M".
        if (res.startsWith("LN")) {
            Log.i(TAG, "Login Failed");
            step(State.LOGIN_FAILED);
        } else {
            Log.d(TAG, "isKey: " + AES.isKey(res) + " " + res.length());
            // Login success
            if (AES.isKey(res)) {
                step(State.LOGIN_SUCCESS);
            }
        }
        // Module name
        if (res.startsWith("M")) {
            mBluetoothLeService.sendEncrypted("SL"
                    + nameEt.getText().toString());
        }
        // Set name and password
        switch (res.length() < 3 ? res : res.substring(0, 3)) {
        case "SLA":
            Log.i(TAG, "Set name successful");
            Toast.makeText(getContext(),
                    "Set name successful", Toast.LENGTH_SHORT).show();
            // The password is read from the field when the name is acknowledged, not when confirm
            // was tapped.
            mBluetoothLeService.sendEncrypted("SP"
                    + passwordEt.getText().toString());
            // acknowledgedWrites counts the writes the tag acknowledged: 0 none, 1 name, 2 name
            // and password. canGoNext returns true only at 2.
            acknowledgedWrites = 1;
            break;
        case "SPA":
            Log.i(TAG, "Set mPassword successful");
            Toast.makeText(getContext(),
                    "Set mPassword successful", Toast.LENGTH_SHORT).show();
            acknowledgedWrites = 2;
            // goNext runs canGoNext again, which revalidates the fields before the wizard moves
            // on.
            goNext();
            break;
        default:
            break;
        }
    }
    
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
     * Every call records the new state, but only SERVICE_DISCOVERED, LOGIN_SUCCESS and
     * LOGIN_FAILED act. Connect and disconnect events are only stored.
     */
    private void step( int state) {
        
        this.state = state;
        switch (state) {
        case State.SERVICE_UNSTARTED:
            
            break;
        case State.SERVICE_STARTING:
            
            break;
        case State.SERVICE_STARTED:
            break;
        case State.SERVICE_DISCOVERED:
            // Notifications are enabled before the login is sent, so the tag's reply arrives
            // through ACTION_READ_DATA_AVAILABLE.
            mBluetoothLeService.enableNotification();
            // This overwrites the shared mPassword with the padded form, e.g. "123456" becomes
            // "123456\0". The login then sent is "FLG123456\0123456\0", 17 characters.
            mPassword = padZero(mPassword, 7);
            mBluetoothLeService.sendEncrypted("FLG" + mPassword + mPassword);
            break;
        case State.LOGIN_SUCCESS:
            mBluetoothLeService.sendEncrypted("M");
            break;
        case State.LOGIN_FAILED:
            Toast.makeText(getContext(), "Login Failed", Toast.LENGTH_SHORT)
                    .show();
            break;
        default:
            break;
        }
    }
    
    @Override
    public void onCreateStep() {
        super.onCreateStep();
        getActivity().setTitle("Change Name and Password");
        Log.i(TAG, "onCreateStep " + this.mDeviceName + " " + newName + "  "
                + this.mCurrentStep);
    }
    
    @Override
    public boolean canGoNext() {
        // Validation shows its own dialog on failure, so callers only need the boolean.
        if (!validate()) {
            return false;
        }
        
        if (mBluetoothLeService == null) {
            Log.w(TAG, "BluetoothLeService not started yet");
            return false;
        }

        // connect runs on every call that passes validation, including the second call from goNext
        // after "SPA".
        mBluetoothLeService.connect(mDeviceAddr);
        
        // Until both writes are acknowledged this returns false, so the wizard's own Next is
        // refused. The step advances through goNext in the "SPA" branch, which runs canGoNext
        // again with acknowledgedWrites already 2.
        if (acknowledgedWrites == 2) {
            // The service is released before returning true, so the next step starts with no
            // receiver or GATT connection from this one.
            unbindService();
            return true;
        } else {
            return false;
        }
    }
    
    private boolean validate() {
        // The checks run in this order, and only the first failure shows a dialog. For example,
        // "abc12" typed twice passes the match and default checks and then fails the length check.
        if (!confirmPassEt.getText().toString().equals(passwordEt.getText().toString())) {
            showAlertDialog("",
                    getContext().getResources().getString(R.string.password_inconsistent));
            return false;
        }
        
        if (passwordEt.getText().toString().equals(DEFAULT_PASS)) {
            showAlertDialog("", getContext().getResources().getString(R.string.password_same_default));
            return false;
        }

        if (passwordEt.getText().toString().length() < 6) {
            showAlertDialog("", getContext().getResources().getString(R.string.password_less_6));
            return false;
        }

        String password = passwordEt.getText().toString();
        // Anything other than ASCII letters, digits and space matches, so "pass_123" is rejected
        // for its underscore. An empty name passes this check.
        Pattern pat = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);
        Matcher matPass = pat.matcher(password);
        boolean rs = matPass.find();
        if (rs) {

            showAlertDialog("",
                    getContext().getResources().getString(R.string.password_special_character));
            return false;
        }
        
        String name = nameEt.getText().toString();
        Matcher matName = pat.matcher(name);
        rs = matName.find();

        if (rs) {

            showAlertDialog("",
                    getContext().getResources().getString(R.string.name_special_character));
            return false;
        }
        
        if(nameEt.getText().toString().toUpperCase().equals(DEFAULT_NAME))
        {
            showAlertDialog("",getContext().getResources().getString(R.string.name_same_default));
            return false;
        }
        return true;
        
    }
    
    @Override
    public boolean canGoPrevious() {
        // Going back always succeeds, after releasing the service and setting the shared step
        // number to 2.
        unbindService();
        mCurrentStep = 2;
        return true;
    }
    
    private void goNext() {
        // The wizard fragment is found by id and cast to BluetoothSetUpWizard, so that layout id
        // must hold that fragment type.
        if(canGoNext())
        {
            ((BluetoothSetUpWizard)getActivity()
                    .getSupportFragmentManager().findFragmentById(
                            R.id.tutorial_wizard_fragment)).goNext();
        }
    }
    
    /**
     * The constants are private but still readable from the outer class. Their values are
     * distinct, so the cases in step cannot collide.
     */
    public class State {
        private static final int SERVICE_UNSTARTED = 0;
        private static final int SERVICE_STARTING = 1;
        private static final int SERVICE_STARTED = 2;
        private static final int STATE_CONNECTING = 3;
        private static final int STATE_CONNECTED = 4;
        private static final int SERVICE_DISCOVERED = 11;
        private static final int UNLOGIN = 6;
        private static final int LOGINING = 7;
        private static final int LOGIN_SUCCESS = 8;
        private static final int LOGIN_FAILED = 9;
        private static final int STATE_DISCONNECTED = 10;
    }
    
    /**
     * The OK button does nothing except dismiss the dialog; the title passed in here is always
     * empty.
     */
    private void showAlertDialog(String title, String message) {
        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }
    
    View.OnClickListener loginListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // Confirm login
            case R.id.confirm:
                // newName and newPassword are stored before goNext, which on the first tap only
                // validates and starts the connection.
                newName = nameEt.getText().toString();
                newPassword = passwordEt.getText().toString();
                goNext();
                break;
            case R.id.skip:
                // Skip keeps the stored name and password (padded if a login was already sent) and
                // advances without validate or canGoNext.
                newName = mDeviceName;
                newPassword = mPassword;
                Log.i(TAG,   newName + " " + mDeviceName );
                unbindService();
                ((BluetoothSetUpWizard)getActivity()
                        .getSupportFragmentManager().findFragmentById(
                                R.id.tutorial_wizard_fragment)).goNext();
                break;
            default:
                break;
            }
        }
    };
    
    Handler handler = new Handler();
    
    @Override
    public void onExit(int exitCode) {
        
    }
    
    @Override
    public void onStepDestroy()
    {
        // Only the name, address and new credentials are cleared; mPassword and mCurrentStep keep
        // their values.
        unbindService();
        mDeviceName=null;
        mDeviceAddr=null;
        newName=null;
        newPassword=null;
    }
    
    /**
     * Pads s with NUL characters up to numZero, e.g. "1234" with 7 becomes "1234\0\0\0". A string
     * already that long or longer comes back unchanged.
     */
    private String padZero(String s, int numZero)
    {
        String res=s;
        int p=numZero-res.length();
        while(p>0)
        {
            // Appends the character '\0', not the digit '0'.
            res=res+"\0";
            p--;
        }
        return res;
    }

}
