/*
 * Stand-in for the Midas billing SDK (com.tencent.midas): the entry PayModule calls. No billing
 * service is reached: every pay answers "not paid" (resultCode 2, payState 1) on the main looper,
 * and a pay without a logged-in open id / key asks for a login. Only a test's own call of
 * setNextResponseForTest may set another answer, for the next pay only.
 */
package com.tencent.midas.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;

public class APMidasPayAPI {
  private static final String TAG = "MidasStandin";
  private static boolean sLogEnable;
  private static String sEnv = "release";
  private static IAPMidasLogCallback sLogCallback;
  private static APMidasBaseRequest sInitRequest;
  private static boolean sNextSet;
  private static APMidasResponse sNext;

  public static void setLogEnable(boolean enable) {
    sLogEnable = enable;
  }

  public static void setEnv(String env) {
    sEnv = env;
    log("env " + env);
  }

  public static void setLogCallback(Class<?> callbackClass) {
    try {
      sLogCallback = (IAPMidasLogCallback) callbackClass.getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      Log.w(TAG, "log callback " + callbackClass + ": " + e);
    }
  }

  public static void init(Activity activity, APMidasBaseRequest request) {
    sInitRequest = request;
    log("init offerId=" + request.offerId + " openId=" + request.openId);
  }

  public static String getMidasPluginVersion() {
    return "standin-1.0";
  }

  /** For tests only: the answer of the next launchPay (null answers a null response). */
  public static void setNextResponseForTest(APMidasResponse response) {
    sNextSet = true;
    sNext = response;
  }

  public static void launchPay(Activity activity, final APMidasBaseRequest request,
      final IAPMidasPayCallBack callBack) {
    String what = request instanceof APMidasGameRequest ? "saveValue=" + ((APMidasGameRequest) request).saveValue
        : request instanceof APMidasGoodsRequest ? "prodcutId=" + ((APMidasGoodsRequest) request).prodcutId : "";
    log("launchPay " + sEnv + " offerId=" + request.offerId + " zoneId=" + request.zoneId + " " + what
        + (sInitRequest == null ? " (not inited)" : ""));
    final boolean set = sNextSet;
    final APMidasResponse next = sNext;
    sNextSet = false;
    sNext = null;
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (TextUtils.isEmpty(request.openId) || TextUtils.isEmpty(request.openKey)) {
          callBack.MidasPayNeedLogin();
          return;
        }
        APMidasResponse response = next;
        if (!set) {
          response = new APMidasResponse();
          response.resultCode = 2;
          response.payState = 1;
          response.resultMsg = "not paid (billing stand-in)";
        }
        callBack.MidasPayCallBack(response);
      }
    });
  }

  private static void log(String msg) {
    if (!sLogEnable) {
      return;
    }
    if (sLogCallback != null) {
      sLogCallback.log(TAG, msg);
    } else {
      Log.d(TAG, msg);
    }
  }
}
