/*
 * Tests the settings screen, the app update and the help page by driving the app through
 * ProfileKit. Settings are reached from the profile tab's settings icon and checked against
 * preferences, UserConfig, the sync-interval stream and the update message a connected Watch
 * receives. The log-out path is followed into a new main activity and a fresh sign-in. The update
 * tests run UpdateAppIntentService by hand and read its notification and installer intent. The
 * help test works the browser screen through Robolectric's WebView shadow. Every test gets a new
 * kit with external storage mounted and stops it afterwards.
 */
package com.selravan.sports.profile;

import static com.selravan.sports.profile.ProfileKit.USER;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selravan.sports.R;
import com.selravan.sports.component.MyApplication;
import com.selravan.sports.component.UpdateAppIntentService;
import com.selravan.sports.db.WeightLog;
import com.selravan.sports.db.WeightLogDao;
import com.selravan.sports.profile.ProfileKit.Watch;
import com.selravan.sports.ui.browser.BrowserActivity_;
import com.selravan.sports.ui.main.MainActivity;
import com.selravan.sports.ui.settings.SettingsActivity_;
import com.selravan.sports.util.AppConfig;
import com.selravan.sports.util.SpPrefs;
import com.selravan.sports.util.UserConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The settings screen, the app update and the help page, from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    /**
     * The apk URL that the update server replacement should return; the download intent must carry
     * exactly this value.
     */
    private static final String APK = "http://download.example.invalid/sports.apk";
    private final Context app = RuntimeEnvironment.getApplication();
    private ProfileKit phone;

    @Before
    public void setUp() throws Exception {
        phone = new ProfileKit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() throws Exception {
        phone.stop();
    }

    /**
     * opened checks that SettingsActivity_ was started and records it so that the kit destroys it
     * at teardown.
     */
    private ActivityController<SettingsActivity_> openSettings() {
        phone.tab(2);
        phone.tap(R.id.settings_iv);
        return phone.opened(SettingsActivity_.class);
    }

    /**
     * For screens other than the main one, whose views phone.tap cannot reach.
     */
    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Notices are stored and go out in the next update, the interval is stored and re-published;
     * log out starts a fresh main screen that offers sign-in, and signing in again shows the kept data.
     */
    @Test
    public void settingsAreStoredAndSentAndLogOutStartsAfresh() throws Exception {
        // With a stored user key, a nickname and one weight row, the app starts signed in, and
        // these values can be checked after log out.
        new AppConfig().setUserKey(USER);
        new UserConfig(USER).setNickname("Lin");
        WeightLogDao weights = MyApplication.getInstance().getDaoSession().getWeightLogDao();
        weights.insert(new WeightLog(null, USER, 60f, System.currentTimeMillis(), null));
        phone.start();
        // The weight text shown now is compared with what appears after signing in again.
        String weight = phone.text(R.id.weight_tv);
        List<Integer> intervals = new ArrayList<>();
        // Records every interval published; only the last one is checked.
        phone.presenter().getSyncIntervalObservable().subscribe(intervals::add);
        ActivityController<SettingsActivity_> settings = openSettings();
        int[] fields = {R.id.step_notice_et, R.id.calorie_notice_et, R.id.distance_notice_et, R.id.sync_interval_et};
        String[] values = {"8000", "300", "5000", "2"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) settings.get().findViewById(fields[i])).setText(values[i]);
        }
        // The stored values are checked only after the screen is closed.
        settings.pause().stop().destroy();

        // The notice thresholds live in the "test" preferences file; step should be 8000.
        SpPrefs notices = SpPrefs.open(app, "test");
        assertEquals(8000, notices.getInt("step", 0));
        assertEquals(2, new UserConfig(USER).getSyncInterval());
        assertEquals(2, (int) intervals.get(intervals.size() - 1));
        // Connecting after the save, the first update sent to the watch must carry all three
        // thresholds.
        Watch watch = phone.connect();
        JSONObject update = watch.await("update", 0);
        assertEquals(8000, update.getInt("stepnotice"));
        assertEquals(300, update.getInt("calorienotice"));
        assertEquals(5000, update.getInt("distancenotice"));

        settings = openSettings();
        assertEquals("8000", ((EditText) settings.get().findViewById(R.id.step_notice_et)).getText().toString());
        // Log out finishes both the settings and main screens and clears the user key, but the
        // user's interval and weight row stay.
        click(settings.get(), R.id.logout_btn);
        assertTrue(settings.get().isFinishing());
        assertTrue(phone.activity.isFinishing());
        assertNull(new AppConfig().getUserKey());
        assertEquals(2, new UserConfig(USER).getSyncInterval());
        assertEquals(1, weights.count());

        // Destroys the finishing main activity and takes over the MainActivity that log out
        // started, which opened checks by class.
        phone.controller.pause().stop().destroy();
        phone.controller = phone.opened(MainActivity.class);
        phone.activity = phone.controller.get();
        // Lets the new activity post its sign-in dialog.
        ShadowLooper.idleMainLooper();
        assertFalse(phone.presenter().isSignedIn());
        // Signed out, the dialog offers the five platforms.
        assertEquals(5, ProfileKit.dialog().getItems().size());
        assertEquals("", phone.text(R.id.name_tv));
        assertEquals("", phone.text(R.id.weight_tv));
        // With this id, item 1 signs in as "5150_QQ", which is USER, by the id-underscore-platform
        // key rule seen in SignInProfileTest, so the kept nickname and weight return.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5150");
        ProfileKit.dialog().getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Lin", phone.text(R.id.name_tv));
        assertEquals(weight, phone.text(R.id.weight_tv));
    }

    /** A newer version from the update server (encrypted socket) is downloaded with a progress notice and installed. */
    @Test
    public void updateCheckDownloadsTheNewerApkAndStartsTheInstaller() throws Exception {
        phone.start();
        click(openSettings().get(), R.id.check_update_btn);

        // The update server replacement keeps the last request body; the app must ask for
        // getnewapp and report ver "110".
        JSONObject request = new JSONObject(phone.servers.update.getLastRequest());
        assertEquals("getnewapp", request.getString("cmd"));
        assertEquals("110", request.getString("ver"));
        // The check only starts UpdateAppIntentService with the apk URL; Robolectric does not run
        // it, so the test does so below.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateAppIntentService.class.getName(), download.getComponent().getClassName());
        assertEquals(APK, download.getStringExtra("download_url"));

        // handleIntent runs the download on the test thread, so it has finished when this returns.
        Robolectric.buildIntentService(UpdateAppIntentService.class, download).create().handleIntent();
        // Inflates the notification's RemoteViews to read them; a finished download shows
        // click_to_setup with progress 100.
        View notice = notice().contentView.apply(app, new FrameLayout(app));
        assertEquals(app.getString(R.string.click_to_setup), ((TextView) notice.findViewById(R.id.notification_tv)).getText());
        assertEquals(100, ((ProgressBar) notice.findViewById(R.id.notification_progress)).getProgress());
        // The installer is a VIEW intent for the package-archive type, and the file it points to
        // must match the served apk byte for byte.
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/sports.apk").toPath()),
                Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
    }

    /** Error path: with the update server down, the check says that it failed. */
    @Test
    public void updateCheckWithTheServerDownShowsTheFailure() throws Exception {
        phone.start();
        // Stopping the update server before the check makes the request fail, which the screen
        // reports with a toast.
        phone.servers.update.stop();
        click(openSettings().get(), R.id.check_update_btn);
        assertEquals(app.getString(R.string.update_failed), ShadowToast.getTextOfLatestToast());
    }

    /** Error path: a failed download shows the failure notice, and tapping it downloads again. */
    @Test
    public void failedDownloadShowsTheFailureNoticeWhoseTapRetries() throws Exception {
        // A URL whose download fails; the service runs alone, with no main activity started.
        String missing = "http://download.example.invalid/missing.apk";
        Intent download = new Intent(app, UpdateAppIntentService.class).putExtra("download_url", missing);
        Robolectric.buildIntentService(UpdateAppIntentService.class, download).create().handleIntent();

        Notification failure = notice();
        View view = failure.contentView.apply(app, new FrameLayout(app));
        assertEquals(app.getString(R.string.download_failure), ((TextView) view.findViewById(R.id.notification_tv)).getText());
        // The failure notice's tap intent must start the service again with the same URL.
        failure.contentIntent.send();
        Intent retry = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateAppIntentService.class.getName(), retry.getComponent().getClassName());
        assertEquals(missing, retry.getStringExtra("download_url"));
    }

    /** The help page shows with its title; back goes back in the page history, then closes the screen. */
    @Test
    public void helpPageShowsItsTitleAndBackWalksThePageHistory() {
        phone.start();
        click(openSettings().get(), R.id.help_btn);
        // The help button starts BrowserActivity_, which opened checks and registers for teardown.
        BrowserActivity_ browser = phone.opened(BrowserActivity_.class).get();

        String help = app.getString(R.string.help_url);
        assertEquals(app.getString(R.string.help), browser.getSupportActionBar().getTitle());
        WebView web = (WebView) browser.findViewById(R.id.webview);
        ShadowWebView page = shadowOf(web);
        assertEquals(help, page.getLastLoadedUrl());
        // History is built by hand in the shadow: first help, then the FAQ link after it loads.
        page.pushEntryToHistory(help);
        String faq = "http://www.example.com/faq.html";
        // True means the page's client loads the link itself in the same WebView.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, faq));
        assertEquals(faq, page.getLastLoadedUrl());
        page.pushEntryToHistory(faq);

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back returns to the help page and keeps the screen; the second, with no
        // history left, finishes it.
        browser.dispatchKeyEvent(back);
        assertEquals(help, web.getOriginalUrl());
        assertFalse(browser.isFinishing());
        browser.dispatchKeyEvent(back);
        assertTrue(browser.isFinishing());
    }

    /**
     * Both download tests read the notification posted under id 9999; the progress and failure
     * notices use that one id.
     */
    private Notification notice() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(9999);
    }
}
