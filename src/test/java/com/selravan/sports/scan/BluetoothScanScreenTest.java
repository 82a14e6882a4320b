/*
 * Tests the scan screen BTActivity_, opened from the main screen through a ScanKit built in a
 * temporary folder and finished after each test. Each test starts the main screen with Bluetooth
 * on or off, opens the scan screen, feeds LE and classic results with leFound and classicFound,
 * and moves timers with the kit's clock followed by settle. Watches on GATT are played by
 * ScanKit.Watch and a classic watch through Robolectric's socket shadow. Results are read back
 * from the lists, the menu, the toasts, the GATT close state and the main screen's device. Between
 * them the tests cover scan timing, validation, saved watches, enabling Bluetooth, the name filter
 * and removing the last saved watch.
 */
package com.selravan.sports.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selravan.sports.R;
import com.selravan.sports.db.MyDevice;
import com.selravan.sports.db.MyDeviceDao;
import com.selravan.sports.ui.bt.BTActivity_;
import com.selravan.sports.util.UserConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** The Bluetooth scan screen, opened from the My tab's device row. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothScanScreenTest {
    /**
     * Addresses of the two saved watches in the favourites tests.
     */
    private static final String W1 = "C0:00:00:00:00:01";
    private static final String W2 = "C0:00:00:00:00:02";

    /**
     * Gives each test a new root folder, removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ScanKit kit;

    @Before
    public void setUp() throws Exception {
        kit = new ScanKit(tmp.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        kit.finish();
    }

    /** Both scans run for 10 s and list supported watches; Scan and Stop show in turn. */
    @Test
    public void scanListsNearbyWatchesForTenSeconds() {
        // Opening the screen starts scanning at once: Stop shows in the menu and the progress bar
        // is visible.
        kit.startMain(true);
        BTActivity_ screen = kit.openScan();
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        View progress = screen.findViewById(R.id.activity_btscan2_pb);
        RecyclerView nearby = (RecyclerView) screen.findViewById(R.id.recyclerview);
        assertTrue(kit.scanning());
        assertScanMenu(menu, false);
        assertEquals(View.VISIBLE, progress.getVisibility());

        kit.leFound(kit.device("11:22:33:44:55:01", "EQC-100", BluetoothDevice.DEVICE_TYPE_LE));
        kit.classicFound(kit.device("11:22:33:44:55:02", "SW01", BluetoothDevice.DEVICE_TYPE_CLASSIC));
        // Each row reads "name address", in the order the devices were found, whichever scan found
        // them.
        assertEquals(Arrays.asList("EQC-100 11:22:33:44:55:01", "SW01 11:22:33:44:55:02"), ScanKit.rows(nearby));

        // Ten seconds on the test clock end both scans: no LE callback is left, discovery stops,
        // Scan shows again and the progress bar turns INVISIBLE.
        kit.clock.advanceTimeBy(10, TimeUnit.SECONDS);
        kit.settle();
        assertTrue(shadowOf(kit.adapter).getLeScanCallbacks().isEmpty());
        assertFalse(kit.adapter.isDiscovering());
        assertScanMenu(menu, true);
        assertEquals(View.INVISIBLE, progress.getVisibility());

        menu.performIdentifierAction(R.id.action_scan, 0);
        kit.settle();
        assertTrue(kit.scanning());
        assertScanMenu(menu, false);
        // A new scan hides the nearby list (GONE).
        assertEquals(View.GONE, nearby.getVisibility());

        menu.performIdentifierAction(R.id.action_stop, 0);
        kit.settle();
        assertTrue(shadowOf(kit.adapter).getLeScanCallbacks().isEmpty());
        assertFalse(kit.adapter.isDiscovering());
        assertScanMenu(menu, true);

        // Scan again 2 s after the stop: its UI lasts its own 10 s.
        kit.clock.advanceTimeBy(2, TimeUnit.SECONDS);
        // This scan starts 2 s after the stop. It is still running at 9 s and ends at 10 s, so its
        // end is timed from its own start.
        menu.performIdentifierAction(R.id.action_scan, 0);
        kit.clock.advanceTimeBy(9, TimeUnit.SECONDS);
        kit.settle();
        assertScanMenu(menu, false);
        kit.clock.advanceTimeBy(1, TimeUnit.SECONDS);
        kit.settle();
        assertScanMenu(menu, true);

        // Scan, Stop, Scan again, then leave the screen: no timer runs after it, so nothing crashes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is mounted so that writes to the external files folder are possible; the check
        // below expects that folder to stay empty after the destroyed screen's 10 s have passed.
        for (int action : new int[]{R.id.action_scan, R.id.action_stop, R.id.action_scan}) {
            menu.performIdentifierAction(action, 0);
            kit.settle();
        }
        kit.scan.pause().stop().destroy();
        kit.clock.advanceTimeBy(10, TimeUnit.SECONDS);
        kit.settle();
        assertEquals(0, kit.app.getExternalFilesDir(null).list().length);
    }

    /** A silent device is refused and stays listed; a watch that answers is bound. */
    @Test
    public void tappedWatchIsValidatedThenBound() {
        kit.startMain(true);
        BTActivity_ screen = kit.openScan();
        RecyclerView nearby = (RecyclerView) screen.findViewById(R.id.recyclerview);
        BluetoothDevice watchDevice = kit.device("11:22:33:44:55:03", "V11-W", BluetoothDevice.DEVICE_TYPE_LE);
        kit.leFound(watchDevice);

        // The tap shows the validating dialog and opens GATT to the device, over which the app
        // writes a validate command.
        kit.tap(nearby, 0);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.validating), dialog.getTitleView().getText().toString());
        ScanKit.Watch silent = new ScanKit.Watch(kit.lastGatt(watchDevice));
        assertTrue(silent.received.toString().startsWith("{\"cmd\":\"validate\""));
        // With no answer in 8 s, the device is called illegal: the dialog closes, the connection
        // is closed, and the screen and its row stay.
        kit.clock.advanceTimeBy(8, TimeUnit.SECONDS);
        kit.settle();
        assertEquals(screen.getString(R.string.illegal_device), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(silent.gatt).isClosed());
        assertFalse(screen.isFinishing());
        assertEquals(1, ScanKit.rows(nearby).size());

        kit.tap(nearby, 0);
        ScanKit.Watch watch = new ScanKit.Watch(kit.lastGatt(watchDevice));
        // A status 1 reply binds the watch: the validating connection closes, the screen finishes,
        // the main device takes the LE address, and main's own new connection stays open.
        watch.send("{\"cmd\":\"validate\",\"status\":1}");
        kit.settle();
        assertTrue(shadowOf(watch.gatt).isClosed());
        assertTrue(screen.isFinishing());
        assertEquals(watchDevice.getAddress(), kit.mainDevice().getBtLeAddress());
        assertFalse(shadowOf(kit.lastGatt(watchDevice)).isClosed());
    }

    /** Over RFCOMM: a classic-only watch gets the request and answers on one socket, and is bound. */
    @Test
    public void tappedClassicWatchIsValidatedOverRfcomm() throws Exception {
        kit.startMain(true);
        BTActivity_ screen = kit.openScan();
        BluetoothDevice watch = kit.device("11:22:33:44:55:04", "SW01-C", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        kit.classicFound(watch);
        kit.tap((RecyclerView) screen.findViewById(R.id.recyclerview), 0);

        // Taps the socket for the standard serial-port UUID: the sink holds what the app wrote,
        // and the feeder supplies what it reads.
        ShadowBluetoothSocket socket = Shadow.extract(watch.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
        // Messages are framed as a 4-byte big-endian length followed by that many bytes, both
        // ways.
        DataInputStream in = new DataInputStream(socket.getOutputStreamSink());
        byte[] request = new byte[in.readInt()];
        in.readFully(request);
        assertTrue(new String(request).startsWith("{\"cmd\":\"validate\""));
        byte[] reply = "{\"cmd\":\"validate\",\"status\":1}".getBytes();
        DataOutputStream out = new DataOutputStream(socket.getInputStreamFeeder());
        out.writeInt(reply.length);
        out.write(reply);
        out.flush();
        // Polls until the screen finishes after the reply.
        kit.await(screen::isFinishing);
        // A classic-only watch is bound by its classic address, not an LE one.
        assertEquals(watch.getAddress(), kit.mainDevice().getBtAddress());
    }

    /**
     * Saved watches are listed, the connected one marked and left out of the nearby list;
     * a tap selects one, a swipe of the current one makes the next current.
     */
    @Test
    public void savedWatchesAreChosenAndSwipedAway() throws Exception {
        MyDeviceDao dao = kit.app.getDaoSession().getMyDeviceDao();
        // The row ids returned by insert, written as strings, become the favourite and current
        // device ids.
        long first = dao.insert(new MyDevice(null, null, W1, "EQC-A", null, null));
        long second = dao.insert(new MyDevice(null, null, W2, "SW01-B", null, null));
        UserConfig user = new UserConfig(ScanKit.USER);
        user.setFavoriteDevices(Arrays.asList(String.valueOf(first), String.valueOf(second)));
        // With W1 as current, the main screen connects to it on start.
        user.setCurrentDevice(String.valueOf(first));
        kit.startMain(true);
        BluetoothDevice w1 = kit.device(W1, "EQC-A", BluetoothDevice.DEVICE_TYPE_LE);
        BluetoothDevice w2 = kit.device(W2, "SW01-B", BluetoothDevice.DEVICE_TYPE_LE);
        ScanKit.Watch watch = new ScanKit.Watch(kit.lastGatt(w1));
        kit.settle();
        // A sendparam naming W1 as bt_le_address; the test waits until main's data points at the
        // first device.
        watch.send("{\"cmd\":\"sendparam\",\"datetime\":\"250101120000\",\"config\":{\"bt_le_address\":\"" + W1
                + "\"},\"init\":{}}");
        kit.await(() -> kit.mainData().getDeviceId() == first);

        BTActivity_ screen = kit.openScan();
        RecyclerView saved = (RecyclerView) screen.findViewById(R.id.recyclerview0);
        assertEquals(Arrays.asList("EQC-A " + W1, "SW01-B " + W2), ScanKit.rows(saved));
        // Only the connected watch's row shows its connected label.
        assertEquals(View.VISIBLE, saved.getChildAt(0).findViewById(R.id.device_connected_tv).getVisibility());
        assertEquals(View.GONE, saved.getChildAt(1).findViewById(R.id.device_connected_tv).getVisibility());
        // W1, found again while connected, is not added to the nearby list.
        kit.leFound(w1);
        assertTrue(ScanKit.rows((RecyclerView) screen.findViewById(R.id.recyclerview)).isEmpty());

        // Tapping saved row 1 picks W2: the screen finishes, the main device becomes W2, W1's
        // connection closes and a new W2 connection stays open.
        kit.tap(saved, 1);
        assertTrue(screen.isFinishing());
        assertEquals(W2, kit.mainDevice().getAddress());
        assertTrue(shadowOf(watch.gatt).isClosed());
        assertFalse(shadowOf(kit.lastGatt(w2)).isClosed());

        screen = kit.openScan();
        saved = (RecyclerView) screen.findViewById(R.id.recyclerview0);
        // Counts W2's connections so far, to see that the swipe makes the main screen connect to
        // it again.
        int w2Connections = shadowOf(w2).getBluetoothGatts().size();
        kit.swipe(saved, 0);
        assertEquals(Collections.singletonList("SW01-B " + W2), ScanKit.rows(saved));
        // Swiping row 0 removes EQC-A; the remaining row is drawn back at translation 0, and W2
        // alone is the favourite and the current device.
        assertEquals(0f, saved.getChildAt(0).getTranslationX(), 0f);
        assertEquals(Collections.singletonList(String.valueOf(second)), user.getFavoriteDevices());
        assertEquals(String.valueOf(second), user.getCurrentDevice());
        assertTrue(shadowOf(w2).getBluetoothGatts().size() > w2Connections);
        assertFalse(shadowOf(kit.lastGatt(w2)).isClosed());
    }

    /** With Bluetooth off the screen asks to enable it and scans once the user agrees. */
    @Test
    public void bluetoothOffAsksToEnableThenScans() {
        kit.startMain(false);
        BTActivity_ screen = kit.openScan();
        // With Bluetooth off, the screen asks for it with ACTION_REQUEST_ENABLE under request code
        // 1000 and does not scan until then.
        ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        assertEquals(1000, ask.requestCode);
        assertFalse(kit.scanning());

        shadowOf(kit.adapter).setEnabled(true);
        // The adapter is switched on before the OK result arrives, as agreeing would do, and the
        // scan then starts.
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_OK, null);
        kit.settle();
        assertTrue(kit.scanning());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_btscan2_pb).getVisibility());
    }

    /** Rules: only the supported model names are listed, and a watch found by both scans once. */
    @Test
    public void nameFilterAndWatchFoundByBothScansListedOnce() {
        kit.startMain(true);
        BTActivity_ screen = kit.openScan();
        // Dual-mode devices at addresses ending 0 to 6. Only names beginning EQC, SW01, V11 or LE
        // are listed, so "xEQC", "Phone" and a null name are left out.
        String[] names = {"EQC1", "SW01X", "V11", "LE-9", "Phone", "xEQC", null};
        BluetoothDevice[] devices = new BluetoothDevice[names.length];
        for (int i = 0; i < names.length; i++) {
            devices[i] = kit.device("11:22:33:44:56:0" + i, names[i], BluetoothDevice.DEVICE_TYPE_DUAL);
            kit.leFound(devices[i]);
        }
        // Device 0, found again by the classic scan, must not add a second row.
        kit.classicFound(devices[0]);
        assertEquals(Arrays.asList("EQC1 11:22:33:44:56:00", "SW01X 11:22:33:44:56:01", "V11 11:22:33:44:56:02",
                "LE-9 11:22:33:44:56:03"), ScanKit.rows((RecyclerView) screen.findViewById(R.id.recyclerview)));
    }

    /** Rule: swiping away the last saved watch leaves no watch on the main screen. */
    @Test
    public void removingLastFavouriteLeavesNoWatch() {
        MyDeviceDao dao = kit.app.getDaoSession().getMyDeviceDao();
        long id = dao.insert(new MyDevice(null, null, W1, "EQC-A", null, null));
        // selectDevice makes W1 the one saved and current watch, so the main screen connects to
        // it.
        new UserConfig(ScanKit.USER).selectDevice(id);
        kit.startMain(true);
        BluetoothDevice w1 = kit.device(W1, "EQC-A", BluetoothDevice.DEVICE_TYPE_LE);
        assertFalse(shadowOf(kit.lastGatt(w1)).isClosed());

        BTActivity_ screen = kit.openScan();
        // Swiping the only saved watch hides the saved list, clears the favourites to null, leaves
        // main with no device and closes the W1 connection.
        kit.swipe((RecyclerView) screen.findViewById(R.id.recyclerview0), 0);
        assertEquals(View.GONE, screen.findViewById(R.id.recyclerview0).getVisibility());
        assertNull(new UserConfig(ScanKit.USER).getFavoriteDevices());
        assertNull(kit.mainDevice());
        assertTrue(shadowOf(kit.lastGatt(w1)).isClosed());
        assertEquals(screen.getString(R.string.no_device2),
                ((TextView) kit.main.get().findViewById(R.id.device_tv)).getText().toString());
    }

    /**
     * Scan and Stop are always checked as opposites: exactly one of the two is visible.
     */
    private static void assertScanMenu(Menu menu, boolean scanShown) {
        assertEquals(scanShown, menu.findItem(R.id.action_scan).isVisible());
        assertEquals(!scanShown, menu.findItem(R.id.action_stop).isVisible());
    }
}
