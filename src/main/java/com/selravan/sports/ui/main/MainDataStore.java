package com.selravan.sports.ui.main;

import android.app.Activity;
import android.graphics.Bitmap;

import com.selravan.sports.base.Presenter;
import com.selravan.sports.db.MyDevice;
import com.selravan.sports.db.WeightLog;
import com.selravan.sports.network.response.WeatherResult;
import com.selravan.sports.ui.main.daily.RouteSummary;
import com.selravan.sports.util.AppConfig;

import java.util.Date;
import java.util.List;

/**
 * Data side of the main screen, shared by the daily, weight and profile tabs.
 */
public interface MainDataStore extends Presenter {
    /**
     * The selected day's summary and route, on the main thread.
     */
    d.d_2<RouteSummary> getLoadedProfiles();

    void onDestroy();

    void onResume();

    void onPause();

    /**
     * Avatar URL.
     */
    d.d_2<String> getNameObservable();

    void setName(String name);

    /**
     * Nickname.
     */
    d.d_2<String> getSecondaryObservable();

    /**
     * Signature.
     */
    d.d_2<String> getTertiaryObservable();

    void setTertiaryValue(String value);

    /**
     * True when a user is signed in.
     */
    boolean isBound();

    /**
     * Incoming-call notice switch.
     */
    d.d_2<Boolean> getBoundObservable();

    void setBound(boolean value);

    /**
     * Gender, true = male.
     */
    d.d_2<Boolean> getFlagObservable();

    void setFlag(boolean value);

    /**
     * Birthday.
     */
    d.d_2<Date> getStartDateObservable();

    void setStartDate(Date date);

    /**
     * Height in cm, 0 when unset.
     */
    d.d_2<Float> getHeightObservable();

    void setHeight(float value);

    d.d_2<WeatherResult> getWeatherObservable();

    /**
     * Daily step goal.
     */
    d.d_2<Integer> getAgeObservable();

    void setAge(int value);

    void share(Activity activity);

    void shareBitmap(Activity activity, Bitmap bmp);

    /**
     * Current device, null when none.
     */
    d.d_2<MyDevice> getDeviceObservable();

    boolean enableBluetooth();

    void addWeight(Float weight);

    void removeWeight(int position);

    d.d_2<List<WeightLog>> getWeightObservable();

    /**
     * Weight bounds of the BMI bands at the current height.
     */
    float[] getScoreRanges();

    float computeBmi(float metric);

    float getIdealWeight();

    void setSelectedDate(Date date);

    Date getSelectedDate();

    /**
     * The day the presenter was created ("today").
     */
    Date getStartDate();

    /**
     * 2000 for sync progress, 0 for EPO start, -1 for EPO end or timeout.
     */
    d.d_2<Integer> getEventObservable();

    Date syncData();

    Date getLastSyncDate();

    long getDeviceId();

    void setCreateBond(boolean push);

    /**
     * Daily sync interval.
     */
    d.d_2<Integer> getScoreObservable();

    /**
     * Map choice that the settings screen stores, then each change; 0 leaves it to the locale.
     */
    default d.d_2<Integer> getMapType() {
        return new AppConfig().observeMapType();
    }

    default void resume() {
        onResume();
    }

    default void pause() {
        onPause();
    }

    default void release() {
        onDestroy();
    }
}
