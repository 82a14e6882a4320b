package com.selravan.sports.util;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Drops repeated taps: only the first click of each 500 ms window passes, on the main thread.
 */
public class DelayTransformer {
    private static final long WINDOW_MS = 500;

    public static <T> Observable.Transformer<T, T> getInstance() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> clicks) {
                return clicks.throttleFirst(WINDOW_MS, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
