/* Stand-in for X5 (Tencent TBS) com.tencent.smtt.sdk.CookieSyncManager: sync() flushes android.webkit.CookieManager. */
package com.tencent.smtt.sdk;

import android.content.Context;

public class CookieSyncManager {
  private static CookieSyncManager sInstance;

  private CookieSyncManager() {
  }

  public static synchronized CookieSyncManager createInstance(Context context) {
    if (sInstance == null) {
      sInstance = new CookieSyncManager();
    }
    return sInstance;
  }

  /** Null until createInstance ran, as in X5. */
  public static synchronized CookieSyncManager getInstance() {
    return sInstance;
  }

  public void sync() {
    android.webkit.CookieManager.getInstance().flush();
  }
}
