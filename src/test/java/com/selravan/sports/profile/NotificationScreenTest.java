/*
 * Drives the notifications screen through the launcher activity with ProfileKit, then checks what
 * it stores in UserConfig and how NotificationMonitorService filters posted notifications. Notices
 * the monitor passes on arrive on the EventBus as BTNotification events, whose decoded titles are
 * collected in forwarded. Two fake launchable apps are installed first, and the monitor is created
 * by hand and fed notices through direct calls to onNotificationPosted.
 */
package com.selravan.sports.profile;

import static com.selravan.sports.profile.ProfileKit.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.widget.CheckBox;
import android.widget.ListView;

import com.selravan.sports.R;
import com.selravan.sports.base.EventBus;
import com.selravan.sports.component.NotificationMonitorService;
import com.selravan.sports.network.request.BTNotification;
import com.selravan.sports.ui.notification.NotifiActivity_;
import com.selravan.sports.util.AppConfig;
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
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscription;

/** The notifications screen, from the launcher activity, and the monitor it sets up. */
@RunWith(RobolectricTestRunner.class)
public class NotificationScreenTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Titles of notices the monitor passed on, in arrival order.
     */
    private final List<String> forwarded = new ArrayList<>();
    private ProfileKit phone;
    private ServiceController<NotificationMonitorService> monitor;
    private Subscription watchSide;

    @Before
    public void setUp() throws Exception {
        phone = new ProfileKit();
    }

    @After
    public void tearDown() throws Exception {
        // watchSide is set only after the monitor is created, so a non-null value means both need
        // releasing; unsubscribing stops later events from landing in the list.
        if (watchSide != null) {
            watchSide.unsubscribe();
            monitor.destroy();
        }
        phone.stop();
    }

    /** Forwarding and the chosen apps are stored, the listener is enabled, and only chosen apps' notices go on while forwarding is on. */
    @Test
    public void forwardingChoiceIsStoredAndOnlyChosenAppsAreForwarded() throws Exception {
        // Settings are kept per user, and the same key is used to read them back through
        // UserConfig below.
        new AppConfig().setUserKey(USER);
        launchable("com.example.chat", "Chat");
        launchable("com.example.game", "Game");
        phone.start();
        monitor = Robolectric.buildService(NotificationMonitorService.class).create();
        watchSide = EventBus.getInstance().toObservable(BTNotification.class).subscribe(n -> forwarded.add(title(n)));

        ActivityController<NotifiActivity_> screen = openScreen();
        ListView apps = screen.get().findViewById(R.id.app_lv);
        // The position is looked up by label rather than assumed, and reused later on the reopened
        // screen.
        int chat = indexOf(apps, "Chat");
        ((CheckBox) screen.get().findViewById(R.id.forward_cb)).performClick();
        // The item view is built from the adapter, and the position doubles as the item id.
        apps.performItemClick(apps.getAdapter().getView(chat, null, apps), chat, chat);
        screen.pause().stop().destroy();

        UserConfig user = new UserConfig(USER);
        assertTrue(user.isFilterEnabled());
        assertEquals(Collections.singletonList("com.example.chat"), user.getFilterPackages());
        // Turning forwarding on also enabled the listener service component in the package
        // manager.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, NotificationMonitorService.class)));
        // A bold span makes the title a styled CharSequence; the forwarded title must still come
        // out as the plain text Alice.
        SpannableString styled = new SpannableString("Alice"); // as many apps post their titles
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, 0);
        post("com.example.chat", styled);
        // Game was not chosen, so its notice is dropped.
        post("com.example.game", "Bonus");
        assertEquals(Collections.singletonList("Alice"), forwarded);

        screen = openScreen();
        CheckBox forward = screen.get().findViewById(R.id.forward_cb);
        assertTrue(forward.isChecked());
        // The reopened screen shows the stored choice: forwarding checked and Chat still selected.
        assertTrue(((ListView) screen.get().findViewById(R.id.app_lv)).isItemChecked(chat));
        forward.performClick();
        screen.pause().stop().destroy();
        // Unchecking forwarding clears the flag, and a later notice from the chosen app is no
        // longer passed on.
        assertFalse(user.isFilterEnabled());
        post("com.example.chat", "Bob");
        assertEquals(Collections.singletonList("Alice"), forwarded);
    }

    private ActivityController<NotifiActivity_> openScreen() {
        // Opens tab 2 through ProfileKit and taps the app notice box, which must open
        // NotifiActivity_.
        phone.tab(2);
        phone.tap(R.id.app_notice_cb);
        return phone.opened(NotifiActivity_.class);
    }

    private static int indexOf(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        // Fails the test when the label is missing instead of returning an unusable index.
        throw new AssertionError(label + " is not listed");
    }

    /** An installed app with a launcher activity. */
    private void launchable(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // Registers the package as installed and, below, as an answer to the main launcher intent,
        // both with the same label.
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.nonLocalizedLabel = label;
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    private void post(String pkg, CharSequence title) {
        Notification notification = new Notification();
        // Each notice carries a small bitmap as large icon, a title and the fixed text Hello.
        notification.largeIcon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
        notification.extras.putString(Notification.EXTRA_TEXT, "Hello");
        // The monitor is called directly, as the system would on a new notice, with pkg as both
        // package and op package.
        monitor.get().onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 10_123, 0, notification,
                Process.myUserHandle(), null, 0));
    }

    private static String title(BTNotification notification) {
        try {
            // The serialized event keeps the title Base64-encoded in JSON; decoding gives back the
            // text for comparison.
            return new String(Base64.decode(new JSONObject(notification.serialize()).getString("title"), Base64.DEFAULT));
        } catch (Exception e) {
            // Checked exceptions become an AssertionError so this can be called inside the
            // subscribe lambda.
            throw new AssertionError(e);
        }
    }
}
