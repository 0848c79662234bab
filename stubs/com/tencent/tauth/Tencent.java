/*
 * Stand-in for the QQ open SDK (com.tencent.tauth.Tencent). No QQ app or QQ server is reached:
 * login answers on the main looper through the listener, as QQ's answer does after
 * onActivityResultData, with the account of this machine (an open id made from the app id) and
 * tokens that the backend stand-in can verify (standin.backend.UserPaths.platformToken). Shares
 * answer "done" as QQ's share screen does: a result to the activity's onActivityResult (10103 QQ,
 * 10104 QZone).
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import standin.backend.UserPaths;

public class Tencent {
  /** Lifetime QQ gives an access token, in seconds (90 days). */
  private static final long ACCESS_TOKEN_LIFETIME = 90L * 24 * 3600;
  private static final String KEY_RESPONSE = "key_response";

  private static final List<Bundle> SHARES = new CopyOnWriteArrayList<>();

  private final String mAppId;
  private String mOpenId = "";
  private String mAccessToken = "";
  private long mExpiresAt;

  private Tencent(String appId) {
    mAppId = appId;
  }

  public static Tencent createInstance(String appId, Context context) {
    return new Tencent(appId);
  }

  /** The QQ account signed in on this machine, for this app. */
  public static String accountOpenId(String appId) {
    return UserPaths.platformOpenId("qq", appId);
  }

  public int login(Activity activity, String scope, final IUiListener listener) {
    long now = System.currentTimeMillis() / 1000;
    String openId = accountOpenId(mAppId);
    final JSONObject answer = new JSONObject();
    try {
      answer.put("ret", 0);
      answer.put("openid", openId);
      answer.put("access_token", UserPaths.platformToken("qq_atk", openId, now + ACCESS_TOKEN_LIFETIME));
      answer.put("expires_in", String.valueOf(ACCESS_TOKEN_LIFETIME));
      answer.put("pay_token", UserPaths.platformToken("qq_ptk", openId, now + 6L * 24 * 3600));
      answer.put("pf", "desktop_m_qq-10000144-android-2002-");
      answer.put("pfkey", Integer.toHexString(openId.hashCode()));
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
    Intent data = new Intent().putExtra(KEY_RESPONSE, answer.toString());
    deliver(11101, Activity.RESULT_OK, data, listener);
    return 0;
  }

  public void setOpenId(String openId) {
    mOpenId = openId == null ? "" : openId;
  }

  /** expiresIn: seconds from now, as text. */
  public void setAccessToken(String token, String expiresIn) {
    mAccessToken = token == null ? "" : token;
    try {
      mExpiresAt = System.currentTimeMillis() / 1000 + Long.parseLong(expiresIn);
    } catch (NumberFormatException e) {
      mExpiresAt = 0;
    }
  }

  public boolean isSessionValid() {
    return mAccessToken.length() > 0 && mOpenId.length() > 0
        && mExpiresAt > System.currentTimeMillis() / 1000;
  }

  public void logout(Context context) {
    mOpenId = "";
    mAccessToken = "";
    mExpiresAt = 0;
  }

  /** The shares asked of QQ so far (QQ friend and QZone), oldest first. */
  public static List<Bundle> shares() {
    return SHARES;
  }

  public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
    received("QQ", params);
    returnResult(activity, 10103, new Intent().putExtra(KEY_RESPONSE, "{\"ret\":0}"));
  }

  public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
    received("QZone", params);
    returnResult(activity, 10104, new Intent().putExtra(KEY_RESPONSE, "{\"ret\":0}"));
  }

  /** Hands QQ's answer (the result of its activity) to the listener. */
  public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
      IUiListener listener) {
    if (listener == null) {
      return false;
    }
    String response = data == null ? null : data.getStringExtra(KEY_RESPONSE);
    if (resultCode != Activity.RESULT_OK || response == null) {
      listener.onCancel();
      return true;
    }
    try {
      listener.onComplete(new JSONObject(response));
    } catch (JSONException e) {
      listener.onError(new UiError(-4, "bad response", response));
    }
    return true;
  }

  private static void received(String to, Bundle params) {
    SHARES.add(params);
    System.out.println("QQ stand-in: share to " + to + ": title=" + params.getString("title") + ", summary="
        + params.getString("summary") + ", targetUrl=" + params.getString("targetUrl") + ", imageUrl="
        + params.get("imageUrl"));
  }

  /**
   * QQ's share screen returns to the activity that opened it: its onActivityResult gets the answer,
   * which the app hands to onActivityResultData.
   */
  private static void returnResult(final Activity activity, final int requestCode, final Intent data) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        try {
          Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
          onResult.setAccessible(true);
          onResult.invoke(activity, requestCode, Activity.RESULT_OK, data);
        } catch (ReflectiveOperationException e) {
          throw new IllegalStateException(e);
        }
      }
    });
  }

  private static void deliver(final int requestCode, final int resultCode, final Intent data,
      final IUiListener listener) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        onActivityResultData(requestCode, resultCode, data, listener);
      }
    });
  }
}
