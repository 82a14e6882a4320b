package com.selravan.sports.ui.main;

import android.app.Activity;
import android.graphics.Bitmap;

import com.selravan.sports.base.Presenter;
import com.selravan.sports.db.MyDevice;
import com.selravan.sports.db.WeightLog;
import com.selravan.sports.network.response.WeatherResult;
import com.selravan.sports.ui.main.daily.RouteSummary;
import com.selravan.sports.util.AppConfig;

import rx.Observable;

import java.util.Date;
import java.util.List;

/**
 * Data side of the main screen, shared by the daily, weight and profile tabs.
 */
public interface MainDataStore extends Presenter {
    /**
     * The selected day's summary and route, on the main thread.
     */
    Observable<RouteSummary> getLoadedProfiles();

    void onDestroy();

    void onResume();

    void onPause();

    /**
     * Avatar URL.
     */
    Observable<String> getNameObservable();

    void setName(String name);

    /**
     * Nickname.
     */
    Observable<String> getSecondaryObservable();

    /**
     * Signature.
     */
    Observable<String> getTertiaryObservable();

    void setTertiaryValue(String value);

    /**
     * True when a user is signed in.
     */
    boolean isBound();

    /**
     * Incoming-call notice switch.
     */
    Observable<Boolean> getBoundObservable();

    void setBound(boolean value);

    /**
     * Gender, true = male.
     */
    Observable<Boolean> getFlagObservable();

    void setFlag(boolean value);

    /**
     * Birthday.
     */
    Observable<Date> getStartDateObservable();

    void setStartDate(Date date);

    /**
     * Height in cm, 0 when unset.
     */
    Observable<Float> getHeightObservable();

    void setHeight(float value);

    Observable<WeatherResult> getWeatherObservable();

    /**
     * Daily step goal.
     */
    Observable<Integer> getAgeObservable();

    void setAge(int value);

    void share(Activity activity);

    void shareBitmap(Activity activity, Bitmap bmp);

    /**
     * Current device, null when none.
     */
    Observable<MyDevice> getDeviceObservable();

    boolean enableBluetooth();

    void addWeight(Float weight);

    void removeWeight(int position);

    Observable<List<WeightLog>> getWeightObservable();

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
    Observable<Integer> getEventObservable();

    Date syncData();

    Date getLastSyncDate();

    long getDeviceId();

    void setCreateBond(boolean push);

    /**
     * Daily sync interval.
     */
    Observable<Integer> getScoreObservable();

    /**
     * Map choice that the settings screen stores, then each change; 0 leaves it to the locale.
     */
    default Observable<Integer> getMapType() {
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
