package com.selravan.sports.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selravan.sports.R;
import com.selravan.sports.base.ActivityComponent;
import com.selravan.sports.base.BaseActivity;
import com.selravan.sports.base.EventBus;
import com.selravan.sports.base.Presenter;
import com.selravan.sports.bluetooth.DataRepository;
import com.selravan.sports.component.UpdateAppIntentService;
import com.selravan.sports.network.request.UpdateApp;
import com.selravan.sports.network.response.UpdateAppResult;
import com.selravan.sports.ui.browser.BrowserActivity_;
import com.selravan.sports.ui.main.MainActivity;
import com.selravan.sports.util.AppConfig;
import com.selravan.sports.util.SchedulerTransformer;
import com.selravan.sports.util.SpPrefs;
import com.selravan.sports.util.ToastUtils;
import com.selravan.sports.util.ToolbarUtils;
import com.selravan.sports.util.UserConfig;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Settings: the step, calorie and distance counts at which the watch gives notice, the signed-in
 * user's daily sync interval, the map choice, the update check, the help page and log out. The
 * numbers are shown when the screen starts and stored when it stops; the map choice is stored at
 * once.
 */
public final class SettingsActivity_ extends BaseActivity implements Presenter {
    /**
     * The version that UpdateApp reports to the update server.
     */
    private static final int APP_VERSION = 110;

    private SpPrefs notices;
    private UserConfig user;
    private EditText stepEt;
    private EditText calorieEt;
    private EditText distanceEt;
    private EditText intervalEt;
    private Subscription updateCheck;

    private final ActivityComponent component = new ActivityComponent() {
        @Override
        public int getLayoutId() {
            return R.layout.activity_settings;
        }

        @Override
        public void onStart() {
            showValues();
        }

        @Override
        public void onStop() {
            saveValues();
        }

        @Override
        public void onDestroy() {
            // The update check is ended by release.
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolbarUtils.setupBackToolbar((Toolbar) findViewById(R.id.toolbar), this, R.string.label_settings);
        // The same file and keys that MainPresenter sends to the watch.
        notices = SpPrefs.open(this, "test");
        String userKey = new AppConfig().getUserKey();
        if (userKey != null) {
            user = new UserConfig(userKey);
        }
        stepEt = (EditText) findViewById(R.id.step_notice_et);
        calorieEt = (EditText) findViewById(R.id.calorie_notice_et);
        distanceEt = (EditText) findViewById(R.id.distance_notice_et);
        intervalEt = (EditText) findViewById(R.id.sync_interval_et);
        View logout = findViewById(R.id.logout_btn);
        // The sync interval and log out need a signed-in user.
        intervalEt.setEnabled(user != null);
        logout.setEnabled(user != null);
        findViewById(R.id.check_update_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdate();
            }
        });
        findViewById(R.id.help_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity_.this, BrowserActivity_.class);
                intent.putExtra("url", getString(R.string.help_url));
                intent.putExtra("title", getString(R.string.help));
                startActivity(intent);
            }
        });
        // The map choice is stored as the index of its button: 0 by language, 1 AMap, 2 Google.
        RadioGroup mapType = (RadioGroup) findViewById(R.id.map_type_rg);
        ((RadioButton) mapType.getChildAt(new AppConfig().getMapType())).setChecked(true);
        mapType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                new AppConfig().setMapType(group.indexOfChild(group.findViewById(checkedId)));
            }
        });
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
    }

    private void showValues() {
        stepEt.setText(String.valueOf(notices.getInt("step", 0)));
        calorieEt.setText(String.valueOf(notices.getInt("calorie", 0)));
        distanceEt.setText(String.valueOf(notices.getInt("distance", 0)));
        if (user != null) {
            intervalEt.setText(String.valueOf(user.getSyncInterval()));
        }
    }

    private void saveValues() {
        notices.putInt("step", readInt(stepEt, notices.getInt("step", 0)));
        notices.putInt("calorie", readInt(calorieEt, notices.getInt("calorie", 0)));
        notices.putInt("distance", readInt(distanceEt, notices.getInt("distance", 0)));
        if (user != null) {
            int interval = readInt(intervalEt, user.getSyncInterval());
            if (interval != user.getSyncInterval()) {
                user.setSyncInterval(interval);
                // "8" makes the presenter publish the new interval.
                EventBus.getInstance().post("8");
            }
        }
    }

    /**
     * The number in field, or fallback when it holds none.
     */
    private static int readInt(EditText field, int fallback) {
        try {
            return Integer.parseInt(field.getText().toString());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private void checkUpdate() {
        if (updateCheck != null) {
            updateCheck.unsubscribe();
        }
        updateCheck = new DataRepository().checkUpdate(new UpdateApp())
                .compose(new SchedulerTransformer<UpdateAppResult>())
                .subscribe(new Action1<UpdateAppResult>() {
                    @Override
                    public void call(UpdateAppResult result) {
                        if (isNewer(result)) {
                            Intent intent = new Intent(SettingsActivity_.this, UpdateAppIntentService.class);
                            intent.putExtra("download_url", result.url);
                            startService(intent);
                        } else {
                            ToastUtils.showToast(SettingsActivity_.this, R.string.up_to_date);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        ToastUtils.showToast(SettingsActivity_.this, R.string.update_failed);
                    }
                });
    }

    /**
     * A version that is not a number counts as not newer.
     */
    private static boolean isNewer(UpdateAppResult result) {
        try {
            return Integer.parseInt(result.version) > APP_VERSION;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Forgets the signed-in user and keeps what is stored for the user; the main screen is started
     * afresh, with nobody signed in.
     */
    private void logout() {
        // Nothing is stored for the user any more when the screen stops.
        user = null;
        new AppConfig().setUserKey(null);
        // "5" makes the presenter drop the user's profile, and "1" finishes the main screen.
        EventBus.getInstance().post("5");
        EventBus.getInstance().post("1");
        startActivity(new Intent(this, MainActivity.class));
        finish();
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
        if (updateCheck != null) {
            updateCheck.unsubscribe();
        }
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
