/*
 * View contract for the Bluetooth picker: it renders the saved and nearby device lists, scan state
 * and a progress dialog, and exposes taps, swipes and scan toggles as observables.
 */
package com.selravan.sports.ui.bt;

import android.bluetooth.BluetoothDevice;
import android.view.Menu;

import com.selravan.sports.base.ActivityComponent;
import com.selravan.sports.db.MyDevice;

import rx.Observable;

import java.util.List;

public interface BTView extends ActivityComponent {
    void showDevices(List<BluetoothDevice> foundDevices);

    boolean createOptionsMenu(Menu menu);

    void showSavedDevices(List<MyDevice> devices);

    boolean prepareOptionsMenu(Menu menu);

    Observable<Integer> nearbyDeviceClicks();

    Observable<Boolean> scanToggles();

    void showProgress();

    void hideProgress();

    void startScanUi();

    void stopScanUi();

    Observable<Integer> savedDeviceClicks();

    Observable<Long> deleteRequests();
}
