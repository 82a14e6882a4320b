package com.selravan.sports.ui.main;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.selravan.sports.base.BaseActivity;

/**
 * Builds the main presenter for its activity.
 */
public final class MainPresenterImp extends MainPresenter {

    private MainPresenterImp(BaseActivity context) {
        this.context = context;
        init();
    }

    public static MainPresenterImp create(BaseActivity context) {
        return new MainPresenterImp(context);
    }

    private void init() {
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Runs after bluetoothManager is assigned, because requestLocation builds the scanner
        // from it.
        requestLocation();
    }
}
