package android.support.v4.i;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Stand-in for the shortened name of android.support.v4.view.GestureDetectorCompat.
 */
public final class g {
    private final GestureDetectorCompat detector;

    public g(Context context, GestureDetector.OnGestureListener listener) {
        detector = new GestureDetectorCompat(context, listener);
    }

    /** onTouchEvent */
    public boolean a(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
