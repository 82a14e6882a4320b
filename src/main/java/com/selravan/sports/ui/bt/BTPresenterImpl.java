/*
 * Backs the Bluetooth picker with a scanner, a validator, the device table and per-user settings.
 * Scan results are kept only when the device name matches the supported prefixes. Saved devices
 * are read by the id strings held in the user's favourite list, and removing a device rewrites
 * that list and may move the current device. initDependencies must run before the other methods,
 * since it creates the scanner and the DAO.
 */
package com.selravan.sports.ui.bt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;

import com.selravan.sports.bluetooth.BluetoothScanner;
import com.selravan.sports.bluetooth.BluetoothValidator;
import com.selravan.sports.component.MyApplication;
import com.selravan.sports.db.DaoSession;
import com.selravan.sports.db.MyDevice;
import com.selravan.sports.db.MyDeviceDao;
import com.selravan.sports.util.AppConfig;
import com.selravan.sports.util.UserConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;


import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class BTPresenterImpl implements BTPresenter {

    // Names of the supported device models
    private static final Pattern DEVICE_NAME_PATTERN = Pattern.compile("^(EQC|SW01|V11|LE).*$");

    BluetoothValidator validator = new BluetoothValidator();

    MyDeviceDao deviceDao;

    BluetoothManager bluetoothManager;

    BluetoothScanner bluetoothScanner;

    private UserConfig deviceStore;

    void initDependencies() {
        // The store is keyed by the user key from AppConfig.
        String id = new AppConfig().getUserKey();
        if (id != null) {
            // Without a last device, deviceStore stays null and loadSavedDevices and
            // getCurrentDeviceId both return null.
            deviceStore = new UserConfig(id);
        }
        bluetoothScanner = new BluetoothScanner(bluetoothManager);
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        // Clearing greenDAO's identity scopes makes later queries build fresh entities from the
        // database rather than return cached objects.
        daoSession.clearIdentityScopes();
        deviceDao = daoSession.getMyDeviceDao();
    }

    @Override
    public void release() {
        bluetoothScanner.release();
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public boolean startScan() {
        // The && short-circuits: if the LE scan does not start, discovery is never tried, and the
        // false result makes the activity ask for Bluetooth to be enabled.
        return bluetoothScanner.startLeScan(null) && bluetoothScanner.startDiscovery();
    }

    @Override
    public void stopScan() {
        bluetoothScanner.stopLeScan();
        bluetoothScanner.stopDiscovery();
    }

    @Override
    public Observable<BluetoothDevice> scanDevices() {
        return bluetoothScanner.getDevices()
                .filter(new Func1<BluetoothDevice, Boolean>() {
                    @Override
                    public Boolean call(BluetoothDevice device) {
                        String name = device.getName();
                        // Devices without a name are dropped.
                        return name == null ? Boolean.FALSE
                                : DEVICE_NAME_PATTERN.matcher(name).matches();
                    }
                });
    }

    @Override
    public boolean removeDevice(Long id) {
        // Favourites are database ids stored as strings, so the Long id is compared as text.
        List<String> favoriteDevices = deviceStore.getFavoriteDevices();
        boolean changed = false;

        // With a single favourite the whole list is cleared, whichever id was passed, and a change
        // is reported.
        if (favoriteDevices.size() == 1) {
            deviceStore.setFavoriteDevices(null);
            changed = true;
        } else {
            List<String> saved = new ArrayList<>();
            String dbId = id.toString();
            for (String device : favoriteDevices) {
                if (!dbId.equals(device)) {
                    saved.add(device);
                }
            }
            deviceStore.setFavoriteDevices(saved);
            String currentDevice = deviceStore.getCurrentDevice();
            // Example: favourites ["3","5","8"] with current "5"; removing 5 stores ["3","8"],
            // makes "3" current and returns true, while removing 8 instead returns false.
            if (dbId.equals(currentDevice)) {
                deviceStore.setCurrentDevice(saved.get(0));
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public List<MyDevice> loadSavedDevices() {
        List<MyDevice> devices = null;
        if (deviceStore != null) {
            List<String> favoriteDevices = deviceStore.getFavoriteDevices();
            if (favoriteDevices != null) {
                // Fetches only rows whose id is in the favourite list; the result is null when
                // there is no store or no list.
                devices = deviceDao.queryBuilder().where(MyDeviceDao.Properties.Id.in(favoriteDevices)).list();
            }
        }
        return devices;
    }

    @Override
    public Observable<Boolean> connect(BluetoothDevice device) {
        // Validation results are delivered on the main thread so the caller can update views
        // directly.
        return validator.validateDevice(device).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public String getCurrentDeviceId() {
        return deviceStore != null ? deviceStore.getCurrentDevice() : null;
    }
}
