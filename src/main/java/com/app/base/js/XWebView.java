/*
 * WebView subclass whose constructors all apply one setup through init: JavaScript, DOM storage,
 * database and file access on; zoom, scrollbars and overscroll off; long presses consumed. On
 * Android 5.x the constructors swap in a context built from an empty Configuration. setJsCore
 * exposes a JSCore object to page scripts as jsCore, and recycle tears the view down.
 */
package com.app.base.js;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class XWebView extends WebView {

  public static Context getFixedContext(Context context) {
    // Android 5.x WebView crashes with some resource configurations; use a fresh configuration context
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return context.createConfigurationContext(new Configuration());
    }
    return context;
  }

  /**
   * Delegates to the (Context, AttributeSet) constructor, so init runs once through it.
   */
  public XWebView(Context context) {
    this(getFixedContext(context), null);
  }

  public XWebView(Context context, AttributeSet attrs, int defStyle) {
    super(getFixedContext(context), attrs, defStyle);
    init();
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public XWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(getFixedContext(context), attrs, defStyleAttr, defStyleRes);
    init();
  }

  public XWebView(Context context, AttributeSet attrs) {
    super(getFixedContext(context), attrs);
    init();
  }

  private void init() {
    // Returning true consumes long presses, so WebView's default long-press handling, such as text
    // selection, never starts.
    setOnLongClickListener(new OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return true;
      }
    });
    WebSettings settings = getSettings();
    settings.setJavaScriptEnabled(true);
    // Wide viewport with overview mode lays the page out at its viewport width and scales it to
    // fit the view.
    settings.setUseWideViewPort(true);
    settings.setLoadWithOverviewMode(true);
    settings.setSupportZoom(false);
    settings.setBuiltInZoomControls(false);
    settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    settings.setAllowFileAccess(true);
    settings.setJavaScriptCanOpenWindowsAutomatically(true);
    settings.setLoadsImagesAutomatically(true);
    settings.setDefaultTextEncodingName("utf-8");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // Compatibility mode lets a secure page load some insecure subresources instead of blocking
      // them.
      settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
    settings.setDomStorageEnabled(true);
    settings.setDatabaseEnabled(true);
    settings.setAppCacheEnabled(true);
    setVerticalScrollBarEnabled(false);
    setHorizontalScrollBarEnabled(false);
    setOverScrollMode(View.OVER_SCROLL_NEVER);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      WebSettings mWebSettings = getSettings();
      mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
  }

  /**
   * Returns this so the call can be chained; the object becomes reachable from page script under
   * the name jsCore.
   */
  public XWebView setJsCore(JSCore jsCore) {
    addJavascriptInterface(jsCore, "jsCore");
    return this;
  }

  /**
   * Loads an empty page to drop the current content, clears cache, history and form data, then
   * detaches the view before calling destroy, because a WebView should be removed from the
   * hierarchy before it is destroyed. The view must have a ViewGroup parent and must not be used
   * afterwards.
   */
  public void recycle() {
    loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
    this.clearCache(true);
    this.clearHistory();
    this.clearFormData();
    ViewGroup container = ((ViewGroup) this.getParent());
    container.removeView(this);
    this.destroy();
  }
}
