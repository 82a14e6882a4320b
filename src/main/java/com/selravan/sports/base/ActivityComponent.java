/*
 * Supplies the layout id and lifecycle hooks that BaseActivity calls from its own callbacks.
 */
package com.selravan.sports.base;

public interface ActivityComponent {
    int getLayoutId();

    void onStart();

    void onStop();

    void onDestroy();
}
