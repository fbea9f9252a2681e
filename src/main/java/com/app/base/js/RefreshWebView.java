/*
 * Compound view that inflates a layout holding a SmartRefreshLayout, an XWebView and a ProgressBar
 * and forwards calls to them so callers handle one widget. URL loading, reload, the web and chrome
 * clients and the JS bridge go to the web view; pull-to-refresh enabling, state and listener go to
 * the refresh layout; setProgress drives the bar. Several setters return this for chaining.
 */
package com.app.base.js;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.milevia.reader.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class RefreshWebView extends FrameLayout {
    private XWebView mWebView;
    private ProgressBar mProgressBar;
    private SmartRefreshLayout mRefreshLayout;

    public RefreshWebView(@NonNull Context context) {
        this(context, null);
    }

    public RefreshWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root attaches the layout, and the three lookups below depend on
        // the ids defined in view_refresh_webview.
        LayoutInflater.from(context).inflate(R.layout.view_refresh_webview, this);

        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.RefreshLayout);
        mWebView = (XWebView) findViewById(R.id.WebView);
        mProgressBar = (ProgressBar) findViewById(R.id.ProgressBar);
    }

    /**
     * Recycles the web view; any exception is swallowed so teardown never throws to the caller.
     */
    public void destroy() {
        try {
            mWebView.recycle();
        } catch (Exception e) {
        }
    }

    public void finishRefresh() {
        mRefreshLayout.finishRefresh();
    }

    /**
     * True only while the layout is in the Refreshing state, not while being pulled or finishing.
     */
    public boolean isRefreshing() {
        return mRefreshLayout.getState() == RefreshState.Refreshing;
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public void reload() {
        mWebView.reload();
    }

    public RefreshWebView setJsCore(JSCore jsCore) {
        mWebView.setJsCore(jsCore);
        return this;
    }

    /**
     * Progress 100 hides the bar; any other value, such as 40, shows it at that position.
     */
    public void setProgress(int i) {
        mProgressBar.setProgress(i);
        mProgressBar.setVisibility(i == 100 ? GONE : VISIBLE);
    }

    /**
     * Turns the pull-to-refresh gesture on or off without touching the web view.
     */
    public void setRefreshEnable(boolean b) {
        mRefreshLayout.setEnableRefresh(b);
    }

    public RefreshWebView setRefreshListener(OnRefreshListener onRefreshListener) {
        mRefreshLayout.setOnRefreshListener(onRefreshListener);
        return this;
    }


    public RefreshWebView setWebChromeClient(WebChromeClient client) {
        mWebView.setWebChromeClient(client);
        return this;
    }


    public RefreshWebView setWebViewClient(WebViewClient client) {
        mWebView.setWebViewClient(client);
        return this;
    }
}
