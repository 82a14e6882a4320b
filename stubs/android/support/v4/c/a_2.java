package android.support.v4.c;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Stand-in for the shortened name of android.support.v4.content.ContextCompat.
 */
public final class a_2 {
    /** getDrawable */
    public static Drawable a(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }

    /** getColor */
    public static int c(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }
}
