package d.a.b;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Stand-in for the shortened name of rx.android.schedulers.AndroidSchedulers.
 */
public final class a_2 {
    /** mainThread */
    public static Scheduler a() {
        return AndroidSchedulers.mainThread();
    }
}
