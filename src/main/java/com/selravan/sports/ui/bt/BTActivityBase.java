/*
 * Runs the Bluetooth device picker. subscribeAll shows the saved devices, marking the one whose id
 * came in as connectedDeviceId, then wires presenter scan results and view events together. Nearby
 * devices that pass the presenter's filter and are not already saved are appended to foundDevices.
 * Picking a saved device, or a nearby one that passes validation, posts it on the EventBus and
 * closes the screen. Scanning starts at once, or after the user enables Bluetooth through a system
 * request answered in onActivityResult. All subscriptions live in one CompositeSubscription that
 * onDestroy cancels.
 */
package com.selravan.sports.ui.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.Menu;

import com.selravan.sports.R;
import com.selravan.sports.base.ActivityComponent;
import com.selravan.sports.base.BaseActivity;
import com.selravan.sports.base.EventBus;
import com.selravan.sports.base.Presenter;
import com.selravan.sports.db.MyDevice;
import com.selravan.sports.util.ToastUtils;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

import java.util.ArrayList;
import java.util.List;

public class BTActivityBase extends BaseActivity {
    BTView view;
    BTPresenter presenter;

    /**
     * Saved devices from the presenter, null when none are stored; positions from
     * savedDeviceClicks index into this list.
     */
    List<MyDevice> devices;
    private CompositeSubscription subscriptions;
    /**
     * Stays -1 unless the intent extra sets it before subscribeAll runs.
     */
    long connectedDeviceId = -1;

    /**
     * Grows as scan results arrive and is cleared when a new scan starts; positions from
     * nearbyDeviceClicks index into this list.
     */
    ArrayList<BluetoothDevice> foundDevices = new ArrayList<BluetoothDevice>();
    /**
     * Kept in a field so the validation result handler can post the device the result belongs to.
     */
    BluetoothDevice selectedDevice;

    @Override
    public ActivityComponent getComponent() {
        return view;
    }

    @Override
    public Presenter getPresenter() {
        return presenter;
    }

    /**
     * Must run after the view's widgets and lists are set up, since it shows lists and subscribes
     * to the view's subjects at once.
     */
    void subscribeAll() {
        devices = presenter.loadSavedDevices();
        if (devices != null) {
            for (int n = 0, size = devices.size(); n < size; ++n) {
                MyDevice device = devices.get(n);
                // Only the first match is flagged; the break stops the search there.
                if (device.getId() == connectedDeviceId) {
                    device.connect = true;
                    break;
                }
            }
        }

        view.showSavedDevices(devices);

        subscriptions = new CompositeSubscription();

        // Only nearby devices that are not saved yet are listed
        Subscription sub = presenter.scanDevices().filter(new Func1<BluetoothDevice, Boolean>() {
            @Override
            public Boolean call(BluetoothDevice device) {
                return isUnknownAddress(device.getAddress());
            }
        }).subscribe(new Action1<BluetoothDevice>() {
            @Override
            public void call(BluetoothDevice bluetoothDevice) {
                // The whole list is passed to the view again after each addition.
                foundDevices.add(bluetoothDevice);
                view.showDevices(foundDevices);
            }
        });
        subscriptions.add(sub);

        sub = view.scanToggles().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean enabled) {
                // Starting clears earlier results and hides the nearby section before scanning
                // again; stopping halts both scans and resets the scan UI.
                if (enabled) {
                    foundDevices.clear();
                    view.showDevices(null);
                    requestBluetoothEnable();
                } else {
                    presenter.stopScan();
                    view.stopScanUi();
                }
            }
        });
        subscriptions.add(sub);

        sub = view.savedDeviceClicks().subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer pos) {
                MyDevice device = devices.get(pos);
                // Tapping the device that is already connected posts nothing, but the screen
                // closes either way.
                if (device.getId() != connectedDeviceId) {
                        EventBus.getInstance().post(device);
                    }
                finish();
            }
        });
        subscriptions.add(sub);

        // Each tap on a nearby device shows progress and waits for the presenter's validation,
        // which is delivered on the main thread.
        sub = view.nearbyDeviceClicks()
                .flatMap(new Func1<Integer, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Integer pos) {
                        selectedDevice = foundDevices.get(pos);
                        view.showProgress();
                        return presenter.connect(selectedDevice);
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean valid) {
                        view.hideProgress();
                        // A valid device is posted after finish() is requested; an invalid one
                        // leaves the screen open and shows a toast.
                        if (valid) {
                            finish();
                            EventBus.getInstance().post(selectedDevice);
                        } else {
                            ToastUtils.showToast(getApplicationContext(), R.string.illegal_device);
                        }
                    }
                });
        subscriptions.add(sub);

        sub = view.deleteRequests().subscribe(new Action1<Long>() {
            @Override
            public void call(Long id) {
                // removeDevice rewrites the stored favourites and reports whether the current
                // device moved to another one.
                boolean changed = presenter.removeDevice(id);
                // The swiped row leaves the saved list, which is shown again.
                for (int n = devices.size() - 1; n >= 0; --n) {
                    if (id.equals(devices.get(n).getId())) {
                        devices.remove(n);
                    }
                }
                view.showSavedDevices(devices);
                // When the current device moved, the new current device is posted so it becomes
                // active.
                if (changed) {
                    connectDevice(presenter.getCurrentDeviceId());
                }
            }
        });
        subscriptions.add(sub);

        // Scanning is requested only after the scan subscription is in place.
        requestBluetoothEnable();

    }

    /**
     * When Bluetooth is already on, startScan has just started both scans, so the scan UI
     * starts too.
     */
    private void requestBluetoothEnable() {
        //check if bluetooth is enabled
        if (!presenter.startScan()) {
            // Request code 1000 is matched in onActivityResult, which starts scanning once the
            // user turns Bluetooth on.
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1000);
        } else {
            view.startScanUi();
        }
    }

    /**
     * deviceId holds a saved device's id as text; it is compared with String.valueOf(getId()).
     */
    private void connectDevice(String deviceId) {
        // Example: deviceId "5" posts the saved device whose getId() is 5, and no match posts
        // nothing; a null id posts the string "7" instead.
        if (deviceId != null) {
            for (int n = 0, size = devices.size(); n < size; ++n) {
                final MyDevice device = devices.get(n);
                if (deviceId.equals(String.valueOf(device.getId()))) {
                     EventBus.getInstance().post(device);
                    break;
                }
            }
        } else {
            EventBus.getInstance().post("7");
        }
    }

    /**
     * Returns true when the address matches neither the LE nor the classic address of any saved
     * device, and also when no devices are loaded.
     */
    private Boolean isUnknownAddress(final String address) {
        if (devices != null) {
            for (int n = 0, size = devices.size(); n < size; ++n) {
                MyDevice device = devices.get(n);
                if (address.equals(device.getBtLeAddress()) || address.equals(device.getBtAddress())) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu creation and preparation go to the view, which shows either the scan or the stop
        // action.
        return view.createOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return view.prepareOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Null when onDestroy runs before subscribeAll, in which case nothing is cancelled.
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a positive answer to request 1000 starts scanning; after a refusal no scan UI is
        // started.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            presenter.startScan();
            view.startScanUi();
        }
    }
}
