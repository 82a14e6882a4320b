/*
 * Wires the browser screen. Before the base onCreate runs, it creates the presenter and view
 * delegate, and every later setContentView call tells registered listeners that views can now be
 * looked up. The delegate registers while this activity's notifier is the current one, so its
 * onViewChanged binds the WebView and toolbar and loads the page once content is set.
 */
package com.selravan.sports.ui.browser;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BrowserActivity_
        extends BrowserActivityBase
        implements HasViews {

    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped for this activity's own during setup and restored
        // afterwards, so listeners registered inside injectFields attach here and not to another
        // screen.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        injectFields(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
    }

    /**
     * Runs before super.onCreate, so both fields are already set when the base activity's creation
     * runs.
     */
    private void injectFields(Bundle bundle) {
        presenter = BrowserPresenterImp.create(this);
        viewDelegate = BrowserViewDelegateImp_.create(this);
    }

    @Override
    public View findViewById(int id) {
        // HasViews asks for the plain View form of the activity's generic lookup.
        return super.findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Listeners are told only after the layout is in place, so their findViewById calls find
        // the views.
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewHelper.notifyViewChanged(this);
    }

}
