package d.g;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * Stand-in for the shortened name of rx.schedulers.Schedulers.
 */
public final class a_2 {
    /** io */
    public static Scheduler b() {
        return Schedulers.io();
    }
}
