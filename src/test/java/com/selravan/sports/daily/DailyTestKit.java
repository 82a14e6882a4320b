package com.selravan.sports.daily;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selravan.sports.component.MyApplication;
import com.selravan.sports.db.Daily;
import com.selravan.sports.db.DaoSession;
import com.selravan.sports.db.LocationData;
import com.selravan.sports.db.MyDevice;
import com.selravan.sports.ui.main.MainActivity;
import com.selravan.sports.util.AppConfig;
import com.selravan.sports.util.UserConfig;
import com.selravan.stubs.HttpStubServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;

/**
 * Shared setup of the Daily tab tests: a signed-in user, the HTTP replacement as proxy, the app's
 * Rx timers on a virtual clock and its io work inline, and the main activity started as a user
 * would.
 */
final class DailyTestKit {
    static final String USER = "openid_WEIXIN";
    static final String WATCH = "C4:7C:8D:6A:10:01";

    /** Runs the app's debounce, throttle and timers; advanced by settle() and click(). */
    final TestScheduler clock = new TestScheduler();
    final MyApplication app = MyApplication.getInstance();
    final DaoSession db = app.getDaoSession();
    private final List<ActivityController<MainActivity>> running = new ArrayList<>();
    private HttpStubServer http;

    void setUp() throws Exception {
        // The app's own System.currentTimeMillis() reads Robolectric's clock; start it at today.
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        http = new HttpStubServer(new File("stubs/data"));
        http.useAsProxy();
        new AppConfig().setUserKey(USER);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    void tearDown() {
        for (ActivityController<MainActivity> controller : running) {
            controller.pause().stop().destroy();
        }
        http.stop();
        RxJavaHooks.reset();
        CityGeocoder.answer = null;
    }

    MainActivity start() {
        running.add(Robolectric.buildActivity(MainActivity.class).setup());
        settle();
        return running.get(running.size() - 1).get();
    }

    /** Closes the app and starts it again. */
    MainActivity restart() {
        running.remove(running.size() - 1).pause().stop().destroy();
        return start();
    }

    /** Leaves the app and comes back (onStop, onStart). */
    void leaveAndReturn() {
        running.get(running.size() - 1).pause().stop().restart().start().resume();
        settle();
    }

    /** Runs what is posted, then one virtual second (the summary's debounce), then the posts. */
    void settle() {
        ShadowLooper.idleMainLooper();
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
    }

    /** A tap after the click throttle's window. */
    void click(View view) {
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static void ok(MaterialDialog dialog) {
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String dayKey(Date day) {
        return new SimpleDateFormat("yyMMdd", Locale.getDefault()).format(day);
    }

    static Date daysAgo(int days) {
        return new Date(new Date().getTime() - days * 24L * 3600 * 1000);
    }

    /** A watch the user bound earlier, current in the profile. */
    MyDevice saveWatch() {
        MyDevice watch = new MyDevice(null, null, WATCH, "SW01", null, null);
        db.getMyDeviceDao().insert(watch);
        new UserConfig(USER).selectDevice(watch.getId());
        return watch;
    }

    /** A synced day: steps walk/run/climb, metres walk/run/climb/ride, kcal walk/run/climb/ride. */
    void saveDay(String address, String key, int[] steps, int[] metres, float[] kcal) {
        db.getDailyDao().insert(new Daily(null, address, key, steps[0], steps[1], steps[2],
                metres[0], metres[1], metres[2], metres[3], 0, 0, 0, 0,
                kcal[0], kcal[1], kcal[2], kcal[3], key, null));
    }

    /** A synced GPS point; time is yyMMddHHmmss, mode "1" walk, "2" run, "3" ride, "7" climb. */
    void savePoint(String address, String time, double lat, double lng, String mode) {
        db.getLocationDataDao().insert(new LocationData(null, time.substring(0, 6), address, time,
                lat, lng, mode, 10, null, 20f, time));
    }

    /** A GPS fix; waits (bounded) until the app has taken it. */
    void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(new Date().getTime());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        final String taken = lat + "," + lng;
        await(() -> taken.equals(new AppConfig().getLastLocation()));
        settle();
    }

    /** Runs the main looper until the condition holds, for at most 5 s (address lookups run on a worker). */
    static void await(BooleanSupplier condition) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A field the stand-ins and views keep without a getter (markers, polylines, camera, progress). */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Geocoder answer for the location stand-in, which makes a new Geocoder per lookup. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        static volatile Address answer;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            return answer == null ? Collections.<Address>emptyList() : Collections.singletonList(answer);
        }
    }

    static void answerAddress(String province, String city) {
        Address address = new Address(Locale.CHINA);
        address.setAdminArea(province);
        address.setLocality(city);
        CityGeocoder.answer = address;
    }

    /**
     * The watch on the other end of the app's BLE link: offers the app's service, records what the
     * app writes and sends JSON the way the watch notifies it.
     */
    static final class Watch extends BluetoothGattCallback {
        private final BluetoothGatt gatt;
        private final BluetoothGattCallback app;
        private final BluetoothGattCharacteristic notify;
        private final ByteArrayOutputStream written = new ByteArrayOutputStream();

        /** Takes the app's latest connection to the device and completes it. */
        Watch(BluetoothDevice device) {
            List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
            gatt = gatts.get(gatts.size() - 1);
            app = shadowOf(gatt).getGattCallback();
            BluetoothGattService service = new BluetoothGattService(
                    UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb7"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            notify = new BluetoothGattCharacteristic(UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb8"),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            service.addCharacteristic(notify);
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cba"),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).setGattCallback(this);
            shadowOf(gatt).notifyConnection(device.getAddress());
            ShadowLooper.idleMainLooper();
        }

        void send(String json) {
            notify.setValue(json.getBytes(StandardCharsets.UTF_8));
            app.onCharacteristicChanged(gatt, notify);
            ShadowLooper.idleMainLooper();
        }

        /** Everything the app has written so far. */
        String written() {
            return new String(written.toByteArray(), StandardCharsets.UTF_8);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            written.write(c.getValue(), 0, c.getValue().length);
            app.onCharacteristicWrite(g, c, status);
        }
    }
}
