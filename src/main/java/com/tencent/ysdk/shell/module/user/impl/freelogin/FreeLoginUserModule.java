/*
 * Checks a login that needs no user interaction and hands the result to the game. login() and
 * loginWithMemory() post a message to a handler on looper 0 or looper 1, and both handlers run
 * loginAsync. In cloud mode, loginAsync passes tokens already held by FreeLoginUserApiImpl to
 * QQUserApi.loginWithCloudRecord. Otherwise it sends a CloudGameFreeloginRequest, and
 * FreeLoginCheckResponseHandler turns the reply into a FreeLoginRet. notifyGameLogin stores the
 * result in mUserLoginRet and gives the listener an adjusted copy; then a stat event is reported.
 * Several other UserInnerInterface calls only log that they are unsupported, and logout clears the
 * stored record.
 */
package com.tencent.ysdk.shell.module.user.impl.freelogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.LoginReportHelper;
import com.tencent.ysdk.shell.module.user.impl.UserInnerInterface;
import com.tencent.ysdk.shell.module.user.impl.freelogin.request.CloudGameFreeloginRequest;
import com.tencent.ysdk.shell.module.user.impl.freelogin.request.CloudGameFreeloginResponse;
import com.tencent.ysdk.shell.module.user.impl.qq.QQUserApi;
import com.tencent.ysdk.shell.module.user.impl.qq.QQUserLoginRet;

import java.util.HashMap;
import java.util.Map;

public class FreeLoginUserModule extends Module implements UserInnerInterface {
    public static final String LOG_TAG = "YSDK_FREE_LOGIN";

    private static final int MSG_UI_FREE_LOGIN = 1;
    private static final int MSG_BG_FREE_LOGIN = 2;
    /**
     * The value is in seconds: 6*24*60*60 = 518400. loginAsync adds it to a timestamp that has
     * already been divided down to seconds.
     */
    private static final long MAX_TOKEN_EXPIRE = 6 * 24 * 60 * 60; // 6 days
    private static final String EVENT_FREE_LOGIN_LOCAL_LOGIN = "YSDK_User_Login_LocalLogin_FREELOGIN";

    /**
     * Last login result returned by getLoginRecord. notifyGameLogin sets it, logout clears it, and
     * getLoginRecord creates an empty one while it is null.
     */
    UserLoginRet mUserLoginRet;

    /**
     * Bound to looper 0 in the constructor; only MSG_UI_FREE_LOGIN is handled on it.
     */
    Handler mUiHandler;
    /**
     * Bound to looper 1 in the constructor; only MSG_BG_FREE_LOGIN is handled on it.
     */
    Handler mBgHandler;
    // 主游戏设置的回调监听
    UserListener mUserListener;

    /**
     * Both handlers are built here, so login calls can post to them as soon as the module exists.
     */
    public FreeLoginUserModule() {
        super.init();

        Logger.d(LOG_TAG, "FreeLoginUserModule init start");
        Looper looper = YSDKSystem.getInstance().getLooper(0);
        mUiHandler = new HandlerInUI(looper);

        Looper bgLooper = YSDKSystem.getInstance().getLooper(1);
        mBgHandler = new HandlerInBG(bgLooper);

        Logger.d(LOG_TAG, "FreeLoginUserModule init end");
    }

    /**
     * 免登录login
     */
    @Override
    public void login() {
        // Returns at once. loginAsync runs later on looper 0 through HandlerInUI.
        Logger.d("YSDK_LOGIN", "Free login OK-login");

        Message msg = new Message();
        msg.what = MSG_UI_FREE_LOGIN;
        mUiHandler.sendMessage(msg);
    }

    @Override
    public void loginWithMemory() {
        // Same flow as login, but loginAsync runs on looper 1 through HandlerInBG.
        Logger.d("YSDK_LOGIN", "Free login OK-login");

        Message msg = new Message();
        msg.what = MSG_BG_FREE_LOGIN;
        mBgHandler.sendMessage(msg);
    }

    @Override
    public void setUserListener(UserListener ul) {
        mUserListener = ul;
    }

    @Override
    public void loginWithLocalRecord(boolean isForce) {
        Logger.w("YSDK_DOCTOR", "Free login don't support loginWithLocalRecord!");
    }

    @Override
    public Object getPlatformObject() {
        Logger.w("YSDK_DOCTOR", "Free login don't support getPlatformObject!");
        return null;
    }

    @Override
    public UserLoginRet getLoginRecord() {
        // Never returns null. Before any login, or after logout, it keeps and returns an empty
        // record with platform 8, and returns that same object until notifyGameLogin replaces it.
        Logger.d("YSDK", "Free login getLoginRecord");
        if (mUserLoginRet == null) {
            mUserLoginRet = new UserLoginRet();
            mUserLoginRet.platform = 8;
        }
        return mUserLoginRet;
    }

