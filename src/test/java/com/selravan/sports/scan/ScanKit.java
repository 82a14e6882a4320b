package com.selravan.sports.scan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selravan.sports.R;
import com.selravan.sports.StubServers;
import com.selravan.sports.component.MyApplication;
import com.selravan.sports.db.MyDevice;
import com.selravan.sports.ui.bt.BTActivity_;
import com.selravan.sports.ui.main.MainActivity;
import com.selravan.sports.ui.main.MainDataStore;
import com.selravan.sports.util.AppConfig;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/**
 * Shared part of the scan screen tests: the stub servers, Bluetooth, a signed-in user, the
 * launcher activity, the scan screen opened from the My tab's device row, touches on its lists and
 * a watch played on a GATT connection the app opened. Rx timers run on {@link #clock}.
 */
class ScanKit {
    static final String USER = "scan-user";
    final TestScheduler clock = new TestScheduler();
    final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    final MyApplication app = MyApplication.getInstance();
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private StubServers servers;
    ActivityController<MainActivity> main;
    ActivityController<BTActivity_> scan;

    ScanKit(File workDir) throws Exception {
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        servers = new StubServers(workDir);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        new AppConfig().setUserKey(USER);
    }

    MainActivity startMain(boolean bluetoothOn) {
        shadowOf(adapter).setEnabled(bluetoothOn);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(main);
        return main.get();
    }

    /** Taps the My tab, then its device row, and starts the screen that row asks for. */
    BTActivity_ openScan() {
        clock.advanceTimeBy(1, TimeUnit.SECONDS); // past the rows' double-tap guard
        ((ViewGroup) main.get().findViewById(R.id.tab_bar)).getChildAt(2).performClick();
        main.get().findViewById(R.id.device_rl).performClick();
        settle();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        scan = Robolectric.buildActivity(BTActivity_.class, intent).setup();
        screens.add(scan);
        settle();
        return scan.get();
    }

    MainDataStore mainData() {
        return (MainDataStore) main.get().getPresenter();
    }

    /** The main screen's current watch, as its views get it. */
    MyDevice mainDevice() {
        MyDevice[] shown = new MyDevice[1];
        mainData().getDeviceObservable().first().subscribe(d -> shown[0] = d);
        settle();
        return shown[0];
    }

    BluetoothDevice device(String address, String name, int type) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(type);
        return device;
    }

    void leFound(BluetoothDevice device) {
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, -60, new byte[0]);
        }
        settle();
    }

    void classicFound(BluetoothDevice device) {
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        settle();
    }

    boolean scanning() {
        return !shadowOf(adapter).getLeScanCallbacks().isEmpty() && adapter.isDiscovering();
    }

    BluetoothGatt lastGatt(BluetoothDevice device) {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        return gatts.isEmpty() ? null : gatts.get(gatts.size() - 1);
    }

    /** Name and address of each row shown. */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.device_name_tv)).getText() + " "
                    + ((TextView) row.findViewById(R.id.device_address_tv)).getText());
        }
        return rows;
    }

    void tap(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a pause, not a double tap
        View row = list.getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Drags the row to the right edge and lets the swipe animation finish. */
    void swipe(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f, w = list.getWidth();
        long t = SystemClock.uptimeMillis();
        float[] xs = {10, w * 0.3f, w * 0.6f, w - 10};
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, xs[3], y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
    }

    void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Waits, at most 5 s, for work done on the app's background threads. */
    void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    void finish() throws Exception {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).get().isDestroyed()) {
                screens.get(i).pause().stop().destroy();
            }
        }
        servers.stop();
        RxJavaHooks.reset();
    }

    /**
     * The watch's side of a GATT connection the app opened: it offers the watch's service,
     * reports the link up, keeps what the app writes and sends JSON back.
     */
    static class Watch {
        static final UUID SERVICE = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb7");
        final BluetoothGatt gatt;
        final StringBuffer received = new StringBuffer();
        private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(
                UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb8"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);

        Watch(BluetoothGatt gatt) {
            this.gatt = gatt;
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(notify);
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cba"),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
            shadowOf(gatt).addDiscoverableService(service);
            final BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
            shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                    app.onConnectionStateChange(g, status, state);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    app.onServicesDiscovered(g, status);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    received.append(new String(c.getValue()));
                    app.onCharacteristicWrite(g, c, status);
                }

                @Override
                @SuppressWarnings("deprecation")
                public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                    app.onCharacteristicChanged(g, c);
                }
            });
            shadowOf(gatt).notifyConnection(gatt.getDevice().getAddress());
        }

        @SuppressWarnings("deprecation")
        void send(String json) {
            notify.setValue(json.getBytes());
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        }
    }
}
