/*
 * Presenter contract for the Bluetooth picker: starting and stopping scans, streaming filtered
 * scan results, reading and removing saved devices, validating a chosen device and naming the
 * current one.
 */
package com.selravan.sports.ui.bt;

import android.bluetooth.BluetoothDevice;

import com.selravan.sports.base.Presenter;
import com.selravan.sports.db.MyDevice;

import rx.Observable;

import java.util.List;

public interface BTPresenter extends Presenter {

    boolean startScan();

    Observable<BluetoothDevice> scanDevices();

    List<MyDevice> loadSavedDevices();

    boolean removeDevice(Long id);

    void stopScan();

    Observable<Boolean> connect(BluetoothDevice device);

    String getCurrentDeviceId();
}
