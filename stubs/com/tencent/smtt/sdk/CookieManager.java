/* Stand-in for X5 (Tencent TBS) com.tencent.smtt.sdk.CookieManager: hands on to android.webkit.CookieManager. */
package com.tencent.smtt.sdk;

/**
 * Each call is handed to the single android.webkit.CookieManager; removeAllCookie passes no
 * callback, so nothing reports when the removal ends.
 */
public class CookieManager {
  private static CookieManager sInstance;

  private final android.webkit.CookieManager mManager = android.webkit.CookieManager.getInstance();

  private CookieManager() {
  }

  public static synchronized CookieManager getInstance() {
    if (sInstance == null) {
      sInstance = new CookieManager();
    }
    return sInstance;
  }

  public void setAcceptCookie(boolean accept) {
    mManager.setAcceptCookie(accept);
  }

  public void setAcceptThirdPartyCookies(WebView view, boolean accept) {
    mManager.setAcceptThirdPartyCookies(view.getSystemWebView(), accept);
  }

  public void setCookie(String url, String value) {
    mManager.setCookie(url, value);
  }

  public void removeAllCookie() {
    mManager.removeAllCookies(null);
  }
}
