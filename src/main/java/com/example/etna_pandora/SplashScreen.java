/*
 * Scans for Bluetooth LE devices and hands the results to MainActivity. The scan starts only when
 * the permission result arrives, and a delayed task on the main looper ends it. The scan callback
 * and that task share the devices list: the callback fills it and the task passes it on.
 */
package com.example.etna_pandora;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;

/**
 * The launcher: scans for Bluetooth LE devices for SCAN_PERIOD, then opens MainActivity with the
 * named devices found, as "Devices": name, address, name, address, ...
 */
public class SplashScreen extends Activity {
    /**
     * In milliseconds, as postDelayed takes it: 5000 gives a five-second scan.
     */
    static final long SCAN_PERIOD = 5000;

    /**
     * Flat pairs: the name is at index 2k and its address at 2k+1.
     */
    private final ArrayList<String> devices = new ArrayList<>();
    private final Handler mHandler = new Handler();
    private BluetoothAdapter mBluetoothAdapter;

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Each named device once
            if (device.getName() != null && !devices.contains(device.getAddress())) {
                // Adding the name before the address keeps each pair in order.
                devices.add(device.getName());
                devices.add(device.getAddress());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // At target 30 a Bluetooth LE scan finds nothing without this permission.
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Runs for any result, since grantResults is never read.
        mBluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        mBluetoothAdapter.startLeScan(mLeScanCallback);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stopping first means no late advertisement can change the list after it is put
                // in the intent.
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                Intent intent = new Intent(SplashScreen.this, MainActivity.class);
                intent.putStringArrayListExtra("Devices", devices);
                startActivity(intent);
                finish();
            }
        }, SCAN_PERIOD);
    }
}
