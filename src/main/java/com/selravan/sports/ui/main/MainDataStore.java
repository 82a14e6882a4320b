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
    Observable<RouteSummary> getDaySummaryObservable();

    void onDestroy();

    void onResume();

    void onPause();

    /**
     * Avatar URL.
     */
    Observable<String> getAvatarObservable();

    void setAvatar(String name);

    /**
     * Nickname.
     */
    Observable<String> getNicknameObservable();

    /**
     * Signature.
     */
    Observable<String> getSignatureObservable();

    void setSignature(String value);

    /**
     * True when a user is signed in.
     */
    boolean isSignedIn();

    /**
     * Incoming-call notice switch.
     */
    Observable<Boolean> getCallNoticeObservable();

    void setCallNotice(boolean value);

    /**
     * Gender, true = male.
     */
    Observable<Boolean> getGenderObservable();

    void setGender(boolean value);

    /**
     * Birthday.
     */
    Observable<Date> getBirthdayObservable();

    void setBirthday(Date date);

    /**
     * Height in cm, 0 when unset.
     */
    Observable<Float> getHeightObservable();

    void setHeight(float value);

    Observable<WeatherResult> getWeatherObservable();

    /**
     * Daily step goal.
     */
    Observable<Integer> getStepGoalObservable();

    void setStepGoal(int value);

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

    float computeBmi(float weight);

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
    Observable<Integer> getSyncIntervalObservable();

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
