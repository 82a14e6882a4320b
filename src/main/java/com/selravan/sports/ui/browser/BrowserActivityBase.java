/*
 * Hosts the in-app browser screen, handing its component and presenter to BaseActivity and sending
 * the hardware Back key to the view, so WebView history is walked before the screen closes.
 */
package com.selravan.sports.ui.browser;

import android.view.KeyEvent;

import com.selravan.sports.base.ActivityComponent;
import com.selravan.sports.base.BaseActivity;
import com.selravan.sports.base.Presenter;

public class BrowserActivityBase extends BaseActivity {
    BrowserView viewDelegate;

    BrowserPresenter presenter;

    @Override
    public ActivityComponent getComponent() {
        return viewDelegate;
    }

    @Override
    public Presenter getPresenter() {
        return presenter;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here even when the view finishes the activity, so the default Back
        // handling never also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            viewDelegate.navigateBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