    @Override
    public void logout() {
        Logger.d("YSDK", "Free logout!");
        mUserLoginRet = null;
    }

    @Override
    public WakeupRet handleIntent(Intent arg0) {
        Logger.w("YSDK_DOCTOR", "Free login don't support handleIntent!");
        return null;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("YSDK_LOGIN", "requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
        return false;
    }

    @Override
    public void queryUserInfo(UserRelationListener relationCB) {
        Logger.w("YSDK_DOCTOR", "Free login don't support queryUserInfo!");
        // The listener is still called, with null, so callers that rely on the callback get one.
        if (relationCB != null) {
            relationCB.OnRelationNotify(null);
        }
    }

    @Override
    public UserLoginRet getLaunchRecord() {
        Logger.w("YSDK_DOCTOR", "Free login don't support getLaunchRecord!");
        return null;
    }

    @Override
    public void loginWithLaunchRecord() {
        Logger.w("YSDK_DOCTOR", "Free login don't support loginWithLaunchRecord!");
    }

    @Override
    public void loginWithCloudRecord(UserLoginRet arg0) {
        Logger.w("YSDK_DOCTOR", "Free login don't support loginWithCloudRecord!");
    }

    /**
     * 将接口的登陆数据填入消息中
     *
     * @param free_Ret 免登录的返回参数
     * @return 免登录平台的登录结果
     */
    private UserLoginRet freeLoginRet2UserLoginRet(FreeLoginRet free_Ret) {
        // Builds the record from the FreeLoginRet, forces platform 8 and appends one token of type
        // 6 that holds the access token. notifyGameLogin later looks up that token by type 6.
        Logger.d("YSDK_LOGIN", "FreeLoginRet2UserLoginRet>>>" + free_Ret.toString());
        UserLoginRet userLoginRet = new UserLoginRet(free_Ret);

        userLoginRet.platform = 8;

        if (free_Ret != null) {
            UserToken userToken = new UserToken();
            userToken.type = 6;
            userToken.value = free_Ret.access_token;
            userLoginRet.token.add(userToken);
        }
        return userLoginRet;
    }

    private void loginAsync() {
        Logger.d("YSDK_LOGIN", "free login OK-loginAsync");

        // Runs before the mode check, so the version toast can appear on both the cloud path and
        // the server path.
        showCurPluginVersion();

        // 支持云游
        if (FreeLoginUserApiImpl.getInstance().getLoginMode() == 5 &&
                FreeLoginUserApiImpl.getInstance().getLoginChannel() == 0) {
            // Cloud mode (login mode 5, channel 0) skips the server check. Neither the listener
            // nor reportFreeLoginEvent is called from this class on this path.
            QQUserLoginRet qqUserLoginRet = new QQUserLoginRet();
            qqUserLoginRet.open_id = FreeLoginUserApiImpl.getInstance().getgOpenID();
            qqUserLoginRet.pay_token = FreeLoginUserApiImpl.getInstance().getPayToken();
            qqUserLoginRet.access_token = FreeLoginUserApiImpl.getInstance().getToken();
            qqUserLoginRet.create_timestamp = System.currentTimeMillis();
            // For example, create_timestamp 1,700,000,000,000 ms gives 1,700,000,000 s + 518,400 =
            // 1,700,518,400. The pay token gets the same expiry.
            qqUserLoginRet.access_token_expire = qqUserLoginRet.create_timestamp / 1000 + MAX_TOKEN_EXPIRE;
            qqUserLoginRet.pay_token_expire = qqUserLoginRet.access_token_expire;
            qqUserLoginRet.pf = "";
            qqUserLoginRet.pf_key = "";
            QQUserApi.getInstance().loginWithCloudRecord(qqUserLoginRet);
            return;
        }

        // The start time is in seconds. It is carried by the response handler and then passed to
        // reportFreeLoginEvent.
        long requestStartTime = System.currentTimeMillis() / 1000;
        HttpResponseHandler rspHandler = new FreeLoginCheckResponseHandler(requestStartTime);
        CloudGameFreeloginRequest request = new CloudGameFreeloginRequest(FreeLoginUserApiImpl.getInstance().getLoginInfo(), rspHandler);
        YSDKServer.getInstance().doRequest(request);

        // Reported right after the request is queued, before any reply arrives.
        LoginReportHelper.reportUserLoginRequest(0, "1", ePlatform.FreeLogin);
    }

    // 主handler 回调
    private void notifyGameLogin(FreeLoginRet rsp) {
        // A null result still reaches the game, as a failure with ret 1 and flag 3104.
        if (rsp == null) { // 防止出现异常,返回默认结果
            rsp = new FreeLoginRet();
            rsp.ret = 1;
            rsp.flag = 3104;
            rsp.msg = "notify game login ret is null";
        }
        rsp.setLoginType(0);
        mUserLoginRet = freeLoginRet2UserLoginRet(rsp);

        // The listener gets a separate UserLoginRet whose platform is the one the server returned,
        // not the 8 kept in mUserLoginRet.
        UserLoginRet temp = new UserLoginRet();
        temp.copy(mUserLoginRet);
        temp.platform = rsp.platform;
        // 微信用户的token类型为3，其余为1
        int tokenType = 3;
        // For example, platform WX relabels the type-6 token as type 3, and any other platform
        // relabels it as 1.
        if (temp.platform != ePlatform.WX.val()) {
            tokenType = 1;
        }
        UserToken accessToken = temp.getTokenByType(6);
        accessToken.type = tokenType;

        if (mUserListener != null) {
            mUserListener.OnLoginNotify(temp);
        }
    }

    /**
     * Turns a server reply into a FreeLoginRet. A ret of 0 is parsed in full; any other ret
     * becomes ret 1 with flag 100105 and the server's msg. The game is always notified before the
     * stat report.
     */
    private class FreeLoginCheckResponseHandler implements HttpResponseHandler {

        private long mRequestStartTime = 0;

        public FreeLoginCheckResponseHandler(long requestStartTime) {
            this.mRequestStartTime = requestStartTime;
        }

        public void onResponse(final CloudGameFreeloginResponse response) {
            FreeLoginRet freeLoginRet = null;
            Logger.d("YSDK_LOGIN", "FreeLoginUserModule#response>>>" + response.toString());
            if (response.ret == 0) {
                freeLoginRet = new FreeLoginRet();
                freeLoginRet.parseFreeLoginResponse(response);
            } else {
                freeLoginRet = new FreeLoginRet();
                freeLoginRet.ret = 1;
                freeLoginRet.flag = 100105;
                freeLoginRet.msg = response.msg;
            }

            notifyGameLogin(freeLoginRet);
            reportFreeLoginEvent(freeLoginRet, this.mRequestStartTime);
        }

        @Override
        public void onResponse(Object response) {
            onResponse((CloudGameFreeloginResponse) response);
        }
    }

    private class HandlerInUI extends Handler {
        public HandlerInUI(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UI_FREE_LOGIN:
                    Logger.d("YSDK_LOGIN", "loginAsync");
                    FreeLoginUserModule.this.loginAsync();
                    break;
                default:
                    break;
            }
        }
    }

