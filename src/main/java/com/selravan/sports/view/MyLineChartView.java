/*
 * A hellocharts line chart that keeps the point at the horizontal centre of the viewport selected
 * as the user pans. Selection goes through the ChartTouchHandler installed in the constructor, and
 * a flag forces a reselection after new data arrives.
 */
package com.selravan.sports.view;

import android.content.Context;
import android.util.AttributeSet;

import lecho.lib.hellocharts.listener.ViewportChangeListener;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.SelectedValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * On each viewport change, selects the point at the rounded midpoint of left and right. For
 * example, left=10 and right=21 give 15.5 + 0.5, which becomes 16.
 */
public class MyLineChartView extends LineChartView implements ViewportChangeListener {

    /**
     * Set by setLineChartData so that the next viewport change reselects the centre point even if
     * the touch handler reports no new selection.
     */
    private boolean dataChanged;

    public MyLineChartView(Context context) {
        this(context, null, 0);
    }

    public MyLineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyLineChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The view listens to its own viewport, so panning drives the selection.
        setViewportChangeListener(this);
        touchHandler = new ChartTouchHandler(context, this);
    }

    @Override
    public void onViewportChanged(Viewport viewport) {
        if (isValueSelectionEnabled() == false) {
            return;
        }

        int index = (int) (viewport.left
                + ((viewport.right - viewport.left) / 2) + 0.5f);
        SelectedValue value = new SelectedValue(0, index, SelectedValue.SelectedValueType.LINE);
        boolean valueSelected = ((ChartTouchHandler) touchHandler)
                .selectValue(value);

        // The chart's own selection is updated only when the handler accepted the value or the
        // data was just replaced; the flag is cleared after one use.
        if (dataChanged || valueSelected) {
            dataChanged = false;
            selectValue(value);
        }
    }

    @Override
    public void setLineChartData(LineChartData data) {
        dataChanged = true;
        super.setLineChartData(data);
    }

}
