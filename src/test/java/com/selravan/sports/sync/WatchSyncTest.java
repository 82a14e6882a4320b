/*
 * Runs whole sync exchanges between the launcher activity and a simulated watch. Each test starts
 * a SyncHarness, connects a Watch over BLE or classic Bluetooth, and then feeds it watch messages
 * with say or answer. It checks three things: the commands the phone writes back, the rows saved
 * in the database, and the device status or step count on screen. Time moves in two ways:
 * phone.advance runs the app's scheduled work, and ShadowSystemClock moves the clock that time
 * checks read. Harness defaults such as USER, NOW, the location from fix() and CLASSIC_OF_LE fix
 * the expected values in the messages.
 */
package com.selravan.sports.sync;

import static com.selravan.sports.sync.SyncHarness.CLASSIC_OF_LE;
import static com.selravan.sports.sync.SyncHarness.NOW;
import static com.selravan.sports.sync.SyncHarness.USER;
import static com.selravan.sports.sync.SyncHarness.sendData;
import static com.selravan.sports.sync.SyncHarness.sendParam;
import static com.selravan.sports.sync.SyncHarness.sessionReply;
import static com.selravan.sports.sync.SyncHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.bluetooth.BluetoothDevice;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.util.Base64;
import android.widget.TextView;

import com.selravan.sports.R;
import com.selravan.sports.base.EventBus;
import com.selravan.sports.component.NotificationMonitorService;
import com.selravan.sports.db.Daily;
import com.selravan.sports.db.LocationData;
import com.selravan.sports.db.MyDevice;
import com.selravan.sports.db.Training;
import com.selravan.sports.sync.SyncHarness.Watch;
import com.selravan.sports.util.SpPrefs;
import com.selravan.sports.util.UserConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Syncing with the watch over Bluetooth, from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class WatchSyncTest {
    private static final String LE = "C0:11:22:33:44:55";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Left null until a test starts it, so tearDown skips stopping when a test fails before start.
     */
    private SyncHarness phone;

    @After
    public void tearDown() throws Exception {
        if (phone != null) {
            phone.stop();
        }
    }

    /**
     * The presenter's selected date as yyMMdd, the same form the watch timestamps start with and
     * epo_ver uses.
     */
    private String today() {
        return new SimpleDateFormat("yyMMdd", Locale.getDefault()).format(phone.presenter().getSelectedDate());
    }

    /**
     * The status text is the status string, a "|", then more text; matching up to the "|" keeps a
     * status from matching a longer one that starts the same way.
     */
    private void awaitStatus(final int text) {
        waitFor("device status " + phone.string(text), () -> phone.deviceStatus().startsWith(phone.string(text) + "|"));
    }

    /** The handed-over watch connects over BLE; requests wait for the session, which closes when idle. */
    @Test
    public void boundWatchConnectsOverBleInsideASession() throws Exception {
        phone = new SyncHarness().start(null);
        Watch watch = Watch.ble(LE);

        // Posting the device hands the watch to the phone; idling the main looper runs that
        // handling before linkUp reports the connection.
        EventBus.getInstance().post(watch.device);
        ShadowLooper.idleMainLooper();
        watch.linkUp();

        watch.await("session1");
        assertEquals(Arrays.asList("session1"), watch.commands());
        // Only session1 has been written, and it spans several chunks of at most 20 bytes each.
        assertTrue(watch.chunks.size() > 1);
        for (byte[] chunk : watch.chunks) {
            assertTrue(chunk.length <= 20);
        }
        // The answer comes in 20-byte notifications and is joined before it is read.
        watch.say(sessionReply(1));
        watch.await("getparam");

        // 5000 ms with no traffic after getparam closes the session: nothing has happened at 4900
        // ms, and session0 comes at 5000 ms.
        phone.advance(4900);
        assertEquals(Arrays.asList("session1", "getparam"), watch.commands());
        phone.advance(100);
        watch.await("session0");
        assertEquals(Arrays.asList("session1", "getparam", "session0"), watch.commands());
    }

    /** sendparam is answered with time, settings, EPO and bond; the watch is saved, selected and shown. */
    @Test
    public void watchParametersAreAnsweredSavedAndShown() throws Exception {
        SyncHarness harness = new SyncHarness();
        // The notice goals and the height are stored before start(), and the update message later
        // carries them.
        SpPrefs notices = SpPrefs.open(harness.app, "test");
        notices.putInt("step", 8000);
        notices.putInt("calorie", 300);
        notices.putInt("distance", 5000);
        new UserConfig(USER).setHeight(180);
        phone = harness.start(null);
        // Supplies the location that updateepo reports as phone_loc.
        phone.fix();
        Watch watch = Watch.ble(LE);

        // Brings the watch up through the session, getparam and the watch's sendparam reply for
        // the selected day.
        phone.connect(watch, today());

        // The phone answers sendparam with these four commands in this order; messages() indexes
        // them from the session1 at 0.
        assertEquals(Arrays.asList("session1", "getparam", "sendtime", "update", "updateepo", "createbond"),
                watch.commands());
        JSONObject update = watch.messages().get(3);
        assertEquals("180.0", update.getString("height"));
        assertEquals("120.0", update.getString("weight"));
        assertEquals(8000, update.getInt("stepnotice"));
        assertEquals(300, update.getInt("calorienotice"));
        assertEquals(5000, update.getInt("distancenotice"));
        JSONObject epo = watch.messages().get(4);
        assertEquals("30.5,114.3", epo.getString("phone_loc"));
        assertEquals(0, epo.getInt("len"));
        JSONObject bond = watch.messages().get(5);
        assertEquals("11:22:33:44:55:66", bond.getString("bt_address"));
        assertEquals(0, bond.getInt("isopen"));

        List<MyDevice> rows = phone.db().getMyDeviceDao().loadAll();
        assertEquals(1, rows.size());
        assertEquals(LE, rows.get(0).getBtLeAddress());
        assertEquals(CLASSIC_OF_LE, rows.get(0).getBtAddress());
        // The saved name ends in 44:55, the last two bytes of LE.
        assertEquals("SW01-44:55", rows.get(0).getName());
        // The current device is saved as the row id in string form.
        assertEquals(String.valueOf(rows.get(0).getId()), new UserConfig(USER).getCurrentDevice());
        awaitStatus(R.string.sync_data);
    }

    /** A day's and a training's batches are stored and acknowledged; the Daily tab shows the day. */
    @Test
    public void dayAndTrainingBatchesAreStoredAcknowledgedAndShown() throws Exception {
        phone = new SyncHarness().start(null);
        Watch watch = Watch.ble(LE);
        phone.connect(watch, today());
        String day = today();

        watch.say(sendData("", 1000, "11," + day + "080000,1", "12," + day + "081000,2"));
        // Each batch gets a success whose id lists the batch's point ids joined by commas.
        assertEquals("11,12", watch.await("success").getString("id"));
        watch.say(sendData("7", 300, "21," + day + "180000,2", "22," + day + "181500,2"));
        assertEquals("21,22", watch.await("success").getString("id"));

        List<Daily> days = phone.db().getDailyDao().loadAll();
        assertEquals(1, days.size());
        assertEquals(LE, days.get(0).getMacAddress());
        assertEquals(day, days.get(0).getDate());
        // The day row is stored under the watch's BLE address and the yyMMdd date.
        assertEquals(Integer.valueOf(1000), days.get(0).getWalkStep());
        List<Training> trainings = phone.db().getTrainingDao().loadAll();
        assertEquals(1, trainings.size());
        assertEquals("7", trainings.get(0).getGroupId());
        assertEquals(day + "180000", trainings.get(0).getBeginTime());
        assertEquals(day + "181500", trainings.get(0).getEndTime());
        assertEquals(Integer.valueOf(820), trainings.get(0).getStep());
        List<LocationData> points = phone.db().getLocationDataDao().loadAll();
        // Two points from each batch; the first keeps the latitude from the day batch.
        assertEquals(4, points.size());
        assertEquals(Double.valueOf(30.511), points.get(0).getLat());

        phone.advance(1000);
        TextView steps = (TextView) phone.activity.findViewById(R.id.step_count_tv);
        waitFor("the day's steps", () -> steps.getText().toString().equals("1520 " + phone.string(R.string.step)));
    }

    /** gettime gets the time; getepo gets the EPO file with the location, until eporeply or 80 s. */
    @Test
    public void timeAndEpoRequestsAreServed() throws Exception {
        phone = new SyncHarness().start(null);
        phone.fix();
        Watch watch = Watch.ble(LE);
        phone.connect(watch, today());

        // gettime is answered with sendtime.
        watch.say("{\"cmd\":\"gettime\",\"datetime\":\"" + NOW + "\"}");
        watch.await("sendtime");

        watch.say("{\"cmd\":\"getepo\",\"datetime\":\"" + NOW + "\"}");
        JSONObject epo = watch.await("updateepo");
        // The EPO file comes from the stubs folder, and its size is sent as len.
        byte[] file = Files.readAllBytes(new File("stubs/data/EPO_07.DAT").toPath());
        assertEquals("30.5,114.3", epo.getString("phone_loc"));
        assertEquals(file.length, epo.getInt("len"));
        assertEquals(today(), epo.getString("epo_ver"));
        // The file follows its JSON header directly.
        assertTrue(watch.written().endsWith("}" + new String(file, StandardCharsets.ISO_8859_1)));
        // The status stays on EPO transfer until the watch answers eporeply.
        awaitStatus(R.string.epo_transfer);
        watch.say("{\"cmd\":\"eporeply\",\"datetime\":\"" + NOW + "\"}");
        awaitStatus(R.string.sync_data);

        watch.say("{\"cmd\":\"getepo\",\"datetime\":\"" + NOW + "\"}");
        watch.await("updateepo");
        awaitStatus(R.string.epo_transfer);
        // With no eporeply, the status still reads EPO transfer at 79 s, and only reaching 80 s
        // puts it back to sync.
        phone.advance(79_000);
        assertTrue(phone.deviceStatus().startsWith(phone.string(R.string.epo_transfer)));
        phone.advance(1_000);
        awaitStatus(R.string.sync_data);
    }

    /** sendlog is acknowledged and kept in the cache; the log goes to the FTP server when the session ends. */
    @Test
    public void watchLogIsKeptAndUploadedWhenTheSessionEnds() throws Exception {
        // The temporary folder is handed to the harness, and the uploaded copy later appears under
        // it in ftp/test.
        phone = new SyncHarness().start(tmp.getRoot());
        Watch watch = Watch.ble(LE);
        phone.connect(watch, today());

        watch.say("{\"cmd\":\"sendlog\",\"btname\":\"SW01\",\"detail\":[\"boot ok\",\"gps fix 12s\"]}");
        watch.await("logok");
        watch.say("{\"cmd\":\"sendlog\",\"btname\":\"SW01\",\"detail\":[\"sync done\"]}");
        watch.await("logok");
        // Both sendlog messages go to one file in a cache folder named by btname and the BLE
        // address, with each line ending in \r\n.
        File[] logs = new File(phone.app.getCacheDir(), "SW01(" + LE + ")").listFiles();
        assertEquals(1, logs.length);
        String text = "boot ok\r\ngps fix 12s\r\nsync done\r\n";
        assertEquals(text, new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8));

        // 5000 ms idle brings session0, and the watch's status 0 reply ends the session, which
        // starts the upload.
        phone.advance(5000);
        watch.await("session0");
        watch.say(sessionReply(0));
        final File uploaded = new File(tmp.getRoot(), "ftp/test/SW01(" + LE + ")/" + logs[0].getName());
        // The upload is awaited until the copy reaches the full text length, then its content is
        // compared.
        waitFor("the upload", () -> uploaded.length() == text.length());
        assertEquals(text, new String(Files.readAllBytes(uploaded.toPath()), StandardCharsets.UTF_8));
    }

    /** A chosen app's notification reaches the watch, but not another app's nor within 3 s of a sync. */
    @Test
    public void phoneNotificationsReachTheWatchWhenAllowed() throws Exception {
        SyncHarness harness = new SyncHarness();
        UserConfig user = new UserConfig(USER);
        // The filter lets through only the listed package; the second installed package is there
        // to be refused.
        user.setFilterEnabled(true);
        user.setFilterPackages(Arrays.asList("com.example.chat"));
        install(harness, "com.example.chat", "Chat");
        install(harness, "com.example.game", "Game");
        phone = harness.start(null);
        Watch watch = Watch.ble(LE);
        phone.connect(watch, today());
        ServiceController<NotificationMonitorService> service =
                Robolectric.buildService(NotificationMonitorService.class).create();
        NotificationMonitorService monitor = service.get();

        // A data batch is a sync; the allowed notification posted right after it writes no chunk.
        watch.say(sendData("", 100, "11," + today() + "080000,1"));
        watch.await("success");
        int sent = watch.chunks.size();
        monitor.onNotificationPosted(notification("com.example.chat", "Alice", "Lunch?"));
        assertEquals(sent, watch.chunks.size());

        // Once 3 s have passed, the package filter still refuses the other app, while the allowed
        // one goes out.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        monitor.onNotificationPosted(notification("com.example.game", "Bonus", "Play now"));
        monitor.onNotificationPosted(notification("com.example.chat", "Alice", "Lunch?"));
        JSONObject note = watch.await("notification");
        // appname is the installed label, not the package name; the app name, title and content
        // are all Base64 of UTF-8 text.
        assertEquals("Chat", decode(note.getString("appname")));
        assertEquals("Alice", decode(note.getString("title")));
        assertEquals("Lunch?", decode(note.getString("content")));
        // Only one notification command has been written by this point.
        assertEquals(1, watch.commands().stream().filter("notification"::equals).count());
        service.destroy();
    }

    /**
     * Registers a package with a readable label in Robolectric's package manager, where the app
     * name for a notification is looked up.
     */
    private static void install(SyncHarness harness, String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(harness.app.getPackageManager()).installPackage(info);
    }

    /**
     * A posted notification carrying a title, a text and a small large-icon bitmap, under the
     * given package.
     */
    private static StatusBarNotification notification(String pkg, String title, String text) {
        Notification notification = new Notification();
        notification.largeIcon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        notification.extras.putString(Notification.EXTRA_TITLE, title);
        notification.extras.putString(Notification.EXTRA_TEXT, text);
        return new StatusBarNotification(pkg, pkg, 1, null, 10_123, 0, notification,
                Process.myUserHandle(), null, 0);
    }

    private static String decode(String base64) {
        return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /** A classic watch gets the same session and parameter exchange in length-framed packets. */
    @Test
    public void classicWatchGetsTheParameterExchangeOverRfcomm() throws Exception {
        phone = new SyncHarness().start(null);
        phone.fix();
        String classic = "A0:66:77:88:99:AA";
        // A classic-type device, so the phone talks to it over an RFCOMM socket rather than BLE.
        Watch watch = new Watch(classic, "SW01-classic", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        try {
            EventBus.getInstance().post(watch.device);

            // readFrame reads one length-framed packet, and Watch.command takes its cmd.
            assertEquals("session1", Watch.command(watch.readFrame()));
            watch.answer(sessionReply(1));
            assertEquals("getparam", Watch.command(watch.readFrame()));
            // The reply gives only a classic address, with the BLE address empty.
            watch.answer(sendParam(classic, "", today()));
            List<String> answers = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                answers.add(Watch.command(watch.readFrame()));
                // Each of the four commands gets an empty answer before the next frame is read.
                watch.answer("");
            }
            assertEquals(Arrays.asList("sendtime", "update", "updateepo", "createbond"), answers);

            List<MyDevice> rows = phone.db().getMyDeviceDao().loadAll();
            assertEquals(1, rows.size());
            // The row is found by its classic address.
            assertEquals(classic, rows.get(0).getBtAddress());
            awaitStatus(R.string.sync_data);
        } finally {
            // Closes the simulated socket even when an assertion fails.
            watch.hangUp();
        }
    }

    /** A lost link shows the watch disconnected and resets the session; the next request opens a new one. */
    @Test
    public void lostLinkResetsTheSessionAndShowsTheWatchDisconnected() throws Exception {
        phone = new SyncHarness().start(null);
        Watch watch = Watch.ble(LE);
        phone.connect(watch, today());
        awaitStatus(R.string.sync_data);

        watch.linkDown();
        awaitStatus(R.string.disconnected);
        int sent = watch.chunks.size();
        // With the link down, the idle close is not written: 5000 ms pass with no new chunk.
        phone.advance(5000);
        assertEquals(sent, watch.chunks.size());

        watch.linkUp();
        awaitStatus(R.string.sync_data);
        int before = watch.commands().size();
        // Tapping the status view asks for data; after the reset the first command is a fresh
        // session1, and getdata follows once it is accepted.
        phone.activity.findViewById(R.id.device_status_view).performClick();
        ShadowLooper.idleMainLooper();
        watch.await("session1");
        assertEquals(Arrays.asList("session1"), watch.commands().subList(before, watch.commands().size()));
        watch.say(sessionReply(1));
        watch.await("getdata");

        // A link lost with a failing status shows the same, and the app opens it again.
        watch.linkLost(8);
        awaitStatus(R.string.disconnected);
        // The scheduler runs 10 s so the app can open the link again before linkUp reports it.
        phone.advance(10_000);
        watch.linkUp();
        awaitStatus(R.string.sync_data);

        // A write the watch never acknowledges: 5 s on, the link is opened again and writing goes on.
        watch.stallWrites();
        phone.activity.findViewById(R.id.device_status_view).performClick();
        ShadowLooper.idleMainLooper();
        int stalled = watch.chunks.size();
        // The system clock goes 6 s past the stalled write, beyond the 5 s limit, and the
        // scheduler runs 10 s so the link can be opened again.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        phone.advance(10_000);
        watch.linkUp();
        waitFor("a write on the new link", () -> watch.chunks.size() > stalled);
    }
}
