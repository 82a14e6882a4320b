package lecho.lib.hellocharts.f;

import lecho.lib.hellocharts.model.PointValue;

/**
 * Stand-in for the shortened name of lecho.lib.hellocharts.model.PointValue.
 */
public class g extends PointValue {

    public g(float x, float y) {
        super(x, y);
    }
}
