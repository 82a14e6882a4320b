package com.selravan.sports.view;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Touch handling for a chart. The result tells the caller whether the chart needs a redraw.
 */
public class ChartTouchHandler extends lecho.lib.hellocharts.d.b_2 {

    public ChartTouchHandler(Context context, lecho.lib.hellocharts.view.b_2 chart) {
        super(context, chart);
    }

    @Override
    public boolean a(MotionEvent event) {
        boolean needInvalidate = false;

        // Both detectors are called before the results are combined, so each sees every event.
        // Joining the calls with || would starve the second one.
        boolean isFlingTouch = a.onTouchEvent(event);
        boolean isScaleTouch = b.onTouchEvent(event);
        if (isScaleTouch || isFlingTouch) {
            needInvalidate = true;
        }

        if (h && b.isInProgress()) {
            disallowParentIntercept();
        }

        if (j) {
            // handleActionDown is called first so it runs even when a redraw is already needed.
            if (handleActionDown(event) || needInvalidate) {
                needInvalidate = true;
            }
        }

        return needInvalidate;
    }

    private void disallowParentIntercept() {
        if (o != null) {
            o.requestDisallowInterceptTouchEvent(true);
        }
    }

    private boolean handleActionDown(MotionEvent event) {
        boolean needInvalidate = false;
        // Only ACTION_DOWN is handled; every other action returns false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (g.a(event.getX(), event.getY())) {
                    if (selectValue(g.g())) {
                        needInvalidate = true;
                        if (k) {
                            e_3.e();
                        }
                    }

                } else {
                    if (m.b()) {
                        g.a(m);
                    }
                }
                break;
        }

        return needInvalidate;
    }
    public boolean selectValue(lecho.lib.hellocharts.f.h value) {
        // Reports true only when the selection actually changes, so repeated touches on the same
        // value cause no redraw.
        if(m.equals(value)) {
            return false;
        }else {
            m.a(value);
            return true;
        }
    }

}
