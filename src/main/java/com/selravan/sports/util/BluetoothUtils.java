package com.selravan.sports.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.provider.Settings;

import com.selravan.sports.component.MyApplication;

public class BluetoothUtils {
    private static final String FAKE_ADDRESS = "02:00:00:00:00:00";

    /**
     * True for LE and dual-mode devices, which are then reached over BLE.
     */
    public static boolean isLeCapable(BluetoothDevice device) {
        int type = device.getType();
        return type == BluetoothDevice.DEVICE_TYPE_LE || type == BluetoothDevice.DEVICE_TYPE_DUAL;
    }

    /**
     * The phone's own Bluetooth address. Android 6+ answers the fixed fake address, so the
     * secure setting is tried then; the fake address is returned when that is unreadable too.
     */
    public static String getAddress(BluetoothAdapter adapter) {
        String address = adapter != null ? adapter.getAddress() : null;
        if (address == null || FAKE_ADDRESS.equals(address)) {
            String stored = Settings.Secure.getString(
                    MyApplication.getInstance().getContentResolver(), "bluetooth_address");
            if (stored != null) {
                address = stored;
            }
        }
        return address;
    }
}
