/*
 * Replaces the hellocharts touch handling: each event goes to the fling and scale gesture
 * detectors, and a finger-down is then checked against the chart's values. handleTouchEvent keeps
 * the parent from taking events while a zoom gesture runs. handleActionDown asks the renderer for
 * a hit, and selectValue stores that hit in the inherited selectedValue and reports whether it
 * changed. The returned flag tells the chart whether to redraw.
 */
package com.selravan.sports.view;

import android.content.Context;
import android.view.MotionEvent;

import lecho.lib.hellocharts.model.SelectedValue;
import lecho.lib.hellocharts.view.Chart;

public class ChartTouchHandler extends lecho.lib.hellocharts.gesture.ChartTouchHandler {

    public ChartTouchHandler(Context context, Chart chart) {
        super(context, chart);
    }

    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        boolean needInvalidate = false;

        // Each detector gets every event on its own line, so one detector's result never keeps the
        // other from seeing the event.
        boolean isFlingTouch = gestureDetector.onTouchEvent(event);
        boolean isScaleTouch = scaleGestureDetector.onTouchEvent(event);
        if (isScaleTouch || isFlingTouch) {
            needInvalidate = true;
        }

        if (isZoomEnabled && scaleGestureDetector.isInProgress()) {
            disallowParentIntercept();
        }

        if (isValueTouchEnabled) {
            // handleActionDown runs first, so a value hit is still checked when a gesture has
            // already asked for a redraw.
            if (handleActionDown(event) || needInvalidate) {
                needInvalidate = true;
            }
        }

        return needInvalidate;
    }

    private void disallowParentIntercept() {
        if (viewParent != null) {
            viewParent.requestDisallowInterceptTouchEvent(true);
        }
    }

    private boolean handleActionDown(MotionEvent event) {
        boolean needInvalidate = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (renderer.checkTouch(event.getX(), event.getY())) {
                    if (selectValue(renderer.getSelectedValue())) {
                        needInvalidate = true;
                        if (isValueSelectionEnabled) {
                            chart.callTouchListener();
                        }
                    }

                } else {
                    // A miss keeps the earlier selection: the stored value is handed back to the
                    // renderer instead of being cleared.
                    if (selectedValue.isSet()) {
                        renderer.selectValue(selectedValue);
                    }
                }
                break;
        }

        return needInvalidate;
    }
    /**
     * Returns false when the same value is hit twice in a row, so a repeated tap on one point
     * neither redraws nor calls the touch listener.
     */
    public boolean selectValue(SelectedValue value) {
        if(selectedValue.equals(value)) {
            return false;
        }else {
            selectedValue.set(value);
            return true;
        }
    }

}
