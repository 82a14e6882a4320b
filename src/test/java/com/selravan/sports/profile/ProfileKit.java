/*
 * Gives the profile tests one phone to drive. Construction must come first: it installs global
 * RxJava hooks and brings up the server replacements, and stop must come last to destroy every
 * screen, stop the servers and reset those hooks. start stores the controller and activity that
 * tab, tap, text and presenter read. opened takes the next started intent, checks its class,
 * builds that screen with the same intent and records it for teardown. connect sends a Watch to
 * the app and scripts the handshake by waiting for each app message in turn through Watch.await
 * and replying with Watch.say.
 */
package com.selravan.sports.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selravan.sports.R;
import com.selravan.sports.StubServers;
import com.selravan.sports.base.EventBus;
import com.selravan.sports.ui.main.MainActivity;
import com.selravan.sports.ui.main.MainPresenter;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;

/**
 * The phone for the profile tests: Bluetooth on, the server replacements on loopback, Rx timers on
 * a test clock and io work on the calling thread; the app started from its launcher activity; and
 * a BLE watch played through Robolectric's Bluetooth shadows.
 */
final class ProfileKit {
    /**
     * The user key the tests store before start so that the app begins signed in as this user.
     */
    static final String USER = "5150_QQ";
    /**
     * Set below as the computation scheduler, so Rx timers fire only when a test advances it; for
     * example, advancing 30 s ends the discovery in the call-notice test.
     */
    final TestScheduler clock = new TestScheduler();
    final StubServers servers;
    /**
     * Both are set by start; a test may swap them for a new main activity, as the log-out test
     * does.
     */
    ActivityController<MainActivity> controller;
    /**
     * Every screen built by opened, kept so that stop can destroy each one still alive.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    MainActivity activity;

    ProfileKit() throws Exception {
        // These hooks are global to RxJava, so stop resets them; without that, later tests would
        // inherit this clock.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        // Io work then runs on the subscribing thread, so its results are in place once the main
        // looper has been idled.
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // This adapter address comes back as bt_address in the app's createbond message.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("11:22:33:44:55:66");
        // The servers work from a "srv" folder in the app's cache directory and are stopped in
        // stop.
        servers = new StubServers(new File(RuntimeEnvironment.getApplication().getCacheDir(), "srv"));
    }

    MainActivity start() {
        // setup takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs the work the activity posted, so the first screen and any dialog are up before the
        // caller looks.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    void restart() {
        // Only the activity is rebuilt; stored preferences and database rows remain, so a restart
        // shows what was saved.
        controller.pause().stop().destroy();
        start();
    }

    void stop() throws Exception {
        for (ActivityController<?> screen : screens) {
            // Skips screens that a test already closed itself.
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        // The controller is null when a test never called start, as in the download-failure test.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        servers.stop();
        RxJavaHooks.reset();
    }

    MainPresenter presenter() {
        return (MainPresenter) activity.getPresenter();
    }

    /**
     * Clicks the child of the tab bar at this index; the tests use 2 for the profile tab.
     */
    void tab(int index) {
        ((ViewGroup) activity.findViewById(R.id.tab_bar)).getChildAt(index).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps a view of the main screen and lets the click through. */
    void tap(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the last dialog shown anywhere, cast to MaterialDialog; any other dialog type fails
     * with ClassCastException.
     */
    static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static void ok(MaterialDialog dialog) {
        // Idling after the click lets the dialog's callback finish before the test asserts.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The activity the main screen started last, checked to be cls and opened. */
    <T extends Activity> ActivityController<T> opened(Class<T> cls) {
        // Takes the intent off the started-activity queue, so a second call sees the next one; if
        // nothing was started, the next line fails on null.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Building from the started intent keeps its extras, such as connectedDeviceId.
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        screens.add(screen);
        return screen;
    }

    /** Hands the watch over as the scan screen does and runs the session and parameter exchange. */
    Watch connect() {
        // The Watch registers its connection interceptor now, before the app connects.
        Watch watch = new Watch();
        // The device goes on the app's event bus the way the scan screen hands a chosen watch
        // over, and the app then opens GATT to it.
        EventBus.getInstance().post(watch.device);
        ShadowLooper.idleMainLooper();
        ((ShadowBluetoothGatt) Shadow.extract(watch.gatt)).notifyConnection(watch.address);
        // Each step waits for the app's command and then answers it: session gets sessionreply,
        // getparam gets sendparam, and then the app sends its first createbond.
        watch.await("session", 0);
        watch.say("{\"cmd\":\"sessionreply\",\"datetime\":\"240301120000\",\"status\":1}");
        watch.await("getparam", 0);
        watch.say("{\"cmd\":\"sendparam\",\"datetime\":\"240301120000\",\"pr_ver\":\"1.2\","
                + "\"config\":{\"cid\":\"SW01\",\"td_sw_ver\":\"V1.0\",\"pedometer\":1,\"bt\":1,"
                + "\"bt_address\":\"a0:11:22:33:44:55\",\"bt_le_address\":\"c0:22:33:44:55:66\"},"
                + "\"init\":{\"work_mode\":0,\"height\":\"170\",\"weight\":\"120\",\"call\":0,\"sms\":0,\"epo_ver\":\"\"}}");
        // createbond #1 ends the handshake; later createbond messages are counted from here, so
        // the call-notice test waits for #2 and #3.
        watch.await("createbond", 0);
        return watch;
    }

    /** A BLE watch: serves the app's GATT service and keeps every chunk the app writes. */
    static final class Watch {
        /**
         * The watch offers one primary service with a notify characteristic (the watch speaks) and
         * a write characteristic (the app writes).
         */
        private static final UUID SERVICE = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb7");
        private static final UUID NOTIFY = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb8");
        private static final UUID WRITE = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cba");
        final String address = "C0:22:33:44:55:66";
        final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        /**
         * All chunks the app has written, joined in order; await and count search this text.
         */
        private final StringBuffer written = new StringBuffer();
        /**
         * These three are set by serve when the app connects, so say works only after that.
         */
        private BluetoothGatt gatt;
        private BluetoothGattCallback app;
        private BluetoothGattCharacteristic notify;

        Watch() {
            shadowOf(device).setName("SW01-5566");
            shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
            // The interceptor calls serve with each BluetoothGatt that the app opens to this
            // device.
            shadowOf(device).setGattConnectionInterceptor(this::serve);
        }

        /**
         * Builds the service, makes it discoverable, allows notifications on NOTIFY and then wraps
         * the app's callback so that writes can be recorded.
         */
        private void serve(BluetoothGatt newGatt) {
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ);
            service.addCharacteristic(notify);
            service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            ShadowBluetoothGatt shadow = Shadow.extract(newGatt);
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(notify);
            // Keeps the app's own callback; the wrapper forwards every event to it.
            app = shadow.getGattCallback();
            shadow.setGattCallback(new BluetoothGattCallback() {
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
                    // ISO-8859-1 turns each byte into one char, so a UTF-8 sequence split across
                    // two writes survives the join, and ASCII JSON reads unchanged.
                    written.append(new String(c.getValue(), StandardCharsets.ISO_8859_1));
                    app.onCharacteristicWrite(g, c, status);
                }
            });
            // A later connection replaces gatt, notify and app, so the watch always talks on the
            // latest one.
            gatt = newGatt;
        }

        /** One message from the watch, in 20-byte notifications. */
        void say(String json) {
            // Splits the UTF-8 bytes into 20-byte notifications sent in order; for example, 45
            // bytes go out as 20, 20 and 5.
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < bytes.length; i += 20) {
                notify.setValue(Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + 20)));
                app.onCharacteristicChanged(gatt, notify);
            }
        }

        /**
         * Waits (bounded) for the app's message with this command after the given count of such
         * messages, and returns it.
         */
        JSONObject await(String cmd, int skip) {
            // Matches only messages whose first key is cmd and that have no space after the colon.
            String start = "{\"cmd\":\"" + cmd + "\"";
            // Tries up to 500 polls, each with a looper idle and a 5 ms sleep, which is about 2.5
            // s of sleeping before fail.
            for (int tries = 0; tries < 500; tries++) {
                String text = written.toString();
                int at = -1;
                // Finds occurrence skip+1, each search starting one past the last hit; skip 0
                // gives the first, skip 2 the third.
                for (int i = 0; i <= skip; i++) {
                    at = text.indexOf(start, at + 1);
                    if (at < 0) {
                        break;
                    }
                }
                if (at >= 0) {
                    try {
                        // The tokener reads only the first value from the match, so later messages
                        // do no harm; an object not yet complete throws, and the loop polls again.
                        return (JSONObject) new JSONTokener(text.substring(at)).nextValue();
                    } catch (Exception e) {
                        // not all chunks are out yet
                    }
                }
                ShadowLooper.idleMainLooper();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            // fail throws, so the null return is reached only to satisfy the compiler.
            fail("the app sent no " + cmd + " #" + (skip + 1) + "; sent: " + written);
            return null;
        }

        int count(String cmd) {
            // split with limit -1 keeps trailing empty pieces, so the piece count is matches plus
            // one; two createbond messages give 3 pieces, and the result is 2.
            return written.toString().split("\\{\"cmd\":\"" + cmd + "\"", -1).length - 1;
        }
    }
}
