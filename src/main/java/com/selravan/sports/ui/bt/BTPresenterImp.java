/*
 * Creates the Bluetooth presenter for a context; init fetches the system BluetoothManager before
 * initDependencies, which builds the scanner from it.
 */
package com.selravan.sports.ui.bt;

import android.bluetooth.BluetoothManager;
import android.content.Context;

public final class BTPresenterImp
        extends BTPresenterImpl {

    private Context context;

    private BTPresenterImp(Context context) {
        this.context = context;
        init();
    }

    public static BTPresenterImp create(Context context) {
        return new BTPresenterImp(context);
    }

    private void init() {
        // Must come before initDependencies, or the scanner would be built with a null manager.
        bluetoothManager = ((BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE));
        initDependencies();
    }
}
