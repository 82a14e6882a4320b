package com.selravan.sports.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.selravan.sports.component.MyApplication;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * App-wide settings, kept in one SharedPreferences file of the application context.
 */
public class AppConfig {
    private static final String FILE = "app_config";
    private static final String KEY_USER = "user_key";
    private static final String KEY_EPO_TIME = "epo_download_time";
    private static final String KEY_LOCATION = "last_location";
    private static final String KEY_CLEAN_DATE = "last_clean_date";
    private static final String KEY_MAP_TYPE = "map_type";

    private final SharedPreferences prefs;

    public AppConfig() {
        prefs = MyApplication.getInstance().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * Key of the logged-in user (also the UserConfig key); null when nobody is logged in.
     */
    public String getUserKey() {
        return prefs.getString(KEY_USER, null);
    }

    /**
     * Null logs the user out.
     */
    public void setUserKey(String userKey) {
        prefs.edit().putString(KEY_USER, userKey).apply();
    }

    /**
     * Time in ms of the last EPO file download, 0 when never.
     */
    public long getEpoDownloadTime() {
        return prefs.getLong(KEY_EPO_TIME, 0);
    }

    public void setEpoDownloadTime(long time) {
        prefs.edit().putLong(KEY_EPO_TIME, time).apply();
    }

    /**
     * Last phone location as "lat,lng"; null before the first fix.
     */
    public String getLastLocation() {
        return prefs.getString(KEY_LOCATION, null);
    }

    public void setLastLocation(String location) {
        prefs.edit().putString(KEY_LOCATION, location).apply();
    }

    /**
     * Key of the day the database cleanup last ran; null before the first run.
     */
    public String getLastCleanDate() {
        return prefs.getString(KEY_CLEAN_DATE, null);
    }

    public void setLastCleanDate(String date) {
        prefs.edit().putString(KEY_CLEAN_DATE, date).apply();
    }

    /**
     * The map choice: 0 by the phone's language, 1 AMap, 2 Google.
     */
    public int getMapType() {
        return prefs.getInt(KEY_MAP_TYPE, 0);
    }

    public void setMapType(int type) {
        prefs.edit().putInt(KEY_MAP_TYPE, type).apply();
    }

    /**
     * The stored map choice, then each change of it, until unsubscribed.
     */
    public Observable<Integer> observeMapType() {
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(final Subscriber<? super Integer> subscriber) {
                final SharedPreferences.OnSharedPreferenceChangeListener listener =
                        new SharedPreferences.OnSharedPreferenceChangeListener() {
                            @Override
                            public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
                                if (KEY_MAP_TYPE.equals(key)) {
                                    subscriber.onNext(getMapType());
                                }
                            }
                        };
                prefs.registerOnSharedPreferenceChangeListener(listener);
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        prefs.unregisterOnSharedPreferenceChangeListener(listener);
                    }
                }));
                subscriber.onNext(getMapType());
            }
        });
    }

    /**
     * Screen width in px.
     */
    public float getScreenWidth() {
        return MyApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
    }
}
