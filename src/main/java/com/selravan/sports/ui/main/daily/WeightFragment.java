/*
 * Builds the weight tab. onAttach takes a DailyRepository and a MainDataStore from the host
 * BaseActivity; onCreateView loads label strings, picks a unit ratio, looks up the result views
 * and then subscribes to the weight log list. renderChart draws each emitted list as a cubic line
 * with a dashed guide at the ideal weight. showRecord shows the newest record, or a tapped point,
 * and picks its condition band with findRangeIndex. The record and clear buttons go through
 * dailyRepository dialogs and write back to mainData, and all subscriptions share one
 * CompositeSubscription released in onDestroyView.
 */
package com.selravan.sports.ui.main.daily;

import android.content.Context;
import android.graphics.DashPathEffect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selravan.sports.R;
import com.selravan.sports.base.BaseActivity;
import com.selravan.sports.base.BaseFragment;
import com.selravan.sports.db.WeightLog;
import com.selravan.sports.ui.main.DailyRepository;
import com.selravan.sports.ui.main.MainDataStore;
import com.selravan.sports.util.DelayTransformer;
import com.selravan.sports.util.DensityUtil;
import com.selravan.sports.util.ImageUris;
import com.selravan.sports.view.MyLineChartView;
import com.selravan.sports.view.WeightIndicate;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding.view.RxView;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class WeightFragment extends BaseFragment {
    /**
     * Collects every subscription of the current view; it is rebuilt in onCreateView and
     * unsubscribed in onDestroyView.
     */
    private CompositeSubscription subscriptions;

    private MainDataStore mainData;
    private DailyRepository dailyRepository;

    /**
     * Unit suffixes shown beside the weight and beside the difference; each is hidden when there
     * is no value next to it.
     */
    private View weightSuffix;
    private View compareSuffix;
    private TextView dateTimeView;
    private TextView bmiView;
    private TextView weightView;
    private TextView compareView;
    private TextView conditionView;
    private TextView bestWeightView;
    private WeightIndicate weightIndicator;
    /**
     * Four labels and four condition texts loaded in onCreateView. findRangeIndex picks the entry
     * of weightConditions to show, and weightLabels goes to the indicator together with the band
     * limits.
     */
    private String[] weightLabels;
    private String[] weightConditions;
    private SimpleDateFormat dateFormat;
    /**
     * Index into the current records list last passed to showRecord; the clear button removes the
     * record at this index.
     */
    private int selectedIndex;
    /**
     * Divisor applied to the ideal weight and the band limits from mainData before they are shown,
     * so a stored 120 with ratio 2 displays as 60.
     */
    private float unitRatio;
    /**
     * Unit text appended to the best weight, taken from the jin string resource.
     */
    private String unit;
    /**
     * Formats the best weight with exactly one decimal, so 60 shows as 60.0.
     */
    DecimalFormat decimalFormat = new DecimalFormat("0.0");
    public static WeightFragment newInstance() {
        return new WeightFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        subscriptions = new CompositeSubscription();
        weightLabels = new String[]{
                getString(R.string.weight_label_1),
                getString(R.string.weight_label_2),
                getString(R.string.weight_label_3),
                getString(R.string.weight_label_4)
        };
        weightConditions = new String[]{
                getString(R.string.weight_condition1),
                getString(R.string.weight_condition2),
                getString(R.string.weight_condition3),
                getString(R.string.weight_condition4)
        };
        unit = getString(R.string.jin);
        // getString resolves the resource for the current configuration, so this comparison
        // decides per configuration whether values are divided by 1 or by 2.
        if("斤".equals(unit)) {
            unitRatio = 1.0f;
        } else {
            unitRatio = 2.0f;
        }
        dateFormat = new SimpleDateFormat(getString(R.string.weight_datetime_pattern), Locale.getDefault());
        View layout = inflater.inflate(R.layout.fragment_weight, container, false);
        bindHeader(layout);
        bindName(layout);
        bindShare(layout);
        bindRecordButtons(layout);
        // These views must be assigned before bindLineChart subscribes, because its observer calls
        // renderChart and showRecord, which write to them and may run during subscribe.
        dateTimeView = (TextView) layout.findViewById(R.id.datetime_tv);
        bmiView = (TextView) layout.findViewById(R.id.bmi_tv);
        weightView = (TextView) layout.findViewById(R.id.weight_tv);
        compareView = (TextView) layout.findViewById(R.id.compare_tv);
        conditionView = (TextView) layout.findViewById(R.id.condition_tv);
        weightIndicator = (WeightIndicate) layout.findViewById(R.id.weight_indicate);
        weightSuffix = layout.findViewById(R.id.weight_suffix);
        compareSuffix = layout.findViewById(R.id.compare_suffix);
        bestWeightView = (TextView) layout.findViewById(R.id.best_weight_tv);
        bindLineChart(layout);
        return layout;
    }

    /**
     * Fills the detail views for the record at index and stores index in selectedIndex. index must
     * be a valid position in records, and records.get throws otherwise.
     */
    private void showRecord(List<WeightLog> records, int index) {
        selectedIndex = index;
        WeightLog toShow = records.get(index);
        float weight = toShow.getWeight();
        dateTimeView.setText(dateFormat.format(new Date(toShow.getCreationDate())));
        float bmi = mainData.computeBmi(weight);
        bmiView.setText(String.valueOf(bmi));
        weightView.setText(String.valueOf(weight));
        weightSuffix.setVisibility(View.VISIBLE);
        // The difference to the previous record is truncated to one decimal after the sign is
        // dropped, and the sign is then added by hand. For example, 60.0 after 61.37 gives -1.37,
        // then 13.7, then 13, and shows -1.3. The first record has no predecessor, so it shows
        // not_available with the suffix hidden.
        if(index > 0) {
            float lastWeight = records.get(index - 1).getWeight();
            float compare = weight - lastWeight;
            if(compare > 0) {
                compareView.setText("+" + ((int)(Math.abs(compare)*10))/10.0f);
            } else {
                compareView.setText("-" + ((int)(Math.abs(compare)*10))/10.0f);
            }
            compareSuffix.setVisibility(View.VISIBLE);
        } else {
            compareView.setText(R.string.not_available);
            compareSuffix.setVisibility(View.INVISIBLE);
        }
        // The band limits are divided by unitRatio in place, in the array returned by
        // getScoreRanges, before both the condition lookup and the indicator use them.
        float[] conditionValues = mainData.getScoreRanges();
        for (int i = 0; i < conditionValues.length; i++) {
            conditionValues[i] = conditionValues[i]/unitRatio;

        }
        int conditionIndex = findRangeIndex(conditionValues, weight);
        conditionView.setText(weightConditions[conditionIndex]);
        weightIndicator.setData(conditionValues, weightLabels, weight);
    }

    /**
     * Returns i when weight lies in the interval from limits[i] (exclusive) to limits[i+1]
     * (inclusive). Outside every band it clamps: a weight at or below the first limit gives 0, and
     * anything else gives the last band, length - 2. With limits 40, 50, 60, 70 and 80, weight 55
     * gives 1, 35 gives 0 and 90 gives 3, so five limits yield indices 0 to 3, which matches the
     * four condition texts.
     */
    private int findRangeIndex(float[] conditionValues, float weight) {
        int value;
        for (int i = 0; i < conditionValues.length - 1; i++) {
            if(weight > conditionValues[i] && weight <= conditionValues[i+1]) {
                return i;
            }
        }
        if(weight <= conditionValues[0]) {
            value = 0;
        } else {
            value = conditionValues.length - 2;
        }
        return value;
    }

    private void bindLineChart(final View layout) {
        Subscription subscription;
        final MyLineChartView chart = (MyLineChartView) layout.findViewById(R.id.line_chart_view);
        chart.setZoomEnabled(false);
        chart.setValueSelectionEnabled(true);
        // Each emitted list redraws the chart and the detail views through renderChart.
        subscription = mainData.getWeightObservable().subscribe(new Action1<List<WeightLog>>() {
            @Override
            public void call(List<WeightLog> records) {
                renderChart(chart, records);
            }
        });
        subscriptions.add(subscription);
    }

    /**
     * Rebuilds the whole chart and the detail views from one list. A non-empty list is drawn at x
     * positions 0 to size-1 and shows its last record. A null or empty list hides the chart,
     * removes its touch listener and resets every detail view.
     */
    private void renderChart(LineChartView chart, final List<WeightLog> records) {
        if(records != null && records.size() != 0) {
            float best = mainData.getIdealWeight()/unitRatio;
            bestWeightView.setText(decimalFormat.format(best) + unit);
            // The x range runs from first - 2 to last = size + 1, leaving empty columns on both
            // sides of the points at 0 to size-1.
            int first = 0;
            int last = records.size() + 1;

            List<PointValue> guideLinePoints = new ArrayList<>();
            guideLinePoints.add(new PointValue(first - 2, best));
            guideLinePoints.add(new PointValue(last, best));
            Line guideLine = new Line(guideLinePoints)
                    .setColor(ContextCompat.getColor(getContext(), R.color.white))
                    .setStrokeWidth(1).setHasLines(true).setHasPoints(false);
            // The dash pattern is 1dp on and 4dp off, converted to pixels, which gives the guide
            // line a dotted look.
            int dashLen = DensityUtil.dp2px(getContext(), 1);
            guideLine.setPathEffect(new DashPathEffect(new float[]{dashLen, 4*dashLen}, 1));

            List<PointValue> points = new ArrayList<>();
            int max = records.size();
            // largest distance of a record from the best weight
            float maxDistance = 0;
            for(int i = 0; i < max; i++) {
                float weight = records.get(i).getWeight();
                points.add(new PointValue(i, weight));
                // For example, best 60 with weights 58 and 63 gives maxDistance 3.
                float distance = Math.abs(weight - best);
                // Keeps the larger of the running maximum and this record's distance.
                if(maxDistance > distance) {
                    distance = maxDistance;
                }
                maxDistance = distance;
            }
            Line line = new Line(points)
                    .setColor(ContextCompat.getColor(getContext(), R.color.white))
                    .setCubic(true).setStrokeWidth(1).setHasLines(true).setPointRadius(3);
            List<Line> lines = new ArrayList<>();
            lines.add(line);
            lines.add(guideLine);
            LineChartData data = new LineChartData().setLines(lines);
            chart.setLineChartData(data);

            // Padding by maxDistance + 2 keeps the farthest record two units inside the edge. Continuing
            // the example, top is 65 and bottom is 55.
            float top = best + maxDistance + 2;
            float bottom = best - maxDistance - 2;
            // Viewport takes left, top, right and bottom. The maximum viewport spans every point,
            // while the initial window starts at size - 3; with 5 records it shows x from 2 to 6,
            // which covers the last three points.
            Viewport maximumViewport = new Viewport(first - 2, top, last, bottom);
            chart.setMaximumViewport(maximumViewport);
            Viewport currentViewport = new Viewport(records.size() - 3, top, last, bottom);
            chart.setCurrentViewport(currentViewport);
            chart.setVisibility(View.VISIBLE);
            // The newest record is shown by default, which also sets selectedIndex to size - 1.
            showRecord(records, records.size() - 1);
            chart.setOnValueTouchListener(new LineChartOnValueSelectListener() {
                @Override
                public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
                    // A new listener is installed for each emission and captures this list. The
                    // range check keeps the selected point index inside the list before showRecord
                    // is called.
                    if(pointIndex >= 0 && pointIndex < records.size()) {
                        showRecord(records, pointIndex);
                    }
                }

                @Override
                public void onValueDeselected() {

                }
            });
        } else {
            chart.setVisibility(View.INVISIBLE);
            chart.setOnValueTouchListener(null);
            bestWeightView.setText("");
            dateTimeView.setText("");
            bmiView.setText(R.string.not_available);
            weightView.setText(R.string.not_available);
            compareView.setText(R.string.not_available);
            conditionView.setText("");
            weightSuffix.setVisibility(View.INVISIBLE);
            compareSuffix.setVisibility(View.INVISIBLE);
            // With no records the band limits are still drawn, truncated to one decimal: a limit
            // of 123.45 with ratio 2 becomes 61.725, then 617, then 61.7. The indicator receives
            // weight 0.
            float[] conditionValues = mainData.getScoreRanges();
            for (int i = 0; i < conditionValues.length; i++) {
                conditionValues[i] = (int)((conditionValues[i]/unitRatio)*10)/10.0f;
            }
            weightIndicator.setData(conditionValues, weightLabels, 0);
        }

    }

    private void bindRecordButtons(View layout) {
        Subscription subscription;
        subscription = RxView.clicks(layout.findViewById(R.id.record_weight_btn))
                .compose(DelayTransformer.getInstance())
                .flatMap(new Func1<Void, Observable<Float>>() {
                    @Override
                    public Observable<Float> call(Void aVoid) {
                        // The picker starts at the ideal weight in display units, and addWeight
                        // stores the picked value exactly as returned.
                        return dailyRepository.pickWeight(mainData.getIdealWeight()/unitRatio);
                    }
                })
                .subscribe(new Action1<Float>() {
                    @Override
                    public void call(Float weight) {
                        mainData.addWeight(weight);
                    }
                });
        subscriptions.add(subscription);
        subscription = RxView.clicks(layout.findViewById(R.id.clear_btn))
                .compose(DelayTransformer.getInstance())
                .flatMap(new Func1<Void, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Void aVoid) {
                        return dailyRepository.confirmClearWeight();
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean confirmed) {
                        // Only a confirmed dialog removes a record, and it removes the one at
                        // selectedIndex, which is the record currently shown.
                        if(confirmed) {
                            mainData.removeWeight(selectedIndex);
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    private void bindShare(View layout) {
        Subscription subscription;

        subscription = RxView.clicks(layout.findViewById(R.id.share_iv))
                .compose(DelayTransformer.getInstance())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // Sharing is handed to mainData together with the host activity.
                        mainData.share(getActivity());
                    }
                });
        subscriptions.add(subscription);
    }

    private void bindName(View layout) {
        //show and refresh
        final TextView nameText = (TextView) layout.findViewById(R.id.name_tv);
        // An empty or null nickname shows the none string.
        Subscription subscription = mainData.getNicknameObservable().subscribe(new Action1<String>() {
            @Override
            public void call(String name) {
                if(TextUtils.isEmpty(name)) {
                    nameText.setText(R.string.none);
                } else {
                    nameText.setText(name);
                }
            }
        });
        subscriptions.add(subscription);
    }

    private void bindHeader(View layout) {
        final SimpleDraweeView headerView = (SimpleDraweeView) layout.findViewById(R.id.header_iv);
        // A null avatar URL shows the bundled default_header drawable; any other value is parsed
        // as a URI.
        Subscription subscription = mainData.getAvatarObservable().subscribe(new Action1<String>() {
            @Override
            public void call(String url) {
                if(url == null) {
                    headerView.setImageURI(ImageUris.resUri(R.drawable.default_header));
                } else {
                    headerView.setImageURI(Uri.parse(url));
                }
            }
        });
        subscriptions.add(subscription);
    }

    @Override
    public void onDestroyView() {
        // Stops every view observer, so none of them writes to the views after the view is
        // destroyed.
        if(subscriptions != null) {
            subscriptions.unsubscribe();
        }
        super.onDestroyView();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity whose component is a DailyRepository and whose presenter
        // is a MainDataStore; any other host makes these casts throw ClassCastException.
        dailyRepository = (DailyRepository) ((BaseActivity) context).getComponent();
        mainData = (MainDataStore) ((BaseActivity) context).getPresenter();
    }

    /**
     * Drawable and string resources this fragment reports as the weight tab's icon and title.
     */
    @Override
    public int getIconId() {
        return R.drawable.tab_weight;
    }

    @Override
    public int getTitleId() {
        return R.string.weight;
    }
}
