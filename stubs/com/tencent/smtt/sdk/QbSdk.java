/*
 * Stand-in for X5 (Tencent TBS) com.tencent.smtt.sdk.QbSdk. There is no X5 core to load: the web
 * views are system WebViews, so initX5Environment reports on the main thread that the core init is
 * done and that the view init finished without X5 (false).
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class QbSdk {
  public interface PreInitCallback {
    void onCoreInitFinished();

    void onViewInitFinished(boolean isX5Core);
  }

  public static void initTbsSettings(Map<String, Object> settings) {
  }

  public static void initX5Environment(Context context, final PreInitCallback callback) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        callback.onCoreInitFinished();
        callback.onViewInitFinished(false);
      }
    });
  }
}
