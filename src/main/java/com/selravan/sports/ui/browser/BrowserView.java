/*
 * View contract for the browser screen, adding a single back-navigation action to
 * ActivityComponent.
 */
package com.selravan.sports.ui.browser;

import com.selravan.sports.base.ActivityComponent;

public interface BrowserView extends ActivityComponent {
    void navigateBack();
}
