/*
 * Starts a BLE scan when its view is created and stops it when the wizard leaves the step. Each
 * newly seen device is appended to mDevices and to the list adapter together, so a row's position
 * indexes its device. Tapping a row fills the two context variables, which the wizard library
 * shares with later steps, then advances through the parent wizard; canGoNext stays false until a
 * device is picked.
 */
package com.talralin.revotrack.views.communicationSetUp.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talralin.revotrack.R;

import org.codepond.wizardroid.WizardStep;
import org.codepond.wizardroid.persistence.ContextVariable;

import java.util.ArrayList;
import java.util.List;

/**
 * First step of the Bluetooth set-up: scans for tags and lists them. Picking one stores its name
 * and address for the next steps and moves on.
 */
public class BluetoothStep1 extends WizardStep {

    @ContextVariable
    private String mDeviceName;
    /**
     * Read by canGoNext, so the wizard cannot move on while this is null.
     */
    @ContextVariable
    private String mDeviceAddr;

    private final List<BluetoothDevice> mDevices = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private BluetoothLeScanner mScanner;

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // A device already listed is skipped, so repeated advertisements from one tag give one
            // row; BluetoothDevice equality compares addresses.
            if (mDevices.contains(device)) return;
            mDevices.add(device);
            // Devices that advertise no name show "?" above their address.
            mAdapter.add((device.getName() == null ? "?" : device.getName()) + "\n" + device.getAddress());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tutorial_bluetooth_step1, container, false);
        mAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        ListView list = view.findViewById(R.id.device_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, item, position, id) -> {
            // Position maps straight into mDevices because rows and devices are added in the same
            // order.
            BluetoothDevice device = mDevices.get(position);
            mDeviceName = device.getName();
            mDeviceAddr = device.getAddress();
            ((BluetoothSetUpWizard) getParentFragment()).goNext();
        });
        BluetoothAdapter adapter = ((BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // With no adapter, or no scanner while Bluetooth is off, the list stays empty and no scan
        // starts.
        mScanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (mScanner != null) mScanner.startScan(mScanCallback);
        return view;
    }

    @Override
    public void onExit(int exitCode) {
        // Stopping with the same callback object ends the scan begun in onCreateView.
        if (mScanner != null) mScanner.stopScan(mScanCallback);
    }

    @Override
    public boolean canGoNext() {
        return mDeviceAddr != null;
    }
}
