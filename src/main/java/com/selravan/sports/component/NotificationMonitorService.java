/*
 * Listens to status-bar notifications and forwards the app name, title and text of those from
 * user-selected packages as BTNotification events on the app's EventBus. Forwarding is gated by
 * paused, filterEnabled and forwardedPackages, which loadFilterConfig fills from AppConfig and
 * UserConfig. String commands on the same bus turn forwarding on ("0", "5"), reload the filter
 * ("6") or pause it ("2"). The static connected flag follows the system's bind callbacks, so
 * enableListener can toggle the component to force a rebind when the listener is not bound.
 */
package com.selravan.sports.component;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.selravan.sports.bluetooth.ShareHelper;
import com.selravan.sports.base.EventBus;
import com.selravan.sports.network.request.BTNotification;
import com.selravan.sports.util.AppConfig;
import com.selravan.sports.util.TagLogger;
import com.selravan.sports.util.UserConfig;

import rx.Subscription;
import rx.functions.Action1;

import java.util.List;

public class NotificationMonitorService extends NotificationListenerService {

    /**
     * Static and volatile because the system callbacks write it while enableListener reads it from
     * outside any service instance.
     */
    private static volatile boolean connected;

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // The package gate runs first, so label lookups and logging happen only for forwarded
        // packages.
        if (!isSkipped(sbn.getPackageName())) {
            Notification notification = sbn.getNotification();
            // Notifications without a large icon are dropped along with null ones.
            if (notification == null || notification.largeIcon == null) {
                return;
            }
            Bundle bundle = notification.extras;
            // Apps often post styled text, so both are read as CharSequence.
            CharSequence title = bundle.getCharSequence(Notification.EXTRA_TITLE);
            CharSequence content = bundle.getCharSequence(Notification.EXTRA_TEXT);

            boolean noTitle = TextUtils.isEmpty(title);
            boolean noContent = TextUtils.isEmpty(content);

            // Both parts must be non-empty; this also guarantees that the toString calls below get
            // non-null values.
            if (noTitle || noContent) {
                return;
            }

            // If the package lookup fails, the name stays empty and the event is still posted.
            String appName = "";
            try {
                PackageManager pm = getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo(sbn.getPackageName(), 0);
                appName = appInfo.loadLabel(pm).toString();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            TagLogger.getInstance().debug(appName + "-" + title + "-" + content);
            BTNotification notifyObj = new BTNotification(appName, title.toString(), content.toString());
            EventBus.getInstance().post(notifyObj);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }

    @Override
    public void onListenerConnected() {
        connected = true;
    }

    @Override
    public void onListenerDisconnected() {
        connected = false;
    }

    private Subscription subscription;
    boolean paused;
    boolean filterEnabled;
    private List<String> forwardedPackages;

    @Override
    public void onCreate() {
        super.onCreate();

        // Starts paused; loadFilterConfig lifts the pause only when ShareHelper reports a session.
        paused = true;
        loadFilterConfig();

        subscription = EventBus.getInstance().toObservable(String.class).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                handleCommand(s);
            }

            public void handleCommand(final String cmd) {
                // "0" and "5" fall through into "6", so unpausing always reloads the filter. "2"
                // pauses but keeps the loaded filter. Any other string is ignored.
                switch (cmd) {
                    case "0":
                    case "5":
                        paused = false;
                    case "6":
                        loadFilterConfig();
                        break;
                    case "2":
                        paused = true;
                        break;
                    default:
                        break;
                }
            }
        });


        startService(new Intent(this, InnerService.class));
        // Uses id 1239, the same id InnerService uses, together with an empty Notification.
        startForeground(1239, new Notification());
    }

    @Override
    public void onDestroy() {
        connected = false;

        // Unsubscribing stops the bus from calling handleCommand on this instance after it is
        // destroyed.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Returns true, meaning skip, unless the service is unpaused, the filter is on and the package
     * appears in the list. Forwarding is therefore opt-in for each package.
     */
    private boolean isSkipped(String pkg) {
        return paused || !filterEnabled
                || forwardedPackages == null
                || !forwardedPackages.contains(pkg);
    }

    private void loadFilterConfig() {
        AppConfig config = new AppConfig();
        // When already unpaused the config is always reloaded. When paused it is reloaded, and the
        // pause lifted, only if a share session exists.
        if (!paused || ShareHelper.hasSession(config)) {
            paused = false;

            UserConfig userConfig = new UserConfig(config.getUserKey());
            filterEnabled = userConfig.isFilterEnabled();
            // With the filter off, the old package list is kept, but isSkipped still rejects
            // everything because filterEnabled is false.
            if (filterEnabled) {
                forwardedPackages = userConfig.getFilterPackages();
            }
        }
    }

    /**
     * Toggles the component only when the system has not reported the listener as connected.
     */
    public static void enableListener(Context context) {
        TagLogger.getInstance().debug("NotificationMonitorService: " + connected);
        if (!connected) {
            toggleComponent(context);
        }
    }

    // toggle the component off and on so that the system binds the listener again
    private static void toggleComponent(Context context) {
        ComponentName componentName = new ComponentName(context,
                NotificationMonitorService.class);
        PackageManager pm = context.getPackageManager();

        // Disabling first and then enabling is what makes the system see a change. DONT_KILL_APP
        // keeps the running process alive across both calls.
        pm.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Enters the foreground with id 1239, leaves it at once while removing its notification, and
     * stops itself; it does no other work.
     */
    public static class InnerService extends Service {

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(1239, new Notification());
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
