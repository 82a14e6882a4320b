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
    Observable<Date> pickDay(Date current);

    /**
     * Shows loading until the next summary is shown.
     */
    void showLoading();

    /**
     * Hides the loading shown by showLoading.
     */
    void hideLoading();

    /**
     * Step goal picker.
     */
    Observable<Integer> pickStepGoal(int current);

    Observable<Float> pickHeight(float current);

    Observable<Date> pickBirthday(Date current);

    Observable<Boolean> pickGender(boolean male);

    Observable<String> editSignature(String current);

    Observable<Float> pickWeight(float start);

    Observable<Boolean> confirmClearWeight();
}
