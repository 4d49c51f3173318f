/*
 * Wraps one GATT connection at a time for components that bind to the service and call it
 * directly. Callers must call initialize before connect, and frames can only be written after
 * service discovery, since every characteristic lookup goes through the discovered services.
 * Connection state, received data, write completion and signal strength reach the rest of the app
 * only as broadcasts posted on the main thread. The same main-thread handler runs the repeating
 * signal-strength reads, which stopGetRssi and close end.
 */
package com.talralin.revotrack.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.talralin.revotrack.protocols.BluetoothProtocol;
import com.talralin.revotrack.utility.AES;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The link to the car's BLE tag over Android's BluetoothGatt. Frames go to the write
 * characteristic, replies come from the notification characteristic, and each event is
 * broadcast inside the app with the actions below.
 * send writes a frame as plain ASCII. sendEncrypted writes it as one AES block: a frame starting with "F"
 * is the rest encrypted with the factory key (the login), any other frame is encrypted with the
 * user key. A reply holding bytes outside printable ASCII is reported as hex; a login reply that
 * AES.isKey accepts is the user key.
 */
public class BluetoothLEService extends Service {
    private static final String TAG = BluetoothLEService.class.getSimpleName();

    public static final String ACTION_GATT_CONNECTED = "com.talralin.dfbluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.talralin.dfbluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.talralin.dfbluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_READ_DATA_AVAILABLE = "com.talralin.dfbluetooth.le.ACTION_READ_DATA_AVAILABLE";
    public static final String ACTION_WRITE_DATA_AVAILABLE = "com.talralin.dfbluetooth.le.ACTION_WRITE_DATA_AVAILABLE";
    public static final String ACTION_RSSI_UPDATE = "com.talralin.dfbluetooth.le.ACTION_RSSI_UPDATE";
    public static final String EXTRA_DATA = "com.talralin.dfbluetooth.le.EXTRA_DATA";

    // Often enough to fill BluetoothSetProximity2's 50 samples well within its 15 s measurement.
    private static final long RSSI_PERIOD = 250;

    private final IBinder mBinder = new LocalBinder();
    /**
     * Shared by broadcast and the RSSI loop, so both run on the main thread and removeCallbacks
     * finds the pending loop.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Address of the current GATT; connect reuses that GATT only when the same address is asked
     * for again.
     */
    private String mBluetoothDeviceAddress;
    /**
     * Set by the GATT callback and cleared by it or by close; it turns true only when the link
     * reports connected, not when connect returns.
     */
    private boolean mConnected;

    public class LocalBinder extends Binder {
        public BluetoothLEService getService() {
            return BluetoothLEService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnected = true;
                broadcast(new Intent(ACTION_GATT_CONNECTED));
                // Discovery starts as soon as the link is up; its result arrives later in
                // onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mConnected = false;
                broadcast(new Intent(ACTION_GATT_DISCONNECTED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // A failed discovery broadcasts nothing, so listeners waiting for this action hear
                // nothing.
                broadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            String data = decode(characteristic.getValue());
            // The key is stored before the broadcast is posted, so a receiver that answers with
            // sendEncrypted already encrypts with the new user key.
            if (AES.isKey(data)) {
                AES.UserKey = data;
            }
            broadcast(new Intent(ACTION_READ_DATA_AVAILABLE).putExtra(EXTRA_DATA, data));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            broadcast(new Intent(ACTION_WRITE_DATA_AVAILABLE));
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            broadcast(new Intent(ACTION_RSSI_UPDATE).putExtra(EXTRA_DATA, rssi));
        }
    };

    /** GATT callbacks come on a binder thread; their broadcasts go out from the main thread. */
    private void broadcast(Intent intent) {
        // setPackage limits delivery to receivers inside this app.
        mHandler.post(() -> sendBroadcast(intent.setPackage(getPackageName())));
    }

    private static String decode(byte[] value) {
        if (value == null) return "";
        for (byte b : value) {
            // Any byte outside 32..126, including every byte with the high bit set, which Java
            // sees as negative, switches the whole value to hex; bytes 0x4F 0x4B give "OK", but
            // 0x4F 0x0A go through byteArrayToHexString. An empty array gives "".
            if (b < 32 || b > 126) return AES.byteArrayToHexString(value);
        }
        return new String(value, StandardCharsets.US_ASCII);
    }

    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // A missing manager or adapter makes initialize return false, and connect then refuses
        // every address.
        mBluetoothAdapter = manager == null ? null : manager.getAdapter();
        return mBluetoothAdapter != null;
    }

