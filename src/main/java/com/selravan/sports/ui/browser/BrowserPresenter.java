/*
 * Marker type for the browser screen's presenter; it adds nothing to Presenter's methods.
 */
package com.selravan.sports.ui.browser;

import com.selravan.sports.base.Presenter;

public interface BrowserPresenter extends Presenter {
}
