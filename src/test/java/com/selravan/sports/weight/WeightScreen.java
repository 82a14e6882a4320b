package com.selravan.sports.weight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selravan.sports.R;
import com.selravan.sports.StubServers;
import com.selravan.sports.component.MyApplication;
import com.selravan.sports.db.WeightLog;
import com.selravan.sports.ui.main.MainActivity;
import com.selravan.sports.view.HeightRuler;
import com.selravan.sports.view.WeightRuler;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/**
 * The user's side of the Weight tab: starts the app from its launcher with the stub servers on
 * loopback, signs in through the app's own offer, and drives tabs, pickers, rulers and the chart.
 * Rx time (the 500 ms tap throttle) runs on a test clock that each idle() moves on.
 */
final class WeightScreen {
    static final int DAILY = 0, WEIGHT = 1, MY = 2;

    private final TestScheduler clock = new TestScheduler();
    private final StubServers servers;
    private ActivityController<MainActivity> controller;
    MainActivity activity;

    WeightScreen(File workDir) throws Exception {
        servers = new StubServers(workDir);
        RxJavaHooks.setOnComputationScheduler(s -> clock);
    }

    /** Starts the launcher activity; signs in when it offers sign-in; opens the Weight tab. */
    WeightScreen start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        Dialog offer = ShadowDialog.getLatestDialog();
        if (offer instanceof MaterialDialog && offer.isShowing()) {
            Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1ec7ab1e");
            RecyclerView platforms = ((MaterialDialog) offer).getRecyclerView();
            platforms.findViewHolderForAdapterPosition(0).itemView.performClick();
            idle();
        }
        tab(WEIGHT);
        return this;
    }

    /** Closes the app as the system does. */
    void stop() {
        controller.pause().stop().destroy();
        controller = null;
        idle();
    }

    void close() throws Exception {
        try {
            if (controller != null) {
                stop();
            }
        } finally {
            RxJavaHooks.reset();
            servers.stop();
        }
    }

    void idle() {
        for (int i = 0; i < 3; i++) {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    void tab(int index) {
        ((ViewGroup) activity.findViewById(R.id.tab_bar)).getChildAt(index).performClick();
        idle();
    }

    View tabView(int index) {
        return activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(index)).getView();
    }

    String text(int id) {
        return ((TextView) tabView(WEIGHT).findViewById(id)).getText().toString();
    }

    void click(int tab, int id) {
        tabView(tab).findViewById(id).performClick();
        idle();
    }

    MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    void answer(DialogAction action) {
        dialog().getActionButton(action).performClick();
        idle();
    }

    /** Record weight: drags the ruler to the weight and confirms. */
    void record(float weight) {
        click(WEIGHT, R.id.record_weight_btn);
        WeightRuler ruler = (WeightRuler) dialog().getCustomView();
        drag(ruler, ruler::getSelectedValue, weight, false);
        answer(DialogAction.POSITIVE);
    }

    /** My tab's height row: drags the height ruler and confirms, then back to the Weight tab. */
    void height(float cm) {
        tab(MY);
        click(MY, R.id.height_rl);
        HeightRuler ruler = (HeightRuler) ((ViewGroup) dialog().getCustomView()).getChildAt(0);
        drag(ruler, ruler::getSelectedValue, cm, true);
        answer(DialogAction.POSITIVE);
        tab(WEIGHT);
    }

    /** Moves a finger one pixel at a time until the ruler reads the value, then lifts it at rest. */
    static void drag(View ruler, Supplier<Float> value, float target, boolean vertical) {
        float sign = Math.signum(target - value.get());
        long down = SystemClock.uptimeMillis();
        float x = ruler.getWidth() / 2f, y = ruler.getHeight() / 2f;
        touch(ruler, down, down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i < 10000 && value.get() != target; i++) {
            if (vertical) {
                y -= sign;
            } else {
                x -= sign;
            }
            touch(ruler, down, down + i, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(ruler, down, down + 20000, MotionEvent.ACTION_UP, x, y);
    }

    /** Taps a point of the chart's record line. */
    void tapPoint(int index) {
        LineChartView chart = (LineChartView) tabView(WEIGHT).findViewById(R.id.line_chart_view);
        PointValue point = chart.getLineChartData().getLines().get(0).getValues().get(index);
        float x = chart.getChartComputator().computeRawX(point.getX());
        float y = chart.getChartComputator().computeRawY(point.getY());
        long down = SystemClock.uptimeMillis();
        touch(chart, down, down, MotionEvent.ACTION_DOWN, x, y);
        touch(chart, down, down + 50, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    static void touch(View view, long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static List<WeightLog> stored() {
        return MyApplication.getInstance().getDaoSession().getWeightLogDao().loadAll();
    }
}
