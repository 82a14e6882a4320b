package com.selravan.sports.ui.main;

import com.selravan.sports.base.ActivityComponent;

import java.util.Date;

/**
 * View side of the main screen. Each picker emits the picked value once and completes, never
 * errors, and emits nothing on cancel.
 */
public interface DailyRepository extends ActivityComponent {
    /**
     * Date picker seeded with the shown day.
     */
    d.d_2<Date> getStatsForDate(Date current);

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
    d.d_2<Integer> saveStepTarget(int current);

    d.d_2<Float> pickHeight(float current);

    d.d_2<Date> pickBirthday(Date current);

    d.d_2<Boolean> pickGender(boolean male);

    d.d_2<String> editSignature(String current);

    d.d_2<Float> pickWeight(float start);

    d.d_2<Boolean> confirmClearWeight();
}
