package com.selravan.sports.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.selravan.sports.component.MyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Settings of one user, kept in a SharedPreferences file named after the user key.
 */
public class UserConfig {
    private static final String KEY_SYNC_INTERVAL = "sync_interval";
    private static final String KEY_AVATAR = "avatar_url";
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_SIGNATURE = "signature";
    private static final String KEY_CALL_NOTICE = "call_notice";
    private static final String KEY_SOUND = "sound";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_MALE = "male";
    private static final String KEY_BIRTHDAY = "birthday";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_STEP_GOAL = "step_goal";
    private static final String KEY_CURRENT_DEVICE = "current_device";
    private static final String KEY_FAVORITE_DEVICES = "favorite_devices";
    private static final String KEY_FILTER_ENABLED = "filter_enabled";
    private static final String KEY_FILTER_PACKAGES = "filter_packages";

    private static final int DEFAULT_STEP_GOAL = 10000;

    private final String userKey;
    private final SharedPreferences prefs;

    public UserConfig(String userKey) {
        this.userKey = userKey;
        prefs = MyApplication.getInstance().getSharedPreferences("user_" + userKey, Context.MODE_PRIVATE);
    }

    public String getUserKey() {
        return userKey;
    }

    public int getSyncInterval() {
        return prefs.getInt(KEY_SYNC_INTERVAL, 0);
    }

    public void setSyncInterval(int interval) {
        prefs.edit().putInt(KEY_SYNC_INTERVAL, interval).apply();
    }

    public String getAvatarUrl() {
        return prefs.getString(KEY_AVATAR, null);
    }

    public void setAvatarUrl(String url) {
        prefs.edit().putString(KEY_AVATAR, url).apply();
    }

    public String getNickname() {
        return prefs.getString(KEY_NICKNAME, null);
    }

    public void setNickname(String nickname) {
        prefs.edit().putString(KEY_NICKNAME, nickname).apply();
    }

    public String getSignature() {
        return prefs.getString(KEY_SIGNATURE, null);
    }

    public void setSignature(String signature) {
        prefs.edit().putString(KEY_SIGNATURE, signature).apply();
    }

    /**
     * The incoming-call notice switch.
     */
    public boolean isCallNoticeEnabled() {
        return prefs.getBoolean(KEY_CALL_NOTICE, false);
    }

    public void setCallNoticeEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_CALL_NOTICE, enabled).apply();
    }

    public boolean isSoundEnabled() {
        return prefs.getBoolean(KEY_SOUND, true);
    }

    public boolean isLocationEnabled() {
        return prefs.getBoolean(KEY_LOCATION, true);
    }

    /**
     * The gender, true = male.
     */
    public boolean isMale() {
        return prefs.getBoolean(KEY_MALE, true);
    }

    public void setMale(boolean male) {
        prefs.edit().putBoolean(KEY_MALE, male).apply();
    }

    /**
     * Null when unset.
     */
    public Date getBirthday() {
        return prefs.contains(KEY_BIRTHDAY) ? new Date(prefs.getLong(KEY_BIRTHDAY, 0)) : null;
    }

    public void setBirthday(Date birthday) {
        if (birthday == null) {
            prefs.edit().remove(KEY_BIRTHDAY).apply();
        } else {
            prefs.edit().putLong(KEY_BIRTHDAY, birthday.getTime()).apply();
        }
    }

    /**
     * Height in cm, 0 when unset.
     */
    public float getHeight() {
        return prefs.getFloat(KEY_HEIGHT, 0);
    }

    public void setHeight(float height) {
        prefs.edit().putFloat(KEY_HEIGHT, height).apply();
    }

    public int getStepGoal() {
        return prefs.getInt(KEY_STEP_GOAL, DEFAULT_STEP_GOAL);
    }

    public void setStepGoal(int goal) {
        prefs.edit().putInt(KEY_STEP_GOAL, goal).apply();
    }

    /**
     * Database id of the current device as text; null when none.
     */
    public String getCurrentDevice() {
        return prefs.getString(KEY_CURRENT_DEVICE, null);
    }

    public void setCurrentDevice(String id) {
        prefs.edit().putString(KEY_CURRENT_DEVICE, id).apply();
    }

    /**
     * Database ids of the saved devices as text, in the order saved; null when none.
     */
    public List<String> getFavoriteDevices() {
        return getList(KEY_FAVORITE_DEVICES);
    }

    /**
     * Null or an empty list clears the saved devices.
     */
    public void setFavoriteDevices(List<String> ids) {
        putList(KEY_FAVORITE_DEVICES, ids);
        if (ids == null || ids.isEmpty()) {
            // The current device is one of the saved ones, so none is left current.
            setCurrentDevice(null);
        }
    }

    /**
     * Makes the device current and adds it to the saved devices if it is not there yet.
     */
    public void selectDevice(Long id) {
        String deviceId = String.valueOf(id);
        setCurrentDevice(deviceId);
        List<String> favorites = getFavoriteDevices();
        if (favorites == null) {
            favorites = new ArrayList<>();
        }
        if (!favorites.contains(deviceId)) {
            favorites.add(deviceId);
            setFavoriteDevices(favorites);
        }
    }

    /**
     * Whether app notifications are forwarded to the watch.
     */
    public boolean isFilterEnabled() {
        return prefs.getBoolean(KEY_FILTER_ENABLED, false);
    }

    public void setFilterEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_FILTER_ENABLED, enabled).apply();
    }

    /**
     * Package names whose notifications are forwarded; null when none.
     */
    public List<String> getFilterPackages() {
        return getList(KEY_FILTER_PACKAGES);
    }

    public void setFilterPackages(List<String> packages) {
        putList(KEY_FILTER_PACKAGES, packages);
    }

    // Lists are stored comma-separated: device ids and package names hold no commas.
    private List<String> getList(String key) {
        String joined = prefs.getString(key, null);
        if (TextUtils.isEmpty(joined)) {
            return null;
        }
        return new ArrayList<>(Arrays.asList(joined.split(",")));
    }

    private void putList(String key, List<String> values) {
        if (values == null || values.isEmpty()) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putString(key, TextUtils.join(",", values)).apply();
        }
    }
}
