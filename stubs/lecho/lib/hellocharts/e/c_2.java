package lecho.lib.hellocharts.e;

import lecho.lib.hellocharts.f.g;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.PointValue;

/**
 * Stand-in for the shortened name of lecho.lib.hellocharts.listener.LineChartOnValueSelectListener.
 */
public interface c_2 extends LineChartOnValueSelectListener {

    /** onValueSelected */
    void a(int lineIndex, int pointIndex, g value);

    /** onValueDeselected */
    void a();

    /** The chart hands back the short-named points it was given; any other point is copied. */
    @Override
    default void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
        a(lineIndex, pointIndex, value instanceof g ? (g) value : new g(value.getX(), value.getY()));
    }

    @Override
    default void onValueDeselected() {
        a();
    }
}
