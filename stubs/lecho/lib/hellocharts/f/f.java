package lecho.lib.hellocharts.f;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;

/**
 * Stand-in for the shortened name of lecho.lib.hellocharts.model.LineChartData.
 */
public class f extends LineChartData {

    /** setLines */
    public f a(List<e> lines) {
        setLines(new ArrayList<Line>(lines));
        return this;
    }
}
