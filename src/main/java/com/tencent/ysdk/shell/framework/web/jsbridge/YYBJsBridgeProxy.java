package com.tencent.ysdk.shell.framework.web.jsbridge;

import android.content.Context;
import android.net.Uri;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.shell.framework.web.SensorManagerHelper;
import com.tencent.ysdk.shell.module.share.impl.ShareJSBManager;
import com.tencent.ysdk.shell.module.share.impl.ShareManagerBBS;

/**
 * The browser's JS bridge: the base handlers plus shake and the H5 link shares. Each public
 * (Uri, int, String, String) method is callable from the page by its name.
 */
public class YYBJsBridgeProxy extends BaseJsBridgeProxy {
  private ShareManagerBBS mShareManagerBBS;
  private SensorManagerHelper mSensorManagerHelper;

  public YYBJsBridgeProxy(WebView webView, Context context, int type) {
    super(webView, context, type);
  }

  public void regShareManagerBBS(ShareManagerBBS manager) {
    mShareManagerBBS = manager;
  }

  /**
   * Listens to the accelerometer until the page closes; each shake answers this call's callback.
   */
  @Override
  public void setShake(Uri uri, final int seq, final String methodName, final String callbackId) {
    if (mSensorManagerHelper == null) {
      mSensorManagerHelper = new SensorManagerHelper(context);
    }
    mSensorManagerHelper.setOnShakeListener(new SensorManagerHelper.OnShakeListener() {
      @Override
      public void onShake() {
        mJsBridge.respond(callbackId, seq, methodName, "");
      }
    });
  }

  public void shareURLToQQFriend(Uri uri, int seq, String methodName, String callbackId) {
    ShareJSBManager.getInstance().shareURLToQQFriend(mJsBridge, uri, seq, methodName, callbackId);
  }

  public void shareURLToQZone(Uri uri, int seq, String methodName, String callbackId) {
    ShareJSBManager.getInstance().shareURLToQZone(mJsBridge, uri, seq, methodName, callbackId);
  }

  public void shareURLToWXFriend(Uri uri, int seq, String methodName, String callbackId) {
    ShareJSBManager.getInstance().shareURLToWXFriend(mJsBridge, uri, seq, methodName, callbackId);
  }

  public void shareURLToWXTimeline(Uri uri, int seq, String methodName, String callbackId) {
    ShareJSBManager.getInstance().shareURLToWXTimeline(mJsBridge, uri, seq, methodName, callbackId);
  }

  @Override
  public void onWebViewClose() {
    if (mSensorManagerHelper != null) {
      mSensorManagerHelper.stop();
      mSensorManagerHelper = null;
    }
  }
}
