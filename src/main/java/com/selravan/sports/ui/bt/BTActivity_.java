/*
 * Wires the Bluetooth picker. Before the base onCreate, it creates the view delegate and
 * presenter, reads connectedDeviceId from the intent and registers this activity for view-change
 * callbacks. Setting content lets the delegate bind widgets and build the lists, and lets this
 * activity run subscribeAll.
 */
package com.selravan.sports.ui.bt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BTActivity_
        extends BTActivityBase
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier makes every registration made during injectFields
        // attach to it; the previous notifier is restored after the base onCreate.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        injectFields(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
    }

    private void injectFields(Bundle bundle) {
        // The delegate registers in its constructor, earlier than this activity does below;
        // subscribeAll relies on the delegate's views and lists already being set up.
        view = BTViewDelegateImp_.create(this);
        presenter = BTPresenterImp.create(this);
        injectExtras();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    private void injectExtras() {
        Bundle intentExtras = getIntent().getExtras();
        // Without the extra, connectedDeviceId keeps its -1 default.
        if (intentExtras != null && intentExtras.containsKey("connectedDeviceId")) {
            this.connectedDeviceId = intentExtras.getLong("connectedDeviceId");
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extra whenever the intent is replaced.
        super.setIntent(newIntent);
        injectExtras();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        subscribeAll();
    }

    @Override
    public View findViewById(int id) {
        // HasViews asks for the plain View form of the activity's generic lookup.
        return super.findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Listeners run only once the layout exists, so their view lookups succeed.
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
