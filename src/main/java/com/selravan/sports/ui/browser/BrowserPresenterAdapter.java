/*
 * Gives every Presenter lifecycle method an empty body, so subclasses override only what they
 * need.
 */
package com.selravan.sports.ui.browser;

public class BrowserPresenterAdapter implements BrowserPresenter {

    @Override
    public void release() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }
}