    private class HandlerInBG extends Handler {
        public HandlerInBG(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_BG_FREE_LOGIN:
                    Logger.d("YSDK_LOGIN", "loginAsync in bg");
                    FreeLoginUserModule.this.loginAsync();
                    break;
                default:
                    break;
            }
        }
    }

    private void showCurPluginVersion() {

        // Does nothing unless config switch YSDK_CLOUD_PLUGIN_TOAST_SWITCH is on (default false).
        final boolean isDynamicSwitch = Config.isSwitchEnabled("YSDK_CLOUD_PLUGIN_TOAST_SWITCH", false);
        if (!isDynamicSwitch) {
            return;
        }

        final int curPluginVersion = PluginManager.getInstance().getLoadedPluginVersion();
        final Activity activity = YSDKSystem.getInstance().getActivity();
        if (activity == null) {
            Logger.e("YSDK", "showCurPluginVersion but act is null");
            return;
        }
        try {
            // The toast is posted to the activity's UI thread because loginAsync may be running on
            // the background looper.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "cur plugin version:" + curPluginVersion, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            Logger.e("YSDK", "show plugin version fail." + e.getLocalizedMessage());
        }
    }

    /**
     * 上报免登陆结果
     */
    public static void reportFreeLoginEvent(FreeLoginRet freeLoginRet, long requestStartTime) {
        Logger.d("reportFreeLoginEvent");
        Map<String, String> eventParams = new HashMap<>();
        // If a getter throws, the params put so far are kept and the event is still sent.
        try {
            eventParams.put("isFirst", String.valueOf(freeLoginRet.getUserType()));
            eventParams.put("channel", YSDKSystem.getInstance().getChannelId());
            eventParams.put("regChannel", freeLoginRet.getRegChannel());
            eventParams.put("offerid", YSDKSystem.getInstance().getOfferId());
        } catch (Exception e) {
            Logger.e("sandbox", e);
        }

        // The event carries the result's flag, msg and open_id, together with the request start
        // time given by the caller.
        StatHelper.reportApiEventWithDeviceInfo(EVENT_FREE_LOGIN_LOCAL_LOGIN,
                freeLoginRet.flag, freeLoginRet.msg, 7, freeLoginRet.open_id, eventParams, requestStartTime, true);
    }
}
