/*
 * Base activity that sets its content view from getComponent().getLayoutId(). It forwards onStart,
 * onStop and onDestroy to the component and to getPresenter(), as resume, pause and release.
 */
package com.selravan.sports.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getComponent().getLayoutId());
    }

    @Override
    protected void onStart() {
        super.onStart();
        getComponent().onStart();
        getPresenter().resume();
    }

    @Override
    protected void onStop() {
        getComponent().onStop();
        getPresenter().pause();
        // Both are stopped before super.onStop, the reverse of onStart, where super runs first.
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        getComponent().onDestroy();
        getPresenter().release();
        super.onDestroy();
    }

    public abstract ActivityComponent getComponent();

    public abstract Presenter getPresenter();
}