    public boolean connect(String address) {
        return connect(address, false);
    }

    public boolean connect(String address, boolean autoConnect) {
        if (mBluetoothAdapter == null || address == null) return false;
        // Same address with a live GATT: the existing object reconnects instead of a new one being
        // made.
        if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
            return mBluetoothGatt.connect();
        }
        // Any other GATT is closed first, which also stops RSSI polling and clears mConnected, so
        // at most one GATT is open.
        close();
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        mBluetoothGatt = device.connectGatt(this, autoConnect, mGattCallback);
        mBluetoothDeviceAddress = address;
        // True means the attempt started, not that it succeeded; success arrives later as
        // ACTION_GATT_CONNECTED.
        return mBluetoothGatt != null;
    }

    public void disconnect() {
        // Only drops the link; the GATT and address stay, so a later connect to the same address
        // reuses them, while close releases them.
        if (mBluetoothGatt != null) mBluetoothGatt.disconnect();
    }

    public void close() {
        stopGetRssi();
        if (mBluetoothGatt != null) mBluetoothGatt.close();
        mBluetoothGatt = null;
        mBluetoothDeviceAddress = null;
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void enableNotification() {
        BluetoothGattCharacteristic characteristic = characteristic(
                BluetoothProtocol.NOTIFICATION_SERVICE, BluetoothProtocol.NOTIFICATION_CHARACTERISTICS);
        // Does nothing until services are discovered, because characteristic returns null before
        // then.
        if (characteristic != null) mBluetoothGatt.setCharacteristicNotification(characteristic, true);
    }

    public boolean send(String data) {
        return write(data.getBytes(StandardCharsets.US_ASCII));
    }

    public boolean sendEncrypted(String data) {
        boolean factory = data.startsWith("F");
        String frame = factory ? data.substring(1) : data;
        // A leading "F" selects the factory key and is stripped; the rest is padded by AES.padZero
        // to 16, turned to hex and encrypted as one block. "FLGab" encrypts "LGab" with
        // FactoryKey, while "LGab" encrypts the same text with UserKey.
        return write(AES.encrypt(AES.asciiStringToHexString(AES.padZero(frame, 16)), factory ? AES.FactoryKey : AES.UserKey));
    }

    public boolean login(String password) {
        // The password goes in twice after "LG", and the leading "F" selects the factory key;
        // password "1234" sends "FLG12341234", which is encrypted as "LG12341234".
        return sendEncrypted("FLG" + password + password);
    }

    private final Runnable mRssiReader = new Runnable() {
        @Override
        public void run() {
            if (mBluetoothGatt != null) mBluetoothGatt.readRemoteRssi();
            // Reschedules itself every RSSI_PERIOD even while no GATT exists, so only stopGetRssi
            // or close ends the loop; each reading returns through onReadRemoteRssi.
            mHandler.postDelayed(this, RSSI_PERIOD);
        }
    };

    public void startGetRssi() {
        // Removing first keeps a second start from running two loops at once, which would double
        // the read rate.
        mHandler.removeCallbacks(mRssiReader);
        mHandler.post(mRssiReader);
    }

    public void stopGetRssi() {
        mHandler.removeCallbacks(mRssiReader);
    }

    private boolean write(byte[] value) {
        BluetoothGattCharacteristic characteristic = characteristic(
                BluetoothProtocol.WRITE_SERVICE, BluetoothProtocol.WRITE_CHARACTERISTICS);
        // Fails before services are discovered, while no GATT is open, or when the value to write
        // is null.
        if (characteristic == null || value == null) {
            Log.w(TAG, "Not linked, frame dropped");
            return false;
        }
        characteristic.setValue(value);
        // Completion is reported later through onCharacteristicWrite as
        // ACTION_WRITE_DATA_AVAILABLE; the return value only says whether the write was queued.
        return mBluetoothGatt.writeCharacteristic(characteristic);
    }

    private BluetoothGattCharacteristic characteristic(String service, String characteristic) {
        if (mBluetoothGatt == null) return null;
        BluetoothGattService gattService = mBluetoothGatt.getService(UUID.fromString(service));
        return gattService == null ? null : gattService.getCharacteristic(UUID.fromString(characteristic));
    }
}
