package com.selravan.sports.ui.notification;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.selravan.sports.R;
import com.selravan.sports.base.ActivityComponent;
import com.selravan.sports.base.BaseActivity;
import com.selravan.sports.base.EventBus;
import com.selravan.sports.base.Presenter;
import com.selravan.sports.component.NotificationMonitorService;
import com.selravan.sports.util.AppConfig;
import com.selravan.sports.util.ToastUtils;
import com.selravan.sports.util.ToolbarUtils;
import com.selravan.sports.util.UserConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * App notifications: whether they are forwarded to the watch and from which of the launchable
 * apps, plus the way to the system's notification access page. The choice belongs to the
 * signed-in user: it is shown when the screen starts and stored when it stops.
 */
public final class NotifiActivity_ extends BaseActivity implements Presenter {

    private UserConfig user;
    private CheckBox forwardCb;
    private ListView appList;
    /**
     * Package names in the order of the list rows.
     */
    private final List<String> packages = new ArrayList<>();

    private final ActivityComponent component = new ActivityComponent() {
        @Override
        public int getLayoutId() {
            return R.layout.activity_notifi;
        }

        @Override
        public void onStart() {
            if (user != null) {
                showChoice();
            }
        }

        @Override
        public void onStop() {
            saveChoice();
        }

        @Override
        public void onDestroy() {
            // The views go with the activity.
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolbarUtils.setupBackToolbar((Toolbar) findViewById(R.id.toolbar), this, R.string.label_app_notice);
        forwardCb = (CheckBox) findViewById(R.id.forward_cb);
        appList = (ListView) findViewById(R.id.app_lv);
        findViewById(R.id.access_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
            }
        });
        showApps();
        String userKey = new AppConfig().getUserKey();
        if (userKey != null) {
            user = new UserConfig(userKey);
        } else {
            // The choice is kept per user.
            ToastUtils.showToast(this, R.string.sign_in_first);
            forwardCb.setEnabled(false);
            appList.setEnabled(false);
        }
    }

    /**
     * Lists each launchable app once, by name.
     */
    private void showApps() {
        PackageManager pm = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = pm.queryIntentActivities(launcher, 0);
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));
        List<String> names = new ArrayList<>();
        for (ResolveInfo app : apps) {
            String packageName = app.activityInfo.packageName;
            if (!packages.contains(packageName)) {
                packages.add(packageName);
                names.add(app.loadLabel(pm).toString());
            }
        }
        appList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        appList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
    }

    private void showChoice() {
        forwardCb.setChecked(user.isFilterEnabled());
        List<String> chosen = user.getFilterPackages();
        for (int i = 0; i < packages.size(); i++) {
            appList.setItemChecked(i, chosen != null && chosen.contains(packages.get(i)));
        }
    }

    private void saveChoice() {
        if (user == null) {
            return;
        }
        List<String> chosen = new ArrayList<>();
        for (int i = 0; i < packages.size(); i++) {
            if (appList.isItemChecked(i)) {
                chosen.add(packages.get(i));
            }
        }
        user.setFilterEnabled(forwardCb.isChecked());
        user.setFilterPackages(chosen);
        if (forwardCb.isChecked()) {
            NotificationMonitorService.enableListener(this);
        }
        // "6" makes the listener service reload the choice.
        EventBus.getInstance().post("6");
    }

    @Override
    public void resume() {
        // Nothing runs in the background while the screen is shown.
    }

    @Override
    public void pause() {
        // Nothing runs in the background while the screen is shown.
    }

    @Override
    public void release() {
        // Nothing runs in the background while the screen is shown.
    }

    @Override
    public ActivityComponent getComponent() {
        return component;
    }

    @Override
    public Presenter getPresenter() {
        return this;
    }
}
