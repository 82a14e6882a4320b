package lecho.lib.hellocharts.f;

import lecho.lib.hellocharts.model.Viewport;

/**
 * Stand-in for the shortened name of lecho.lib.hellocharts.model.Viewport.
 */
public class j extends Viewport {

    public j(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
    }
}
