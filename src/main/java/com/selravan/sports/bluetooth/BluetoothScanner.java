/*
 * Finds nearby Bluetooth devices in two ways: a BLE scan filtered by service UUIDs, and a classic
 * discovery received through a broadcast receiver. Both publish devices through the one stream
 * from getDevices. Each mode ends after ten seconds by its own timer, or earlier through its stop
 * method. Both modes share foundAddresses, which a starting mode clears only when the other mode
 * is idle, so a device seen by both is published once. release stops both modes and completes the
 * device stream.
 */
package com.selravan.sports.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.selravan.sports.component.MyApplication;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class BluetoothScanner {
    final boolean bleSupported;
    BluetoothManager bluetoothManager;
    PublishSubject<BluetoothDevice> deviceSubject;
    volatile boolean discovering;
    volatile boolean scanning;
    /**
     * Addresses already published in the current round; onDeviceFound drops repeats from either
     * mode.
     */
    HashSet<String> foundAddresses = new HashSet<>();
    Subscription leScanTimer;
    Subscription discoveryTimer;

    public BluetoothScanner(BluetoothManager bluetoothManager) {
        this.bluetoothManager = bluetoothManager;
        deviceSubject = PublishSubject.create();
        bleSupported = checkBleSupport();
    }

    private boolean checkBleSupport() {
        return MyApplication.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public void release() {
        stopLeScan();
        stopDiscovery();
        deviceSubject.onCompleted();
        bluetoothManager = null;
    }

    public void stopLeScan() {
        if (scanning) {
            leScanTimer.unsubscribe();
            bluetoothManager.getAdapter().stopLeScan(leCallback);
            scanning = false;
        }
    }

    public synchronized void stopDiscovery() {
        if (discovering) {
            discoveryTimer.unsubscribe();
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
            MyApplication.getInstance().unregisterReceiver(discoveryReceiver);
            discovering = false;
        }
    }

    public Observable<BluetoothDevice> getDevices() {
        return deviceSubject;
    }

    BluetoothAdapter.LeScanCallback leCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            onDeviceFound(device);
        }

    };

    BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice newDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                onDeviceFound(newDevice);
            }
        }
    };

    public boolean startLeScan(UUID[] serviceUuids) {
        // On a device without BLE the call returns true and no scan is started.
        if (!bleSupported) return true;

        final BluetoothAdapter adapter = bluetoothManager.getAdapter();
        // false is returned only when the adapter is missing or switched off.
        if (adapter == null || !adapter.isEnabled()) return false;
        // Any running LE scan and its timer are stopped first, so a second call restarts the
        // ten-second window instead of adding a second callback.
        stopLeScan();

        // While a classic discovery runs, its addresses stay in the set, so the LE scan does not
        // report those devices again.
        if (!discovering) foundAddresses.clear();
        scanning = true;
        // the LE scan stops by itself after ten seconds
        leScanTimer =
                Observable.timer(10, TimeUnit.SECONDS)
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                adapter.stopLeScan(leCallback);
                                scanning = false;
                            }
                        });

        adapter.startLeScan(serviceUuids, leCallback);
        return true;
    }

    private void onDeviceFound(BluetoothDevice device) {
        // HashSet.add returns false for a known address, so each address is emitted at most once
        // until the set is cleared.
        if (foundAddresses.add(device.getAddress())) {
            deviceSubject.onNext(device);
        }
    }

    public boolean startDiscovery() {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            // With no adapter at all, the device stream ends in an error and true is returned.
            deviceSubject.onError(null);
            return true;
        }

        if (!adapter.isEnabled()) return false;
        // A running discovery is cancelled and its receiver unregistered first, so the receiver is
        // registered only once at a time.
        stopDiscovery();

        if (!scanning) foundAddresses.clear();
        discovering = true;
        IntentFilter filters = new IntentFilter();
        filters.addAction(BluetoothDevice.ACTION_FOUND);
        MyApplication.getInstance().registerReceiver(discoveryReceiver, filters);
        // classic discovery stops by itself after ten seconds
        discoveryTimer =
                Observable.timer(10, TimeUnit.SECONDS)
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                // This locks on the scanner, as stopDiscovery does, and rechecks
                                // discovering. If the timer and a manual stop meet, the receiver
                                // is unregistered only once.
                                synchronized (BluetoothScanner.this) {
                                    if (!discovering) return;
                                    adapter.cancelDiscovery();
                                    MyApplication.getInstance()
                                            .unregisterReceiver(discoveryReceiver);
                                    discovering = false;
                                }
                            }
                        });

        // Discovery starts only after the receiver is registered, so no ACTION_FOUND broadcast
        // from it is missed.
        adapter.startDiscovery();
        return true;
    }
}
