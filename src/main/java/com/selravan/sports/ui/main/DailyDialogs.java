package com.selravan.sports.ui.main;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selravan.sports.R;
import com.selravan.sports.base.BaseActivity;
import com.selravan.sports.util.DensityUtil;
import com.selravan.sports.view.HeightRuler;
import com.selravan.sports.view.WeightRuler;

import rx.Observable;
import rx.subjects.PublishSubject;

import java.util.Calendar;
import java.util.Date;

/**
 * The main screen's component: its layout, a loading indicator and the pickers. A picker emits
 * the picked value when its OK button is pressed and completes when its dialog closes, so a
 * cancel emits nothing; none of them errors.
 */
public class DailyDialogs implements DailyRepository {
    /**
     * The step goal is picked in steps of this size, up to STEP_GOAL_CHOICES of them.
     */
    private static final int STEP_GOAL_UNIT = 1000;
    private static final int STEP_GOAL_CHOICES = 50;
    private static final int HEIGHT_RULER_DP = 240;

    private BaseActivity activity;
    private MaterialDialog dialog;

    /**
     * Reads the picked value from a picker's view.
     */
    private interface Reader<T> {
        T read();
    }

    public DailyDialogs(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void onStart() {
        // Views are looked up when used, so there is nothing to bind here.
    }

    @Override
    public void onStop() {
        // An open picker stays open while the screen is in the background.
    }

    @Override
    public void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        activity = null;
    }

    @Override
    public Observable<Date> pickDay(Date current) {
        return pickDate(R.string.pick_day, current);
    }

    @Override
    public void showLoading() {
        activity.findViewById(R.id.loading_pb).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        activity.findViewById(R.id.loading_pb).setVisibility(View.GONE);
    }

    @Override
    public Observable<Integer> pickStepGoal(int current) {
        final NumberPicker picker = new NumberPicker(activity);
        String[] goals = new String[STEP_GOAL_CHOICES];
        for (int i = 0; i < goals.length; i++) {
            goals[i] = String.valueOf((i + 1) * STEP_GOAL_UNIT);
        }
        picker.setMinValue(0);
        picker.setMaxValue(goals.length - 1);
        picker.setDisplayedValues(goals);
        picker.setValue(Math.min(goals.length - 1, Math.max(0, current / STEP_GOAL_UNIT - 1)));
        return showPicker(R.string.pick_step_target, picker, new Reader<Integer>() {
            @Override
            public Integer read() {
                return (picker.getValue() + 1) * STEP_GOAL_UNIT;
            }
        });
    }

    @Override
    public Observable<Float> pickHeight(float current) {
        final HeightRuler ruler = new HeightRuler(activity);
        // Values outside the ruler's range, such as 0 for unset, keep its own start value.
        ruler.setSelectedValue(current);
        // The ruler is vertical and as tall as its whole range unless its height is fixed.
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(ruler, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dp2px(activity, HEIGHT_RULER_DP)));
        return showPicker(R.string.label_height, frame, new Reader<Float>() {
            @Override
            public Float read() {
                return ruler.getSelectedValue();
            }
        });
    }

    @Override
    public Observable<Date> pickBirthday(Date current) {
        return pickDate(R.string.label_birthday, current);
    }

    @Override
    public Observable<Boolean> pickGender(boolean male) {
        final PublishSubject<Boolean> result = PublishSubject.create();
        show(new MaterialDialog.Builder(activity)
                .title(R.string.label_gender)
                .items(activity.getString(R.string.male), activity.getString(R.string.female))
                .itemsCallbackSingleChoice(male ? 0 : 1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        result.onNext(which == 0);
                        return true;
                    }
                })
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel), result);
        return result;
    }

    @Override
    public Observable<String> editSignature(String current) {
        final PublishSubject<String> result = PublishSubject.create();
        show(new MaterialDialog.Builder(activity)
                .title(R.string.signature)
                .input(null, current, true, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        result.onNext(input.toString());
                    }
                })
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel), result);
        return result;
    }

    @Override
    public Observable<Float> pickWeight(float start) {
        final WeightRuler ruler = new WeightRuler(activity);
        // Values outside the ruler's range keep its own start value.
        ruler.setSelectedValue(start);
        return showPicker(R.string.weight, ruler, new Reader<Float>() {
            @Override
            public Float read() {
                return ruler.getSelectedValue();
            }
        });
    }

    @Override
    public Observable<Boolean> confirmClearWeight() {
        final PublishSubject<Boolean> result = PublishSubject.create();
        show(new MaterialDialog.Builder(activity)
                .content(R.string.confirm_clear_weight)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        result.onNext(true);
                    }
                }), result);
        return result;
    }

    /**
     * A day no later than today, starting at current or, when it is null, at today.
     */
    private Observable<Date> pickDate(int title, Date current) {
        final DatePicker picker = new DatePicker(activity);
        Calendar calendar = Calendar.getInstance();
        if (current != null) {
            calendar.setTime(current);
        }
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        picker.setMaxDate(System.currentTimeMillis());
        return showPicker(title, picker, new Reader<Date>() {
            @Override
            public Date read() {
                Calendar picked = Calendar.getInstance();
                picked.clear();
                picked.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                return picked.getTime();
            }
        });
    }

    /**
     * Shows view with OK and Cancel; OK emits what reader reads from it.
     */
    private <T> Observable<T> showPicker(int title, View view, final Reader<T> reader) {
        final PublishSubject<T> result = PublishSubject.create();
        show(new MaterialDialog.Builder(activity)
                .title(title)
                .customView(view, false)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        result.onNext(reader.read());
                    }
                }), result);
        return result;
    }

    /**
     * Shows the dialog. It closes after the choice has been emitted or on cancel, and its closing
     * completes result.
     */
    private void show(MaterialDialog.Builder builder, final PublishSubject<?> result) {
        dialog = builder.dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                result.onCompleted();
            }
        }).show();
    }
}
