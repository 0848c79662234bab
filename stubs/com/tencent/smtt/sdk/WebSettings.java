/* Stand-in for X5 (Tencent TBS) com.tencent.smtt.sdk.WebSettings: hands each call on to the settings of the android.webkit.WebView inside. */
package com.tencent.smtt.sdk;

public class WebSettings {
  public static final int LOAD_DEFAULT = android.webkit.WebSettings.LOAD_DEFAULT;

  private final android.webkit.WebSettings mSettings;

  WebSettings(android.webkit.WebSettings settings) {
    mSettings = settings;
  }

  public void setJavaScriptEnabled(boolean enabled) {
    mSettings.setJavaScriptEnabled(enabled);
  }

  public void setJavaScriptCanOpenWindowsAutomatically(boolean enabled) {
    mSettings.setJavaScriptCanOpenWindowsAutomatically(enabled);
  }

  public void setAllowFileAccess(boolean allow) {
    mSettings.setAllowFileAccess(allow);
  }

  public void setDatabaseEnabled(boolean enabled) {
    mSettings.setDatabaseEnabled(enabled);
  }

  public void setUseWideViewPort(boolean use) {
    mSettings.setUseWideViewPort(use);
  }

  public void setLoadWithOverviewMode(boolean overview) {
    mSettings.setLoadWithOverviewMode(overview);
  }

  public void setDomStorageEnabled(boolean enabled) {
    mSettings.setDomStorageEnabled(enabled);
  }

  public void setGeolocationEnabled(boolean enabled) {
    mSettings.setGeolocationEnabled(enabled);
  }

  public void setCacheMode(int mode) {
    mSettings.setCacheMode(mode);
  }

  public String getUserAgentString() {
    return mSettings.getUserAgentString();
  }

  public void setUserAgentString(String ua) {
    mSettings.setUserAgentString(ua);
  }

  /** The system WebView places its databases itself and has no app cache (gone in API 33): these four do nothing. */
  public void setDatabasePath(String path) {
  }

  public void setAppCacheMaxSize(long size) {
  }

  public void setAppCachePath(String path) {
  }

  public void setAppCacheEnabled(boolean enabled) {
  }
}
