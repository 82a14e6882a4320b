/*
 * Drives the browser screen's views. Once the toolbar and WebView are bound, loadUrlFromIntent
 * reads the url and title extras, sets up the toolbar, keeps link clicks inside the WebView and
 * loads the page. Back, from the toolbar or the key, walks WebView history and finishes the
 * activity when none is left.
 */
package com.selravan.sports.ui.browser;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selravan.sports.R;
import com.selravan.sports.base.BaseActivity;
import com.selravan.sports.util.ToolbarUtils;

public class BrowserViewDelegate implements BrowserView {
    Toolbar toolbar;

    WebView webView;

    BaseActivity activity;

    @Override
    public int getLayoutId() {
        return R.layout.activity_browser;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        webView.destroy();
        activity = null;
    }

    /**
     * Both extras are required; if either is missing, no page is loaded and the toolbar is left as
     * the layout made it.
     */
    void loadUrlFromIntent() {
        String url = activity.getIntent().getStringExtra("url");
        String title = activity.getIntent().getStringExtra("title");

        if (url == null || title == null) {
            return;
        }

        ToolbarUtils.setupToolbar(toolbar, activity, title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each link is loaded into this same WebView, so it joins the history that
                // navigateBack walks.
                view.loadUrl(url);
                return true;
            }
        });

        webView.loadUrl(url);
    }

    @Override
    public void navigateBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            activity.finish();
        }
    }
}
