/*
 * Creates the browser view delegate bound to its activity and registers it with the notifier that
 * is current at creation time. When the activity's content is set, onViewChanged looks up the
 * WebView and toolbar and only then calls loadUrlFromIntent, which needs both.
 */
package com.selravan.sports.ui.browser;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.webkit.WebView;

import com.selravan.sports.R;
import com.selravan.sports.base.BaseActivity;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BrowserViewDelegateImp_
        extends BrowserViewDelegate
        implements OnViewChangedListener {

    private Context context;

    private BrowserViewDelegateImp_(Context context) {
        this.context = context;
        init();
    }

    public static BrowserViewDelegateImp_ create(Context context) {
        return new BrowserViewDelegateImp_(context);
    }

    private void init() {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Any other context type leaves activity null; only a warning is logged.
        if (context instanceof BaseActivity) {
            activity = ((BaseActivity) context);
        } else {
            Log.w("BrowserViewDelegateImp_", "Due to Context class " + context.getClass().getSimpleName() + ", the @RootContext BaseActivity won't be populated");
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        webView = ((WebView) hasViews.findViewById(R.id.webview));
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        loadUrlFromIntent();
    }

}
