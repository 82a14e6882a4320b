package com.a.a.b;

import android.view.View;

import com.jakewharton.rxbinding.view.RxView;

import d.j;

/**
 * Stand-in for the shortened name of com.jakewharton.rxbinding.view.RxView.
 */
public final class a_2 {
    /** clicks, as a d.d_2 so the short operator names can follow */
    public static d.d_2<Void> a(final View view) {
        return d.d_2.a(new d.d_2.a_2<Void>() {
            @Override
            public void call(j<? super Void> subscriber) {
                RxView.clicks(view).unsafeSubscribe(subscriber);
            }
        });
    }
}
