package com.selravan.sports.view;

import android.content.Context;
import android.util.AttributeSet;

import lecho.lib.hellocharts.f.j;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * On each viewport change, selects the point at the rounded midpoint of a and c. For example, a=10
 * and c=21 give 15.5 + 0.5, which becomes 16.
 */
public class MyLineChartView extends LineChartView implements lecho.lib.hellocharts.e.e {

    private boolean dataChanged;

    public MyLineChartView(Context context) {
        this(context, null, 0);
    }

    public MyLineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyLineChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setViewportChangeListener(this);
        c = new MyChartTouchHandler(context, this);
    }

    @Override
    public void a(j viewport) {
        if (b() == false) {
            return;
        }

        int index = (int) (viewport.a
                + ((viewport.c - viewport.a) / 2) + 0.5f);
        lecho.lib.hellocharts.f.h value = new lecho.lib.hellocharts.f.h(0, index, lecho.lib.hellocharts.f.h.a_2.LINE);
        boolean valueSelected = ((MyChartTouchHandler) c)
                .selectValue(value);

        // dataChanged forces one callback after new data, even when the selection is unchanged.
        if (dataChanged || valueSelected) {
            dataChanged = false;
            a(value);
        }
    }

    @Override
    public void setLineChartData(lecho.lib.hellocharts.f.f data) {
        dataChanged = true;
        super.setLineChartData(data);
    }

}
