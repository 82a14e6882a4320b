package com.selravan.sports.ui.main;

import com.selravan.sports.base.ActivityComponent;

import rx.Observable;

import java.util.Date;

/**
 * View side of the main screen. Each picker emits the picked value once and completes, never
 * errors, and emits nothing on cancel.
 */
public interface DailyRepository extends ActivityComponent {
    /**
     * Date picker seeded with the shown day.
     */
    Observable<Date> getStatsForDate(Date current);

    /**
     * Shows loading until the next summary is shown.
     */
    void refresh();

    /**
     * Hides the loading shown by refresh.
     */
    void onSummaryShown();

    /**
     * Step goal picker.
     */
    Observable<Integer> saveStepTarget(int current);

    Observable<Float> pickHeight(float current);

    Observable<Date> pickBirthday(Date current);

    Observable<Boolean> pickGender(boolean male);

    Observable<String> editSignature(String current);

    Observable<Float> pickWeight(float start);

    Observable<Boolean> confirmClearWeight();
}
