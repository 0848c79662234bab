/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk.diffdev). No WeChat server is reached:
 * auth shows a QR picture made here, then, as if the WeChat account of this machine scanned and
 * agreed, reports the scan after 1 s and finishes after 2 s with a code that the backend stand-in
 * can verify. stopAuth cancels what is still pending.
 */
package com.tencent.mm.opensdk.diffdev;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.backend.UserPaths;

public final class DiffDevOAuthFactory {
  private static IDiffDevOAuth sInstance;

  private DiffDevOAuthFactory() {
  }

  public static synchronized IDiffDevOAuth getDiffDevOAuth() {
    if (sInstance == null) {
      sInstance = new QROAuth();
    }
    return sInstance;
  }

  private static final class QROAuth implements IDiffDevOAuth {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<OAuthListener> mListeners = new ArrayList<OAuthListener>();

    @Override
    public boolean auth(String appId, String scope, String nonceStr, String timeStamp,
        String signature, final OAuthListener listener) {
      mListeners.add(listener);
      final String openId = UserPaths.platformOpenId("wx", appId);
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          if (mListeners.contains(listener)) {
            listener.onAuthGotQrcode("", qrPicture(openId));
          }
        }
      });
      mHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          if (mListeners.contains(listener)) {
            listener.onQrcodeScanned();
          }
        }
      }, 1000);
      mHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          if (mListeners.remove(listener)) {
            listener.onAuthFinish(OAuthErrCode.WechatAuth_Err_OK,
                UserPaths.platformToken("wx_code", openId, System.currentTimeMillis() / 1000 + 300));
          }
        }
      }, 2000);
      return true;
    }

    @Override
    public boolean stopAuth() {
      mHandler.removeCallbacksAndMessages(null);
      return true;
    }

    @Override
    public void removeAllListeners() {
      mListeners.clear();
    }

    /** An 8 x 8 pattern from the open id, drawn 16 px a cell, as PNG. */
    private static byte[] qrPicture(String seed) {
      Bitmap bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
      int bits = seed.hashCode();
      for (int x = 0; x < 128; x++) {
        for (int y = 0; y < 128; y++) {
          int cell = (x / 16) * 8 + y / 16;
          boolean dark = ((bits >>> (cell % 32)) & 1) == 1 ^ cell >= 32;
          bitmap.setPixel(x, y, dark ? Color.BLACK : Color.WHITE);
        }
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      return out.toByteArray();
    }
  }
}
