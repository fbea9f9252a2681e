/*
 * Builds a web page screen on BaseFragmentActivity. initView, which onCreate runs after binding,
 * finds the RefreshWebView, attaches a JSCore for this activity and wires the progress,
 * page-finished and pull-to-refresh callbacks. onDestroy releases the view.
 */
package com.app.base;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.base.js.JSCore;
import com.app.base.js.RefreshWebView;
import com.milevia.reader.R;

/**
 * A title bar over a pull-to-refresh web view that carries the "jsCore" bridge. Subclasses give
 * the URL and load it in initData().
 */
public abstract class BaseWebActivity extends BaseFragmentActivity {
    public RefreshWebView mRefreshWebView;

    public abstract String getUrl();

    @Override
    public int getViewResId() {
        return R.layout.activity_base_web;
    }

    @Override
    public void initView() {
        // Looked up by id because this field has no binding annotation.
        mRefreshWebView = findViewById(R.id.refreshWebView);
        mRefreshWebView.setJsCore(new JSCore(this));
        mRefreshWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mRefreshWebView.setProgress(newProgress);
            }
        });
        mRefreshWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only a pull-started refresh is finished; a load that finishes while not
                // refreshing leaves the refresh state alone.
                if (mRefreshWebView.isRefreshing()) {
                    mRefreshWebView.finishRefresh();
                }
            }
        });
        // A pull reloads the current page, and onPageFinished then ends the refresh.
        mRefreshWebView.setRefreshListener(refreshLayout -> mRefreshWebView.reload());
    }

    @Override
    protected void onDestroy() {
        // The field is set only in initView, so it can still be null here.
        if (mRefreshWebView != null) {
            mRefreshWebView.destroy();
        }
        super.onDestroy();
    }
}
