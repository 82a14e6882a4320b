package android.support.v4.i;

import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * Stand-in for the shortened name of android.support.v4.view.ViewCompat.
 */
public final class aj {
    /** postInvalidateOnAnimation */
    public static void c(View view) {
        ViewCompat.postInvalidateOnAnimation(view);
    }
}
