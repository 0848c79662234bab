/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk). No WeChat app is reached: WeChat
 * counts as installed when the package com.tencent.mm is, and then a request is answered on the
 * main looper by starting the app's <package>.wxapi.WXEntryActivity, as WeChat does, with the
 * answer in the intent. A sign-in answers with a code for the WeChat account of this machine (an
 * open id made from the app id) that the backend stand-in can verify; other requests answer OK.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.backend.UserPaths;

public final class WXAPIFactory {
  private static final List<BaseReq> SENT = new CopyOnWriteArrayList<>();

  private WXAPIFactory() {
  }

  /** The requests sent to WeChat so far, oldest first. */
  public static List<BaseReq> sentRequests() {
    return SENT;
  }

  public static IWXAPI createWXAPI(Context context, String appId) {
    return new WXApi(context.getApplicationContext(), appId);
  }

  private static final class WXApi implements IWXAPI {
    private final Context mContext;
    private final String mAppId;

    WXApi(Context context, String appId) {
      mContext = context;
      mAppId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
      return true;
    }

    @Override
    public boolean isWXAppInstalled() {
      try {
        mContext.getPackageManager().getPackageInfo("com.tencent.mm", 0);
        return true;
      } catch (PackageManager.NameNotFoundException e) {
        return false;
      }
    }

    @Override
    public boolean sendReq(BaseReq req) {
      if (req == null || !isWXAppInstalled()) {
        return false;
      }
      SENT.add(req);
      if (req instanceof SendMessageToWX.Req) {
        SendMessageToWX.Req share = (SendMessageToWX.Req) req;
        Object media = share.message.mediaObject;
        System.out.println("WX stand-in: share to " + (share.scene == SendMessageToWX.Req.WXSceneTimeline
            ? "timeline" : "friend") + ": title=" + share.message.title + ", description=" + share.message.description
            + (media instanceof WXWebpageObject ? ", link=" + ((WXWebpageObject) media).webpageUrl
            : ", image=" + ((WXImageObject) media).imagePath));
      }
      String openId = UserPaths.platformOpenId("wx", mAppId);
      final Intent answer = new Intent()
          .setClassName(mContext.getPackageName(), mContext.getPackageName() + ".wxapi.WXEntryActivity")
          .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
          .putExtra("_wx_transaction", req.transaction).putExtra("_wx_openid", openId)
          .putExtra("_wx_errcode", BaseResp.ErrCode.ERR_OK);
      if (req instanceof SendAuth.Req) {
        answer.putExtra("_wx_auth_state", ((SendAuth.Req) req).state).putExtra("_wx_auth_code",
            UserPaths.platformToken("wx_code", openId, System.currentTimeMillis() / 1000 + 300));
      }
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          mContext.startActivity(answer);
        }
      });
      return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
      if (intent == null || handler == null || !intent.hasExtra("_wx_errcode")) {
        return false;
      }
      BaseResp resp;
      if (intent.hasExtra("_wx_auth_code")) {
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = intent.getStringExtra("_wx_auth_code");
        auth.state = intent.getStringExtra("_wx_auth_state");
        auth.lang = "zh_CN";
        auth.country = "CN";
        resp = auth;
      } else {
        resp = new BaseResp();
      }
      resp.errCode = intent.getIntExtra("_wx_errcode", BaseResp.ErrCode.ERR_COMM);
      resp.transaction = intent.getStringExtra("_wx_transaction");
      resp.openId = intent.getStringExtra("_wx_openid");
      handler.onResp(resp);
      return true;
    }
  }
}
