package lecho.lib.hellocharts.f;

import android.graphics.PathEffect;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.PointValue;

/**
 * Stand-in for the shortened name of lecho.lib.hellocharts.model.Line.
 */
public class e extends Line {

    /** Keeps the same point objects, so the chart hands them back to the listener. */
    public e(List<g> values) {
        super(new ArrayList<PointValue>(values));
    }

    /** setColor */
    public e a(int color) {
        setColor(color);
        return this;
    }

    /** setStrokeWidth */
    public e b(int strokeWidth) {
        setStrokeWidth(strokeWidth);
        return this;
    }

    /** setPointRadius */
    public e c(int pointRadius) {
        setPointRadius(pointRadius);
        return this;
    }

    /** setHasPoints */
    public e a(boolean hasPoints) {
        setHasPoints(hasPoints);
        return this;
    }

    /** setHasLines */
    public e b(boolean hasLines) {
        setHasLines(hasLines);
        return this;
    }

    /** setCubic */
    public e c(boolean cubic) {
        setCubic(cubic);
        return this;
    }

    /** setPathEffect */
    public void a(PathEffect pathEffect) {
        setPathEffect(pathEffect);
    }
}
