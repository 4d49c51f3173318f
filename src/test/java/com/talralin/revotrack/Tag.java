package com.talralin.revotrack;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.talralin.revotrack.protocols.BluetoothProtocol;
import com.talralin.revotrack.utility.AES;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

/**
 * Plays the car's BLE tag through Robolectric's Bluetooth shadows: it offers the write and
 * notification characteristics, connects, reads the frames the app writes and answers them.
 */
public final class Tag {
    public final String address;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notification;

    public Tag(String address) {
        this.address = address;
    }

    /** Bluetooth LE present and on, and the app allowed to use it. */
    public static BluetoothAdapter enableBluetooth() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    /** Takes the app's latest connection to this tag and accepts it. */
    public void connect() {
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).getBluetoothGatts();
        gatt = gatts.get(gatts.size() - 1);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService write = new BluetoothGattService(UUID.fromString(BluetoothProtocol.WRITE_SERVICE),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        write.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(BluetoothProtocol.WRITE_CHARACTERISTICS),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattService notify = new BluetoothGattService(UUID.fromString(BluetoothProtocol.NOTIFICATION_SERVICE),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notification = new BluetoothGattCharacteristic(UUID.fromString(BluetoothProtocol.NOTIFICATION_CHARACTERISTICS),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addCharacteristic(notification);
        shadow.addDiscoverableService(write);
        shadow.addDiscoverableService(notify);
        shadow.allowCharacteristicNotification(notification);
        shadow.notifyConnection(address);
        AppHost.idle(0);
    }

    public void disconnect() {
        shadowOf(gatt).notifyDisconnection(address);
        AppHost.idle(0);
    }

    /** The latest frame as written, plain. */
    public String lastPlainFrame() {
        return new String(shadowOf(gatt).getLatestWrittenBytes(), StandardCharsets.US_ASCII);
    }

    /** The latest frame, decrypted with the given key, without its zero padding. */
    public String lastFrame(String key) {
        return AES.hexStringToAscii(AES.decrypt(shadowOf(gatt).getLatestWrittenBytes(), key)).replace("\0", "");
    }

    public void reply(byte[] value) {
        notification.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notification);
        AppHost.idle(0);
    }

    public void reply(String text) {
        reply(text.getBytes(StandardCharsets.US_ASCII));
    }

    /** Answers a login with this session key (16 bytes), which the app then encrypts with. */
    public void acceptLogin(String keyHex) {
        reply(AES.hexStringToByteArray(keyHex));
    }

    public void setRssi(int rssi) {
        shadowOf(gatt).setRssi(rssi);
    }
}
