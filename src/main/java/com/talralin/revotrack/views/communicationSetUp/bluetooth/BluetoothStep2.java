/*
 * Runs the password login to a chosen Bluetooth LE device as one wizard step. When the view is
 * created it binds BluetoothLEService and registers a receiver for its GATT broadcasts. The login
 * button checks the password, asks the service to connect and starts a 10-second timeout. Each
 * broadcast is passed to step(), which records the state, sends the padded password once services
 * are discovered, and on a key reply stores it in AES.UserKey and moves the wizard on. The fields
 * state and login are shared by the receiver, the timeout and the navigation checks.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.talralin.revotrack.R;
import com.talralin.revotrack.services.BluetoothLEService;
import com.talralin.revotrack.utility.AES;
import com.victor.loading.rotate.RotateLoading;

import org.codepond.wizardroid.WizardStep;
import org.codepond.wizardroid.persistence.ContextVariable;

public class BluetoothStep2 extends WizardStep {

    private final String TAG;
    private BluetoothLEService mBluetoothLeService;

    private TextView mDeviceNameText;
    private CheckBox nkey;
    private EditText passwordEt;
    private Button loginBt;
    private RotateLoading rotateLoading;

    /**
     * Holds the last value given to step() or set by the service connection; the connect timeout
     * reads it to see whether the connection is still pending.
     */
    private int state;
    /**
     * Kept apart from state so a disconnect that follows a failed login can be told from other
     * disconnects; it holds UNLOGIN, LOGIN_FAIL or LOGIN_SUCCESS.
     */
    private int login;
    /**
     * One dialog is reused by showAlertDialog for both progress and error messages, so a new
     * message replaces the text of the one on screen.
     */
    private AlertDialog mAlertDialog;

    @ContextVariable
    private String mDeviceName;
    @ContextVariable
    private String mDeviceAddr;
    @ContextVariable
    private String mPassword;
    @ContextVariable
    private int mCurrentStep;

    /**
     * Private copy of the typed password used to build the login command, separate from the shared
     * mPassword.
     */
    private String mPass;

    public BluetoothStep2(){
        TAG = BluetoothStep2.class.getSimpleName();
        // A Handler built with no looper uses the constructing thread's looper, so the connect
        // timeout runs on that thread.
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.tutorial_bluetooth_step2, container, false);

        Log.i(TAG,"current BluetoothStep2 " + mDeviceName +"  "+mCurrentStep );
        return rootView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        mDeviceNameText = view.findViewById(R.id.device_name);
        passwordEt = view.findViewById(R.id.old_password);
        rotateLoading = view.findViewById(R.id.rotateloading);
        loginBt = view.findViewById(R.id.loginBt);
        loginBt.setOnClickListener(onClickListener);
        nkey = view.findViewById(R.id.nkey);

        // initialize() must run after the lookups above because it writes the device name into
        // mDeviceNameText.
        initialize();
    }

    @Override
    public void onExit(int exitCode){
        switch (exitCode){
            case WizardStep.EXIT_NEXT:
                Log.i(TAG,"EXIT_NEXT");
                bindDataFields();
                break;
            case WizardStep.EXIT_PREVIOUS:
                Log.i(TAG,"EXIT_PREVIOUS");
                break;
        }
    }

    private void bindDataFields(){
        mPassword = passwordEt.getText().toString();
    }

    private void initialize(){
        // state is set to SERVICE_UNSTARTED just before the check below, so binding and
        // registering happen whenever mDeviceAddr is set. With no address nothing is bound, and
        // later login clicks stop at the null-service check.
        login = State.UNLOGIN;
        state = State.SERVICE_UNSTARTED;
        if(mDeviceAddr != null){
            Log.i(TAG, "current step2" );
            mDeviceNameText.setText(mDeviceName);

            if(state == State.SERVICE_UNSTARTED){
                Intent gattServiceIntent = new Intent(getContext(), BluetoothLEService.class);
                getContext().bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
                // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
                ContextCompat.registerReceiver(getContext(), mGattUpdateReceiver, makeGattUpdateIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);

                // SERVICE_STARTING has no case in step(), so this call only records it;
                // onServiceConnected later moves it to SERVICE_STARTED.
                step(State.SERVICE_STARTING);
            }
        }

    }

    @Override
    public void onCreateStep(){
        super.onCreateStep();
        Log.i(TAG,"onCreateStep "+mDeviceName);
        this.getActivity().setTitle(getString(R.string.ble_set_up_step2_title));
        passwordEt.setText("");
    }

    /**
     * The null check makes repeat calls do nothing, so the receiver is unregistered and the
     * service unbound at most once per binding. Both happen only while a service reference is
     * held.
     */
    private void unbindService(){
        Log.i(TAG,"unbindService");
        if(mBluetoothLeService != null) {
            mBluetoothLeService.disconnect();
            mBluetoothLeService.close();
            mBluetoothLeService = null;
            getContext().unregisterReceiver(mGattUpdateReceiver);
            getContext().unbindService(mServiceConnection);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view){
            if(view.getId() == R.id.loginBt){
                Log.i(TAG,"Login Button CLICK");

                mPassword = passwordEt.getText().toString();
                mPass = passwordEt.getText().toString();
                // A new attempt forgets an earlier failed login.
                login = State.UNLOGIN;
                // The empty check comes first so a blank field gives a short toast rather than the
                // six-character dialog.
                if(mPassword.equals("")){
                    Toast.makeText(getContext(),R.string.ble_set_up_login_error_message,Toast.LENGTH_SHORT).show();
                    return;
                }
                //첫로그인시 비밀번호 6자리이상 설정
                if(mPassword.length()<6){
                    showAlertDialog("",getContext().getResources().getString(R.string.password_less_6));
                    return;
                }

                // A click that arrives before onServiceConnected has run is ignored; the user has
                // to press again.
                if (mBluetoothLeService == null) {
                    Log.w(TAG, "BluetoothLeService not started yet");
                    return;
                }

                // When connect reports failure, state is unchanged and no timeout is armed.
                if (!mBluetoothLeService.connect(mDeviceAddr)) {
                    Log.wtf(TAG, "Unable to connect");
                    return;
                }

                // This shows the connecting dialog without its OK button and starts the 10-second
                // timeout.
                step(State.STATE_CONNECTING);

            }
        }
    };

    private final ServiceConnection mServiceConnection = new ServiceConnection(){
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder){
            Log.i(TAG,"BLE SERVICE STARTED!");

            // The binder is cast to the service's LocalBinder, so this connection only works for
            // that in-process service.
            mBluetoothLeService = ((BluetoothLEService.LocalBinder)iBinder).getService();
            // If Bluetooth cannot be initialized, the whole activity is closed rather than only
            // this step.
            if(!mBluetoothLeService.initialize()){
                Log.e(TAG,"Unable to initialize Bluetooth");
                Toast.makeText(getContext(), R.string.ble_set_up_unable_init_ble, Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }else{
                state = State.SERVICE_STARTED;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName){
            Log.i(TAG,"BLE SERVICE STOP!");
            mBluetoothLeService = null;
            state = State.SERVICE_UNSTARTED;
        }
    };

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Each GATT action maps to one step() state, in the expected order connected,
            // discovered, then data read.
            if ("com.talralin.dfbluetooth.le.ACTION_GATT_CONNECTED".equals(action)){
                Log.i(TAG,"GATT CONNECTED!");
                step(State.STATE_CONNECTED);
            } else if ("com.talralin.dfbluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.i(TAG,"GATT DISCONNECTED!");
                step(State.STATE_DISCONNECTED);
            } else if ("com.talralin.dfbluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                Log.i(TAG,"GATT SERVICES DISCOVERED!");
                step(State.STATE_DISCOVERED);
            }else if("com.talralin.dfbluetooth.le.ACTION_READ_DATA_AVAILABLE".equals(action)){
                Log.i(TAG,"ACTION_READ_DATA_AVAILABLE");
                String data = intent.getStringExtra("com.talralin.dfbluetooth.le.EXTRA_DATA");
                // The first two characters pick the outcome: "LN" means a failed login. Any other
                // reply counts only if AES.isKey accepts it; otherwise it is ignored and the
                // connecting dialog stays open.
                String cmd = data.substring(0,2);
                if(cmd.equals("LN")){
                    Log.i(TAG,"Login Failed");
                    step(State.LOGIN_FAIL);
                }else{
                    Log.d(TAG,"isKey: "+AES.isKey(data)+" "+data.length());
                    if(AES.isKey(data)){
                        // The key goes into a static field, so it outlives this step instance.
                        AES.UserKey = data;
                        Log.i(TAG,"User Key received");
                        step(State.LOGIN_SUCCESS);
                    }
                }
            }else if ("com.talralin.dfbluetooth.le.ACTION_RSSI_UPDATE".equals(action)) {
                // The RSSI is only logged, and it reads as 0 when the extra is missing.
                int rssi = intent.getIntExtra("com.talralin.dfbluetooth.le.EXTRA_DATA", 0);
                Log.i(TAG,"UPDATE RSSI! "+rssi);
            }
        }
    };

    /**
     * The filter lists the same five actions that onReceive tests for; an action missing here is
     * never delivered.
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
     * Reads each pair of hex digits as one byte, high digit first. For example, "0A1F" gives
     * 0<<4+10 = 10 and 1<<4+15 = 31. The input must have even length, or charAt(i+1) throws on the
     * last pair.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    /**
     * The values are shared by state and login; the private constants stay reachable from the
     * outer class.
     */
    public class State{
        private static final int SERVICE_UNSTARTED = 0;
        private static final int SERVICE_STARTING = 1;
        private static final int SERVICE_STARTED = 2;
        private static final int STATE_CONNECTING = 3;
        private static final int STATE_CONNECTED = 4;
        private static final int UNLOGIN = 6;
        private static final int LOGINING = 7;
        private static final int LOGIN_SUCCESS = 8;
        private static final int LOGIN_FAIL = 9;
        private static final int STATE_DISCONNECTED = 10;
        private static final int STATE_DISCOVERED = 11;
    }

    /**
     * state is stored before the switch so the timeout and the receiver see the new value. Values
     * with no case, such as SERVICE_STARTING or STATE_CONNECTED, are only recorded.
     */
    private void step(int currentStep){
        state = currentStep;
        switch(state){
            case State.LOGINING:

                break;
            case State.STATE_CONNECTING:
                showAlertDialog("",getString(R.string.ble_set_up_connecting));
                startTimer();
                break;
            case State.STATE_DISCOVERED:

                // Notifications are turned on before the login command is sent.
                mBluetoothLeService.enableNotification();
                // The password is padded to seven characters and sent twice. For example, "123456"
                // becomes "123456\0", and the command is "FLG" followed by it twice, 17 characters
                // in all. Longer passwords are not cut short.
                String pass = padZero(mPass,7);
                // The checkbox selects which of the two command prefixes is sent.
                if(nkey.isChecked()){
                    mBluetoothLeService.sendEncrypted("FLN"+pass+pass);
                }else{
                    mBluetoothLeService.sendEncrypted("FLG"+pass+pass);
                }

                break;
            case State.LOGIN_SUCCESS:

                // login has to be LOGIN_SUCCESS before goNext(), because canGoNext() checks it.
                login = State.LOGIN_SUCCESS;

                // This closes the connecting dialog before the wizard moves on.
                if(mAlertDialog != null){
                    mAlertDialog.dismiss();
                }

                goNext();
                break;

            case State.LOGIN_FAIL:
                // login is set first, so a STATE_DISCONNECTED that follows this disconnect shows
                // no second dialog.
                login = State.LOGIN_FAIL;
                mBluetoothLeService.disconnect();
                showAlertDialog("",getContext().getResources().getString(R.string.ble_set_up_login_fail));
                break;


            case State.STATE_DISCONNECTED:
                if(login == State.LOGIN_FAIL){
                    return;
                }else{
                    // Any other disconnect asks the user to try again.
                    showAlertDialog("",getString(R.string.ble_set_up_try_again));
                }

        }
    }

    @Override
    public boolean canGoNext(){
        // Approving the move has side effects: the service is released and mCurrentStep is set to
        // 3.
        if(login == State.LOGIN_SUCCESS){
            // mPassword is still empty only if login succeeded without a click having set it.
            if(mPassword.equals("")){
                return false;
            }

            unbindService();
            mCurrentStep = 3;
            return true;
        }else{

            return false;
        }
    }

    @Override
    public boolean canGoPrevious(){
        // Going back is never blocked; it releases the service and sets mCurrentStep to 1.
        unbindService();
        mCurrentStep = 1;
        return true;
    }

    private void goNext(){
        if(canGoNext()){


            // This expects the fragment at tutorial_wizard_fragment to be a BluetoothSetUpWizard.
            BluetoothSetUpWizard setUpWizard = (BluetoothSetUpWizard) getActivity().getSupportFragmentManager().findFragmentById(R.id.tutorial_wizard_fragment);
            setUpWizard.goNext();

        }
    }

    private void showAlertDialog(String title,String message){

        // A dialog that is already showing gets the new title and message; otherwise a new one is
        // built. The OK button only closes it.
        if(mAlertDialog != null && mAlertDialog.isShowing()){
            mAlertDialog.setTitle(title);
            mAlertDialog.setMessage(message);
        }else{
            mAlertDialog = new AlertDialog.Builder(getContext())
                    .setTitle(title)
                    .setMessage(message)

                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton){

                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }

        // hide the OK button while the connecting message is shown
        if(message.equals(getString(R.string.ble_set_up_connecting))){
            mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.INVISIBLE);
        }else{
            mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
        }
    }

    private Handler mHandler;
    /**
     * The timeout fires 10 seconds after the last login click. It acts only if no GATT broadcast
     * has moved state past STATE_CONNECTING by then.
     */
    Runnable mConnectTimeout = new Runnable() {
        @Override
        public void run() {
            if(state == State.STATE_CONNECTING) {
                mBluetoothLeService.disconnect();
                Log.i(TAG, "Connecting excess 10 seconds. Disconnect it.");

                // mAlertDialog here is the connecting dialog opened by step(STATE_CONNECTING).
                mAlertDialog.dismiss();
                new AlertDialog.Builder(getContext())
                        .setTitle("")
                        .setMessage(R.string.ble_device_not_found)

                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // Yes releases the service and restarts the wizard from its first
                                // step; No only closes the dialog.
                                onStepDestroy();
                                ((BluetoothSetUpWizard)getActivity().getSupportFragmentManager()
                                        .findFragmentById(R.id.tutorial_wizard_fragment))
                                        .reinitWizard();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        }
    };

    @Override
    public void onStepDestroy(){
        // A pending connect timeout would find no service once the step is left.
        mHandler.removeCallbacks(mConnectTimeout);
        unbindService();
    }

    private void startTimer() {
        // Removing before posting keeps one pending timeout, so a second click restarts the 10000
        // ms count.
        mHandler.removeCallbacks(mConnectTimeout);

        mHandler.postDelayed(mConnectTimeout, 10000);

    }

    /**
     * Appends NUL characters until the string has num characters; a string already that long or
     * longer is returned unchanged. For example, "abc" with num 7 gets four NULs.
     */
    private String padZero(String str,int num){
        int gap = num-str.length();
        StringBuilder passBuilder = new StringBuilder(str);
        while(gap > 0){
            passBuilder.append('\0');
            gap -- ;
        }

        return passBuilder.toString();
    }
}
