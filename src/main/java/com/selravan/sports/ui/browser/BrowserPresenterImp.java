/*
 * Builds the browser presenter through a static factory that stores the context and runs an empty
 * init step; all lifecycle methods stay no-ops.
 */
package com.selravan.sports.ui.browser;

import android.content.Context;

public final class BrowserPresenterImp extends BrowserPresenterAdapter {

    private Context context;

    private BrowserPresenterImp(Context context) {
        this.context = context;
        init();
    }

    public static BrowserPresenterImp create(Context context) {
        return new BrowserPresenterImp(context);
    }

    private void init() {

    }
}
