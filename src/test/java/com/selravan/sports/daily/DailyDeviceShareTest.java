/*
 * Robolectric tests of the Daily tab's device status view and share button, run with the zh-rCN
 * resources. Each test starts MainActivity through DailyTestKit, which supplies the virtual Rx
 * clock and the HTTP proxy. The Bluetooth tests act on the shadow default adapter: they switch it
 * on or off and post a remote device on the app's EventBus. They can also stand in for the watch
 * with DailyTestKit.Watch, which completes the app's latest GATT connection and records what the
 * app writes. The share test checks what the app logs under the tag ShareAction.
 */
package com.selravan.sports.daily;

import static com.selravan.sports.daily.DailyTestKit.WATCH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selravan.sports.R;
import com.selravan.sports.base.EventBus;
import com.selravan.sports.db.MyDevice;
import com.selravan.sports.ui.bt.BTActivity_;
import com.selravan.sports.ui.main.MainActivity;
import com.selravan.sports.view.ShareDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Daily tab from the launcher activity: the device status button and the share button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class DailyDeviceShareTest {
    /**
     * JUnit makes a new instance per test method, so setUp and tearDown always pair up on the same
     * kit.
     */
    private final DailyTestKit kit = new DailyTestKit();
    /**
     * The shadowed default adapter is the one the app gets, so enabling or disabling it here is
     * what the app sees.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    @Before
    public void setUp() throws Exception {
        kit.setUp();
    }

    @After
    public void tearDown() {
        kit.tearDown();
    }

    /** The status line and the last-sync line of the device status view. */
    private static TextView statusLine(View status, int line) {
        // Child 1 of the status view is treated as a group whose child 0 is the status text and
        // child 1 the last-sync text; reordering that layout breaks every assertion using this
        // helper.
        return (TextView) ((ViewGroup) ((ViewGroup) status).getChildAt(1)).getChildAt(line);
    }

    /**
     * With no watch the tap opens the scan screen; with a watch handed over while Bluetooth
     * is off it asks to enable Bluetooth, and connects once the user agrees.
     */
    @Test
    public void statusTapWithoutConnectedWatch() {
        // Bluetooth is off before start, so the tap later in this test must go through the enable
        // request.
        shadowOf(adapter).setEnabled(false);
        MainActivity activity = kit.start();
        View status = activity.findViewById(R.id.device_status_view);
        assertEquals(activity.getString(R.string.no_device), statusLine(status, 0).getText().toString());
        // With no watch the status reads no_device and the tap starts BTActivity_ as a plain
        // activity, not for a result.
        kit.click(status);
        assertEquals(BTActivity_.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        BluetoothDevice watch = adapter.getRemoteDevice(WATCH);
        shadowOf(watch).setType(BluetoothDevice.DEVICE_TYPE_LE);
        // The app takes a BluetoothDevice posted on the EventBus as its watch; idling the looper
        // lets the subscriber update the status to disconnected.
        EventBus.getInstance().post(watch);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.disconnected), statusLine(status, 0).getText().toString());
        kit.click(status);
        // With the adapter off, the tap asks for ACTION_REQUEST_ENABLE through
        // startActivityForResult with request code 1000.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertEquals(1000, request.requestCode);

        // Counting GATT connections first lets the assertion below demand exactly one new
        // connection.
        int connections = shadowOf(watch).getBluetoothGatts().size();
        shadowOf(adapter).setEnabled(true);
        // The adapter is switched on first, as the system would be before answering RESULT_OK,
        // then the result is delivered for that request.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(connections + 1, shadowOf(watch).getBluetoothGatts().size());
    }

    /** Tapping a connected watch's status sends getdata and shows the sync time. */
    @Test
    public void statusTapSyncsConnectedWatch() {
        // saveWatch selects the watch in the user's profile, so start() connects at once and Watch
        // below can take that connection.
        MyDevice saved = kit.saveWatch();
        MainActivity activity = kit.start();
        DailyTestKit.Watch watch = new DailyTestKit.Watch(adapter.getRemoteDevice(WATCH));
        // On connection the app opens the link with a session command.
        assertTrue(watch.written().contains("\"cmd\":\"session\""));
        // Both messages carry datetime 240501080000; after sendparam names the watch's own address
        // the status reads sync_data.
        watch.send("{\"cmd\":\"sessionreply\",\"datetime\":\"240501080000\",\"status\":1}");
        watch.send("{\"cmd\":\"sendparam\",\"datetime\":\"240501080000\",\"config\":{\"bt_le_address\":\""
                + WATCH + "\"},\"init\":{}}");
        View status = activity.findViewById(R.id.device_status_view);
        assertEquals(activity.getString(R.string.sync_data), statusLine(status, 0).getText().toString());

        // The written length is marked so that only writes after the tap are searched for getdata.
        int before = watch.written().length();
        kit.click(status);
        assertTrue(watch.written().substring(before).contains("\"cmd\":\"getdata\""));
        assertEquals(activity.getString(R.string.data_transfer), statusLine(status, 0).getText().toString());

        kit.clock.advanceTimeBy(3, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        // Reloads the device by id so the time written during the sync is read back from the
        // database.
        MyDevice stored = (MyDevice) kit.db.getMyDeviceDao().load(saved.getId());
        SimpleDateFormat format = new SimpleDateFormat(activity.getString(R.string.sync_datetime_pattern), Locale.getDefault());
        assertEquals(activity.getString(R.string.last_time) + format.format(stored.getTime()),
                statusLine(status, 1).getText().toString());
        assertEquals(View.VISIBLE, statusLine(status, 1).getVisibility());
    }

    /** Share composes the screen with the map's shot; each platform hands the JPEG to the share stand-in. */
    @Test
    public void shareHandsTheShotToEachPlatform() {
        MainActivity activity = kit.start();
        com.umeng.socialize.utils.Log.LOG = true; // the app turns the share SDK's log off; it shows what each share carries
        int[] buttons = {R.id.share_wx_friend_btn, R.id.share_wx_circle_btn, R.id.share_qq_friend_btn,
                R.id.share_qq_zone_btn, R.id.share_sina_btn, R.id.share_facebook_btn, R.id.share_twitter_btn};
        String[] platforms = {"WEIXIN", "WEIXIN_CIRCLE", "QQ", "QZONE", "SINA", "FACEBOOK", "TWITTER"};

        // Each pass opens a fresh ShareDialog from share_iv, taps one platform and checks the
        // dialog closed; kit.click advances the clock a second so the click throttle passes every
        // tap.
        for (int button : buttons) {
            kit.click(activity.findViewById(R.id.share_iv));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof ShareDialog);
            assertTrue(dialog.isShowing());
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }

        // One ShareAction entry is expected per tap, in button order, so platforms[i] pairs with
        // buttons[i].
        List<ShadowLog.LogItem> shares = ShadowLog.getLogsForTag("ShareAction");
        assertEquals(platforms.length, shares.size());
        for (int i = 0; i < platforms.length; i++) {
            // The pattern demands a byte count with no leading zero, so an empty image fails; for
            // example "with an image of 48213 bytes" passes.
            assertTrue(shares.get(i).msg, shares.get(i).msg.matches("Not sent to " + platforms[i] + ": \""
                    + activity.getString(R.string.app_name) + "\" with an image of [1-9][0-9]* bytes"));
        }
    }
}
