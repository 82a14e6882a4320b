/*
 * Lifecycle hooks that BaseActivity calls in onStart, onStop and onDestroy.
 */
package com.selravan.sports.base;

public interface Presenter {
    void resume();

    void pause();

    void release();
}
