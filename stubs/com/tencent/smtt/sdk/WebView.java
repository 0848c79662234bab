/*
 * Stand-in for X5 (Tencent TBS) com.tencent.smtt.sdk.WebView: a FrameLayout holding a system
 * android.webkit.WebView (its only child), to which every call is handed on. The clients are
 * given through their adapters, so that the code sees this WebView and the X5 types.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * getSettings wraps the inner view's settings once and gives that same wrapper on every later
 * call. setBackgroundColor colours both the frame and the inner view, since the inner view fills
 * the frame.
 */
public class WebView extends FrameLayout {
  private final android.webkit.WebView mView;
  private WebSettings mSettings;

  public WebView(Context context) {
    this(context, null);
  }

  public WebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mView = new android.webkit.WebView(context);
    addView(mView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  public static void setWebContentsDebuggingEnabled(boolean enabled) {
    android.webkit.WebView.setWebContentsDebuggingEnabled(enabled);
  }

  android.webkit.WebView getSystemWebView() {
    return mView;
  }

  public WebSettings getSettings() {
    if (mSettings == null) {
      mSettings = new WebSettings(mView.getSettings());
    }
    return mSettings;
  }

  public void setWebViewClient(WebViewClient client) {
    mView.setWebViewClient(client.adapter(this));
  }

  public void setWebChromeClient(WebChromeClient client) {
    mView.setWebChromeClient(client.adapter(this));
  }

  public void setDownloadListener(DownloadListener listener) {
    mView.setDownloadListener(listener::onDownloadStart);
  }

  public void removeJavascriptInterface(String name) {
    mView.removeJavascriptInterface(name);
  }

  @Override
  public void setBackgroundColor(int color) {
    super.setBackgroundColor(color);
    mView.setBackgroundColor(color);
  }

  public void loadUrl(String url) {
    mView.loadUrl(url);
  }

  public String getOriginalUrl() {
    return mView.getOriginalUrl();
  }

  public void stopLoading() {
    mView.stopLoading();
  }

  public void clearHistory() {
    mView.clearHistory();
  }

  public void destroy() {
    mView.destroy();
  }

  public boolean canGoBack() {
    return mView.canGoBack();
  }

  public void goBack() {
    mView.goBack();
  }

  public void goForward() {
    mView.goForward();
  }

  public void reload() {
    mView.reload();
  }
}
