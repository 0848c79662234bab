/*
 * Implements Weixin login for the user module: authorization through the Weixin app with a QR-code
 * fallback, login from the stored local record, login from a wake-up intent, timer auto-login,
 * token refresh and the user-info query. Public entry points post messages to a UI-thread handler
 * (authorization) or a background handler (everything else), and these call the matching *Async
 * method. Each *Async method builds a LoginRequest holding a ticket and a WXUserLoginRet, sends a
 * server request, and a WXLoginResponseHandler then saves the record, applies the anti-addiction
 * rules, notifies the listener and reports stats. Shared state is the cached local record, the
 * wake-up record stored by handleIntent and consumed by loginWithLaunchRecord, and a refresh
 * throttle. init must run first, since it creates the API object and both handlers.
 */
package com.tencent.ysdk.shell.module.user.impl.wx;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.wx.qrcode.QRActivity;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.framework.timertask.BaseTask;
import com.tencent.ysdk.shell.framework.timertask.TaskManager;
import com.tencent.ysdk.shell.framework.verification.UserTips;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;
import com.tencent.ysdk.shell.module.stat.StatConstants.EventType;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.LoginReportHelper;
import com.tencent.ysdk.shell.module.user.impl.UserInnerInterface;
import com.tencent.ysdk.shell.module.user.impl.UserInnerPersonInfo;
import com.tencent.ysdk.shell.module.user.impl.wx.db.WXUserTableModel;
import com.tencent.ysdk.shell.module.user.impl.wx.request.WXUserAutoLoginRequest;
import com.tencent.ysdk.shell.module.user.impl.wx.request.WXUserFirstLoginRequest;
import com.tencent.ysdk.shell.module.user.impl.wx.request.WXUserInfoRequest;
import com.tencent.ysdk.shell.module.user.impl.wx.request.WXUserInfoResponse;
import com.tencent.ysdk.shell.module.user.impl.wx.request.WXUserLoginResponse;

import java.util.HashMap;
import java.util.Map;

public class WXUserModule extends Module implements UserInnerInterface {

    /**
     * Public, unlike the other event names; inside this class it is the event name that
     * sLoginEventParamsMap gives to the QR scan ticket.
     */
    public static final String STAT_EVENT_NAME_FRIST_SCAN_LOGIN = "YSDK_User_Login_FirstScanLogin_WX";
    private static final String STAT_EVENT_NAME_FRIST_LOGIN = "YSDK_User_Login_FirstLogin_WX"; // 首次主动登录
    private static final String STAT_EVENT_NAME_QUERY_USER = "YSDK_User_UserInfo_WX"; // 用户信息查询
    private static final String STAT_EVENT_NAME_LAUNCHER_LOGIN = "YSDK_User_Login_LauncherLogin_WX"; // 应用唤醒登录
    private static final String STAT_EVENT_NAME_LOCAL_LOGIN = "YSDK_User_Login_LocalLogin_WX"; // 本地登录
    private static final String STAT_EVENT_NAME_TIMER_LOGIN = "YSDK_User_Login_TimerLogin_WX"; // 定时登录
    /**
     * Message codes for the two handlers: code 1 is handled only by HandlerInUI and codes 2 to 5
     * only by dealWithHandlerInBGMsg, so each handler's codes must stay distinct.
     */
    static final int MSG_UI_USER_WX_AUTH_LOGIN = 1; // 发起授权登录
    static final int MSG_BG_USER_WX_LOCAL_LOGIN = 2; // 本地登录
    static final int MSG_BG_USER_WX_LAUNCH_LOGIN = 3; // 应用拉起登录
    static final int MSG_BG_USER_WX_QUERY_USER = 4; // 用户查询
    static final int MSG_BG_USER_WX_REALNAME_CHECK_LOGIN = 5; // 实名校验登录
    /**
     * Sent as the transaction of the SendAuth request in loginAsync; handleIntent routes a
     * callback to handleLoginIntent only when its wx_transaction equals this value, so both sides
     * must keep the same string.
     */
    public static final String WX_LOGIN_TRANSACTION = "YSDKAuthLogin"; // 微信授权登录transaction
    public static final String LOG_TAG = "YSDK_USER_WX"; // log TAG
    /**
     * Comma-separated scope list requested in every SendAuth request built by loginAsync.
     */
    private static final String WX_LOGIN_SCOPE = "snsapi_userinfo,snsapi_friend,snsapi_message"; // 微信登录scope说明
    protected static final int DEFAULT_WX_ACCESS_TOKEN_EXPIRATION = 7200; // 微信access token过期时间
    protected static final int DEFAULT_WX_REFRESH_TOKEN_EXPIRATION = 2592000; // 微信refresh token过期时间
    /**
     * Safety margins in seconds that getWXUserLoginRet subtracts from the stored expiry times:
     * 1800 s (30 minutes) for the access token here and 86400 s (one day) for the refresh token
     * below, so each token is treated as expired that long before it really expires.
     */
    private static final int DEFAULT_WX_ACCESS_TOKEN_BUFFER = 1800; // 微信access token缓冲时间
    private static final int DEFAULT_WX_REFRESH_TOKEN_BUFFER = 86400; // 微信refresh token缓冲时间
    private static final String STAT_LOGIN_PLATFORM_WX = "wx"; // 登录上报

    /**
     * Last-but-one argument of WXUserAutoLoginRequest: the check flag is used for local and timer
     * token checks and for the real-name recheck, the no-check flag for wake-up token checks and
     * for refreshes.
     */
    private static final int LOGIN_FLAG_NOT_CHECK_ATK = 0;
    private static final int LOGIN_FLAG_CHECK_ATK = 1;

    /**
     * Maps a LoginRequest ticket (autoboxed Integer key) to its stat parameters;
     * reportWXLoginEvent and reportWxLoginDetailInfo fall back to a default entry for a ticket
     * missing from it.
     */
    private static final Map sLoginEventParamsMap = new HashMap(); // 登录事件参数

    private IWXAPI mWXAPI = null;
    /**
     * Cache of the last login record from the database: loaded lazily by getWXUserLoginRet,
     * replaced by saveWXUserLoginRetToDB, cleared by logout; getWXUserLoginRet rewrites its ret,
     * flag and msg in place.
     */
    private WXUserLoginRet mLocalLoginRet = null; // 本地登录记录
    /**
     * Written by the three handle*Intent methods, returned by getLaunchRecord, and consumed and
     * cleared by launchLoginAsync.
     */
    private WXUserLoginRet mLaunchLoginRet = null; // 应用唤醒时的返回结构

    /**
     * Picks the ticket in launchLoginAsync: set to true by handleLoginIntent and to false by
     * handleOnQrcodeIntent; handleOnReqIntent leaves it unchanged, so a wake-up keeps the value
     * from the previous callback.
     */
    private boolean mLaunchLoginRetIsFromAuthLogin = false;// launchlogin RetIsFrom AuthLogin

    private Handler mUiHandler; // UI线程Handler
    private Handler mBgHandler; // 子线程Handler
    /**
     * Target of notifyGameLogin and the fallback target of relation results; while null, results
     * are only logged.
     */
    UserListener mWXUserListener;

    /**
     * Time in epoch seconds of the last refresh request, used by refreshWXToken to allow at most
     * one refresh per 60 seconds.
     */
    private long mLastRefreshTime = 0;

    static {
        // Only the interactive authorization ticket is reported as a Click event. The login type
        // strings group the tickets as "1" authorization, "2" local, "3" timer and "4" wake-up,
        // and reportWXLoginEvent later swaps "2" for "7" or "8".
        sLoginEventParamsMap.put(
                LoginRequest.REQUEST_TICKET_WX_AUTH_LOGIN, new LoginEventParams(
                        STAT_EVENT_NAME_FRIST_LOGIN,
                        "1",
                        EventType.Click));
        sLoginEventParamsMap.put(
                LoginRequest.REQUEST_TICKET_WX_SCAN_LOGIN, new LoginEventParams(
                        STAT_EVENT_NAME_FRIST_SCAN_LOGIN, "1", EventType.Default));
        sLoginEventParamsMap.put(
                LoginRequest.REQUEST_TICKET_WX_LOCAL_TOKEN_CHECK, new LoginEventParams(
                        STAT_EVENT_NAME_LOCAL_LOGIN, "2", EventType.Default));
        sLoginEventParamsMap.put(
                LoginRequest.REQUEST_TICKET_WX_LOCAL_TOKEN_REFRESH, new LoginEventParams(
                        STAT_EVENT_NAME_LOCAL_LOGIN, "2", EventType.Default));
        sLoginEventParamsMap.put(
                LoginRequest.REQUEST_TICKET_WX_LOCAL_LOGIN, new LoginEventParams(
                        STAT_EVENT_NAME_LOCAL_LOGIN, "2", EventType.Default));
        sLoginEventParamsMap.put(
                LoginRequest.REQUEST_TICKET_WX_LAUNCHER_BAD_LOGIN, new LoginEventParams(
                        STAT_EVENT_NAME_LAUNCHER_LOGIN,
                        "4",
                        EventType.Default));
        sLoginEventParamsMap.put(
                LoginRequest.REQUEST_TICKET_WX_LAUNCHER_CODE_LOGIN, new LoginEventParams(
                        STAT_EVENT_NAME_LAUNCHER_LOGIN,
                        "4",
                        EventType.Default));
        sLoginEventParamsMap.put(
                LoginRequest.REQUEST_TICKET_WX_LAUNCHER_TOKEN_CHECK, new LoginEventParams(
                        STAT_EVENT_NAME_LAUNCHER_LOGIN,
                        "4",
                        EventType.Default));
        sLoginEventParamsMap.put(
                LoginRequest.REQUEST_TICKET_WX_AUTO_LOGIN, new LoginEventParams(
                        STAT_EVENT_NAME_TIMER_LOGIN, "3", EventType.Default));
        sLoginEventParamsMap.put(
                LoginRequest.REQUEST_TICKET_WX_AUTO_TOKEN_REFRESH, new LoginEventParams(
                        STAT_EVENT_NAME_TIMER_LOGIN, "3", EventType.Default));
        sLoginEventParamsMap.put(
                LoginRequest.REQUEST_TICKET_WX_AUTO_TOKEN_CHECK, new LoginEventParams(
                        STAT_EVENT_NAME_TIMER_LOGIN, "3", EventType.Default));
    }

    public WXUserModule() {
        this.name = "user_wx";
    }

    /**
     * Stat parameters for one ticket: event name, login type code and event type; its private
     * fields are read directly by the enclosing class, which Java allows for nested classes.
     */
    static class LoginEventParams {
        private String loginEventName;
        private String loginType;
        private EventType loginEventType;

        public LoginEventParams(String loginEventName, String loginType,
                EventType loginEventType
        ) {
            this.loginEventName = loginEventName;
            this.loginType = loginType;
            this.loginEventType = loginEventType;
        }

    }

    /**
     * Must run before any entry point, because login, queryUserInfo and the other post methods
     * dereference the handlers made here; looper 0 backs the UI handler and looper 1 the
     * background one. The last step primes mLocalLoginRet through getWXUserLoginRet, so the stored
     * record is already checked against the clock.
     */
    @Override
    public void init() {
        // 注册微信
        Logger.d(LOG_TAG, "WXUserModule init start");
        // With an empty app id mWXAPI stays null and getPlatformObject returns null.
        String appId = YSDKSystem.getInstance().getWXAppId();
        if (!YSDKTextUtils.ckIsEmpty(appId)) {
            mWXAPI = WXAPIFactory.createWXAPI(YSDKSystem.getInstance().getApplicationContext(),
                    appId);
            mWXAPI.registerApp(appId);
        } else {
            Logger.e("appid may be null");
        }
        Logger.d(LOG_TAG, "WeixinSDKVersionName: " + "android 5.1.6");
        Logger.d(LOG_TAG, "WeixinSDKVersionCode: " + "620824064");
        Logger.d(LOG_TAG, "WeixinClient: "
                + YSDKSystem.getInstance()
                .getPlatformAppVersion(ePlatform.WX));

        // 获取UI线程Handler
        Looper uiLooper = YSDKSystem.getInstance().getLooper(0);
        this.mUiHandler = new HandlerInUI(uiLooper);
        // 获取子线程Handler
        Looper bgLooper = YSDKSystem.getInstance().getLooper(1);
        this.mBgHandler = new HandlerInBG(bgLooper);

        // 初始化CacheLoginInfo
        this.mLocalLoginRet = this.getWXUserLoginRet();
        Logger.d(LOG_TAG, "WXUserModule init start");
    }

    /**
     * Deletes the stored records and drops both cached records; the listener and the refresh
     * throttle time are kept.
     */
    @Override
    public void logout() {
        // 清除本地登录记录
        Logger.d(LOG_TAG, "logout");
        int nCount = WXUserTableModel.clearUserLoginRet();
        this.mLocalLoginRet = null;
        this.mLaunchLoginRet = null;
        Logger.d("logoutAsync userNum:" + nCount);
    }

    @Override
    protected void selfCheck() {
        WXUserModuleSelfCheck.checkSDKConfig();
    }

    /**
     * The listener travels in msg.obj to the background thread; a null listener makes the result
     * go to the game listener instead.
     */
    @Override
    public void queryUserInfo(UserRelationListener listener) {
        Logger.d(LOG_TAG, "WX OK-queryUserInfo");
        Message msg;
        msg = mBgHandler.obtainMessage(MSG_BG_USER_WX_QUERY_USER);
        msg.obj = listener;
        mBgHandler.sendMessage(msg);
    }

    @Override
    public void loginWithLocalRecord(boolean isAutoLogin) {
        Logger.d("YSDK_DOCTOR", "WX OK-loginWithLocalRecord");
        Message msg;
        msg = mBgHandler.obtainMessage(MSG_BG_USER_WX_LOCAL_LOGIN, isAutoLogin ? 1 : 0, 0);
        mBgHandler.sendMessage(msg);
    }

    @Override
    public void loginWithMemory() {
        Logger.d("YSDK_DOCTOR", "WX not support this kind of login");
    }

    @Override
    public void loginWithCloudRecord(UserLoginRet userLoginRet) {
    }

    @Override
    public void setUserListener(UserListener listener) {
        Logger.d("YSDK_DOCTOR", "WX OK-setUserListener");
        mWXUserListener = listener;
    }

    /**
     * Runs on the caller's thread; when the access token is inside its buffer, the conversion sets
     * flag 3102 on the returned copy and also starts a token refresh request.
     */
    @Override
    public UserLoginRet getLoginRecord() {
        Logger.d(LOG_TAG, "WX OK-getLoginRecord");
        return this.wxUserLoginRet2UserLoginRet(this.getWXUserLoginRet());
    }

    /**
     * Returns the raw wake-up record, which is null once launchLoginAsync has consumed it or after
     * logout.
     */
    @Override
    public UserLoginRet getLaunchRecord() {
        return this.mLaunchLoginRet;
    }

    /**
     * Meant to follow handleIntent, which stores the record that launchLoginAsync consumes;
     * without one it reports a failed wake-up login.
     */
    @Override
    public void loginWithLaunchRecord() {
        Logger.d("YSDK_DOCTOR", "WX OK-loginWithLaunchRecord");
        Message msg = mBgHandler.obtainMessage(MSG_BG_USER_WX_LAUNCH_LOGIN);
        mBgHandler.sendMessage(msg);
    }

    /**
     * Returns false, so no activity result is consumed here.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Authorization runs on the UI handler, because loginAsync shows tips and may open the QR-code
     * activity.
     */
    @Override
    public void login() {
        Logger.d("YSDK_DOCTOR", "WX OK-login");
        Message msg = mUiHandler.obtainMessage(MSG_UI_USER_WX_AUTH_LOGIN);
        mUiHandler.sendMessage(msg);
    }

    /**
     * Copies the intent extras into a bundle and returns null when there are none, when
     * wx_callback is missing or when the transaction is not the login one; an onReq callback is
     * checked before the transaction. A missing wx_errCode reads as 0 from Bundle.getInt. Example:
     * extras with wx_callback "onResp", wx_transaction "YSDKAuthLogin", wx_errCode 0 and wx_code
     * "c" lead to handleLoginIntent, which returns flag 103002 and stores a success record holding
     * code "c".
     */
    @Override
    public WakeupRet handleIntent(Intent intent) {

        Logger.d("YSDK_DOCTOR", "WX handleIntent");

        Bundle bundle = new Bundle();
        try {
            if (intent != null && intent.getExtras() != null) {
                bundle.putAll(intent.getExtras());
            } else {
                Logger.w(LOG_TAG, "WX handleIntent Bundle EMPTY");
                Logger.d("YSDK_LOGIN_WX", "wx handleIntent intent or extras null");
                return null;
            }
        } catch (Exception e) {
            // An exception while copying is only printed; the method goes on with whatever the
            // bundle holds, and without wx_callback it returns null.
            e.printStackTrace();
        }

        if (!bundle.containsKey("wx_callback")) {
            return null;
        }
        String wxCallbackFlag = bundle.getString("wx_callback");
        String wxTransaction = bundle.getString("wx_transaction");
        // 错误码
        int errCode = bundle.getInt("wx_errCode");
        String errStr = bundle.getString("wx_errStr");
        Logger.d(LOG_TAG, "handleWXCallback flag: " + errCode);
        Logger.d(LOG_TAG, "handleWXCallback wxCallbackFlag: " + wxCallbackFlag);
        Logger.d(LOG_TAG, "handleWXCallback transaction: " + wxTransaction);

        // handleOnReqIntent always returns a non-null result, so reading ret.ret here is safe from
        // a null dereference.
        if ("onReq".equals(wxCallbackFlag)) {
            WakeupRet ret = handleOnReqIntent(errCode, errStr, bundle);
            Logger.d("YSDK_LOGIN_WX", "wx handleIntent " + ret.ret);
            return ret;
        }

        if (WX_LOGIN_TRANSACTION.equals(wxTransaction)) {
            return handleLoginIntent(errCode, errStr, bundle);
        }
        return null;
    }

    /**
     * Hands out the raw IWXAPI created in init, or null if no app id was set.
     */
    @Override
    public Object getPlatformObject() {
        return mWXAPI;
    }

    private IWXAPI getIWXAPI() {
        return mWXAPI;
    }

    /**
     * 判断微信环境是否ok
     */
    private int checkWXEnv() {
        // Returns 2000 when the Weixin app is not installed and 0 otherwise; loginAsync switches
        // on these codes.
        Logger.d(LOG_TAG, "checkWXEnv");

        if (!mWXAPI.isWXAppInstalled()) {
            Logger.d("weixin not install");
            return 2000;
        }

        return 0;
    }

    /**
     * 鉴权登录
     */
    private void loginAsync() {
        // Shows the login tip, then branches on checkWXEnv. Without the app it reports a
        // scan-login event with flag 2000 and opens the QR activity without notifying the
        // listener. Otherwise it sends a SendAuth request whose answer returns later through
        // handleIntent and loginWithLaunchRecord; only a rejected send notifies now, with flag
        // 2004.
        Logger.d(LOG_TAG, "loginAsync");

        UserTips.showWXLoginTips();

        WXUserLoginRet tempRet = new WXUserLoginRet();
        tempRet.platform = 2;

        int checkEnv = this.checkWXEnv();
        Logger.d(LOG_TAG, "code :" + checkEnv);
        switch (checkEnv) {
            case 2000:
                Logger.d("YSDK_LOGIN_WX", "wx not install");
                Logger.d(LOG_TAG, "WX NotInstall Enter QRCode");
                tempRet.flag = 2000;
                tempRet.msg = "Weixin NOT Installed";
                // Reported with the scan ticket, so the stat uses the scan event name and Default
                // type rather than the Click type of authorization.
                reportWXLoginEvent(LoginRequest.REQUEST_TICKET_WX_SCAN_LOGIN, tempRet, null,
                        System.currentTimeMillis(), true);
                scanLogin();
                return;

            case 2001:
                Logger.d("YSDK_LOGIN_WX", "wx not supportApi");
                tempRet.ret = 1;
                tempRet.flag = 2001;
                tempRet.msg = "Weixin API NOT Support";
                notifyGameLogin(tempRet, LoginRequest.REQUEST_TICKET_WX_AUTH_LOGIN);
                reportWXLoginEvent(LoginRequest.REQUEST_TICKET_WX_AUTH_LOGIN, tempRet, null,
                        System.currentTimeMillis(), true);
                LoginReportHelper.reportUserLoginRequest(-1, "1",
                        ePlatform.WX);
                return;

            default:
                // 授权登录
                SendAuth.Req req = new SendAuth.Req();
                req.scope = WX_LOGIN_SCOPE;
                req.state = "none";
                req.transaction = WX_LOGIN_TRANSACTION;

                Logger.d(LOG_TAG, "wexin sendReq");
                boolean sendReqRet = mWXAPI.sendReq(req);
                Logger.d(LOG_TAG, "lauchWXPlatForm wx SendReqRet: " + sendReqRet);
                Logger.d("YSDK_LOGIN_WX", "wx sendReq " + sendReqRet);
                if (!sendReqRet) {
                    tempRet.ret = 1;
                    tempRet.flag = 2004;
                    tempRet.msg = "Weixin login fail, sendReq false";
                    notifyGameLogin(tempRet, LoginRequest.REQUEST_TICKET_WX_AUTH_LOGIN);
                    reportWXLoginEvent(LoginRequest.REQUEST_TICKET_WX_AUTH_LOGIN, tempRet, null,
                            System.currentTimeMillis(), true);
                }
                // Reports 0 when the request was handed to the app and -1 when it was refused,
                // under login type "1", the same code the authorization ticket has in
                // sLoginEventParamsMap.
                LoginReportHelper.reportUserLoginRequest(sendReqRet ? 0 : -1, "1",
                        ePlatform.WX);
                return;
        }
    }

    /**
     * 调用微信二维码扫码登陆界面
     */
    private void scanLogin() {
        Logger.d(LOG_TAG, "lauchQRCodeActivity ");
        Logger.d("YSDK_LOGIN_WX", "wx scanLogin");
        // Opens the QR-code screen on the activity held by YSDKSystem and reports login type "5";
        // the scan result does not come back through this method.
        QRActivity.enterActivity(YSDKSystem.getInstance().getActivity());
        LoginReportHelper.reportUserLoginRequest(0, "5", ePlatform.WX);
    }

    /**
     * 本地登录
     */
    public void localLoginAsync() {
        // Three outcomes based on getWXUserLoginRet: a valid record (ret 0) gets a server token
        // check with the local check ticket; flag 102002 (access token inside its buffer) gets a
        // refresh with the local refresh ticket; anything else, such as flag 3100 for an expiring
        // refresh token, fails at once with flag 3100. Only the first outcome reports 0 to
        // LoginReportHelper, under "7" or "8" depending on isAutoLoginByYSDK.
        Logger.d(LOG_TAG, "localLoginAsync");

        int errCode = 0;
        WXUserLoginRet tempRet = this.getWXUserLoginRet();
        if (tempRet != null && tempRet.ret == 0) {
            Logger.d("YSDK_LOGIN_WX", "wx local login async");
            Logger.d(LOG_TAG, "REQUEST_TICKET_CHECK_TOKEN");
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.requestStartTime = System.currentTimeMillis();
            loginRequest.ticket = LoginRequest.REQUEST_TICKET_WX_LOCAL_TOKEN_CHECK;
            loginRequest.tempRet = tempRet;

            // The handler keeps loginRequest, so the response fills this same tempRet, which then
            // becomes the saved record.
            WXLoginResponseHandler responseHandler = new WXLoginResponseHandler(loginRequest);
            WXUserAutoLoginRequest request = new WXUserAutoLoginRequest(
                    loginRequest.ticket, tempRet.open_id, tempRet.access_token,
                    tempRet.refresh_token, tempRet.getRegChannel(), LOGIN_FLAG_CHECK_ATK,responseHandler);
            YSDKServer.getInstance().doRequest(request);
        } else {
            // access_token过期
            if (tempRet != null && 102002 == tempRet.flag) {
                // 自动刷新token
                refreshWXToken(
                        LoginRequest.REQUEST_TICKET_WX_LOCAL_TOKEN_REFRESH, tempRet);
            } else {
                Logger.d("YSDK_LOGIN_WX", "wx local login async fail");
                tempRet = new WXUserLoginRet();
                tempRet.platform = 2;
                tempRet.ret = 1;
                tempRet.flag = 3100;
                tempRet.msg = "wx local token invalid";
                notifyGameLogin(tempRet, LoginRequest.REQUEST_TICKET_WX_LOCAL_LOGIN);
                reportWXLoginEvent(LoginRequest.REQUEST_TICKET_WX_LOCAL_LOGIN, tempRet,
                        null,
                        System.currentTimeMillis(), true);
            }
            // The refresh branch counts as -1 as well, even though a request may have been sent.
            errCode = -1;
        }
        LoginReportHelper.reportUserLoginRequest(errCode, YSDKSystem.getInstance()
                .isAutoLoginByYSDK() ? "7" : "8", ePlatform.WX);
    }

    /**
     * 应用唤醒登录
     */
    private void launchLoginAsync() {
        // Needs both tokens to send a wake-up token check; with only a non-empty wx_code it
        // exchanges the code for tokens; with neither it reports failure. The ticket is the
        // authorization ticket when the record came from handleLoginIntent and a launcher ticket
        // otherwise, which also decides the login type given to the listener.
        Logger.d(LOG_TAG, "launchLoginAsync");
        Logger.d("YSDK_LOGIN_WX", "wx launch login");
        WXUserLoginRet tempRet = this.mLaunchLoginRet;
        int loginType;
        if (tempRet == null || YSDKTextUtils.ckIsEmpty(tempRet.access_token) || YSDKTextUtils
                .ckIsEmpty(tempRet.refresh_token)) {
            // Reached when the record is missing or lacks a token; a non-empty code still allows
            // the code exchange in the else branch.
            if (tempRet == null || YSDKTextUtils.ckIsEmpty(tempRet.wx_code)) {
                if (tempRet != null) {
                    Logger.d(LOG_TAG, "wx login failed");
                    this.mLaunchLoginRet.ret = 1;
                    this.mLaunchLoginRet.platform = 2;
                    // A non-zero flag came from the intent handler (for example 2002 after the
                    // user cancelled) and is passed on unchanged.
                    if (this.mLaunchLoginRet.flag == 0) {
                        // A wake-up record (onReq) holds no code or token: nothing to log in with.
                        this.mLaunchLoginRet.flag = 3100;
                    }
                    // Used both to notify and to report, so a cancelled authorization is reported
                    // as a Click event for the authorization ticket, while other wake-ups use the
                    // launcher-bad ticket.
                    loginType = mLaunchLoginRetIsFromAuthLogin ? LoginRequest.REQUEST_TICKET_WX_AUTH_LOGIN
                            : LoginRequest.REQUEST_TICKET_WX_LAUNCHER_BAD_LOGIN;
                    notifyGameLogin(this.mLaunchLoginRet, loginType);
                    reportWXLoginEvent(loginType, this.mLaunchLoginRet, null,
                            System.currentTimeMillis(), true);
                } else {
                    // No wake-up record exists at all, for example when loginWithLaunchRecord runs
                    // twice for one intent.
                    Logger.d(LOG_TAG, "wake up login failed, token is not good!");
                    tempRet = new WXUserLoginRet();
                    tempRet.ret = 1;
                    tempRet.platform = 2;
                    tempRet.msg = "wake up login failed, token is not good!";
                    loginType = mLaunchLoginRetIsFromAuthLogin ? LoginRequest.REQUEST_TICKET_WX_AUTH_LOGIN
                            : LoginRequest.REQUEST_TICKET_WX_LAUNCHER_BAD_LOGIN;
                    notifyGameLogin(tempRet, loginType);
                    reportWXLoginEvent(loginType, tempRet, null,
                            System.currentTimeMillis(), true);
                }
            } else {
                Logger.d(LOG_TAG, "REQUEST_TICKET_WAKEUP_CODE_LOGIN");
                Logger.d("YSDK_LOGIN_WX", "wx check first token");
                LoginRequest loginRequest = new LoginRequest();
                loginRequest.requestStartTime = System.currentTimeMillis();
                loginRequest.ticket = mLaunchLoginRetIsFromAuthLogin ? LoginRequest
                        .REQUEST_TICKET_WX_AUTH_LOGIN
                        : LoginRequest.REQUEST_TICKET_WX_LAUNCHER_CODE_LOGIN;
                loginRequest.tempRet = tempRet;
                WXLoginResponseHandler responseHandler = new WXLoginResponseHandler(loginRequest);
                // Exchanges the one-time code for tokens; the response handler fills tempRet
                // through parseWXLoginResponse.
                WXUserFirstLoginRequest request = new WXUserFirstLoginRequest(
                        "", tempRet.wx_code, loginRequest.ticket, responseHandler);
                YSDKServer.getInstance().doRequest(request);
            }
        } else {
            Logger.d(LOG_TAG, "REQUEST_TICKET_WAKEUP_TOKEN_LOGIN");
            Logger.d("YSDK_LOGIN_WX", "wx check token");
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.requestStartTime = System.currentTimeMillis();
            loginRequest.ticket = LoginRequest.REQUEST_TICKET_WX_LAUNCHER_TOKEN_CHECK;
            loginRequest.tempRet = tempRet;

            WXLoginResponseHandler responseHandler = new WXLoginResponseHandler(loginRequest);
            WXUserAutoLoginRequest request = new WXUserAutoLoginRequest(
                    loginRequest.ticket, tempRet.open_id, tempRet.access_token,
                    tempRet.refresh_token, tempRet.getRegChannel(), LOGIN_FLAG_NOT_CHECK_ATK, responseHandler);
            YSDKServer.getInstance().doRequest(request);
        }

        // Consumes the wake-up record in every branch so it is used only once; any request already
        // sent keeps its own reference in loginRequest.tempRet.
        mLaunchLoginRet = null;

    }

    /**
     * 处理微信授权登录回调
     */
    private WakeupRet handleLoginIntent(int errCode, String errMsg, Bundle extras) {

        // The returned WakeupRet always has ret 0 and flag 103002; the real outcome is stored in
        // mLaunchLoginRet and reported when launchLoginAsync runs. Error codes map OK to 0, cancel
        // to 2002, denied to 2003, unsupported to 2001 and any other code to 2004. Example: a
        // cancel with no code gives ret 1 and flag 2002, and launchLoginAsync then notifies 2002
        // under the authorization ticket.
        Logger.d(LOG_TAG, "handleLoginIntent errCode: " + errCode);

        mLaunchLoginRetIsFromAuthLogin = true;

        String wxOpenId = extras.getString("wx_openId");
        String code = extras.getString("wx_code");

        WakeupRet auth = new WakeupRet();
        auth.ret = 0;
        auth.platform = 2;
        // A null open id or code is stored as an empty string, so the ckIsEmpty tests in
        // launchLoginAsync read it as empty.
        auth.open_id = wxOpenId == null ? "" : wxOpenId;
        auth.flag = 103002;

        WXUserLoginRet loginRet = new WXUserLoginRet();
        loginRet.open_id = wxOpenId == null ? "" : wxOpenId;
        loginRet.wx_code = code == null ? "" : code;
        switch (errCode) {
            case BaseResp.ErrCode.ERR_OK:
                loginRet.ret = 0;
                loginRet.flag = 0;
                loginRet.msg = "wc code:" + code;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                loginRet.ret = 1;
                loginRet.flag = 2002;
                loginRet.msg = "user cancle this login:;errCode: "
                        + errCode + ";errMsg: " + errMsg;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                loginRet.ret = 1;
                loginRet.flag = 2003;
                loginRet.msg = "user deny this login:;errCode: "
                        + errCode + ";errMsg: " + errMsg;
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                loginRet.ret = 1;
                loginRet.flag = 2001;
                loginRet.msg = "login api unsupport:;errCode: "
                        + errCode + ";errMsg: " + errMsg;
                break;
            default:
                loginRet.ret = 1;
                loginRet.flag = 2004;
                loginRet.msg = "login failed:;errCode: "
                        + errCode + ";errMsg: " + errMsg;
                break;
        }

        mLaunchLoginRet = loginRet;
        return auth;
    }

    /**
     * 处理扫码登录回调
     */
    private WakeupRet handleOnQrcodeIntent(int errCode, String errMsg, Bundle extras) {

        // Builds the same kind of record as handleLoginIntent, but any non-zero error code becomes
        // flag 2004, and it clears mLaunchLoginRetIsFromAuthLogin so launchLoginAsync uses
        // launcher tickets.
        Logger.d(LOG_TAG, "onQrcode");

        mLaunchLoginRetIsFromAuthLogin = false;

        String wxOpenId = extras.getString("wx_openId");
        String code = extras.getString("wx_code");

        WakeupRet auth = new WakeupRet();
        auth.ret = 0;
        auth.platform = 2;
        auth.open_id = wxOpenId == null ? "" : wxOpenId;
        auth.flag = 103002;

        WXUserLoginRet loginRet = new WXUserLoginRet();
        loginRet.open_id = wxOpenId == null ? "" : wxOpenId;
        loginRet.wx_code = code == null ? "" : code;
        loginRet.flag = errCode;
        loginRet.ret = errCode;
        if (errCode == 0) {
            Logger.d(LOG_TAG, "wc onQrcode,code:" + code);
            loginRet.ret = 0;
            loginRet.flag = 0;
            loginRet.msg = "wc onQrcode,code:" + code;
        } else {
            loginRet.ret = 1;
            loginRet.flag = 2004;
            loginRet.msg = "wc onQrcode error,"
                    + "code:" + code
                    + ";"
                    + "errCode: " + errCode + ";errMsg: " + errMsg;
            Logger.d(LOG_TAG, loginRet.msg);
        }
        mLaunchLoginRet = loginRet;
        return auth;
    }

    /**
     * 处理微信onReq回调
     */
    private WakeupRet handleOnReqIntent(int errCode, String errMsg,
            Bundle extras) {

        // Handles a wake-up from Weixin. The WakeupRet carries the raw error code as its flag, and
        // the optional fields are copied only when non-empty; ext_info receives every extra
        // through bundleToVector. The stored record holds an open id but no code or token, so a
        // later launchLoginAsync reports failure: flag 3100 when the error code was 0, otherwise
        // 2004.
        Logger.d(LOG_TAG, "handleOnReqIntent errCode: " + errCode);

        WakeupRet auth = new WakeupRet();
        auth.ret = 0;
        auth.platform = 2;
        auth.flag = errCode;
        String wxOpenId = extras.getString("wx_openId");
        auth.open_id = wxOpenId == null ? "" : wxOpenId;

        WXUserLoginRet loginRet = new WXUserLoginRet();
        loginRet.open_id = wxOpenId == null ? "" : wxOpenId;
        if (errCode == 0) {
            Logger.d(LOG_TAG, "wc onQrcode,code:" + errCode);
            loginRet.ret = 0;
            loginRet.flag = 0;
            loginRet.msg = "wc onQrcode,code:" + errMsg;
        }
        else {
            loginRet.ret = 1;
            loginRet.flag = 2004;
            loginRet.msg = "wc onQrcode error, errCode: " + errCode
                    + ";errMsg: " + errMsg;
            Logger.d(LOG_TAG, loginRet.msg);
        }

        String mediaTagName = extras.getString("wx_mediaTagName");
        if (!YSDKTextUtils.ckIsEmpty(mediaTagName)){
            Logger.d(LOG_TAG, "handleWXCallback mediaTagName : " + mediaTagName);
            auth.media_tag_name = mediaTagName;
        }else {
            Logger.d(LOG_TAG, "handleWXCallback mediaTagName null or empty");
        }

        String  messageExt = extras.getString("messageExt");
        if (!YSDKTextUtils.ckIsEmpty(messageExt)){
            Logger.d(LOG_TAG, "handleWXCallback messageExt : " + messageExt);
            auth.message_ext = messageExt;
        }

        String  country = extras.getString("country");
        if (!YSDKTextUtils.ckIsEmpty(country)){
            Logger.d(LOG_TAG, "handleWXCallback country : " + country);
            auth.country = country;
        }

        String  lang = extras.getString("lang");
        if (!YSDKTextUtils.ckIsEmpty(lang)){
            Logger.d(LOG_TAG, "handleWXCallback lang : " + lang);
            auth.lang = lang;
        }


        auth.ext_info = CommonUtils.bundleToVector(extras);

        mLaunchLoginRet = loginRet;
        return auth;
    }

    /**
     * 保存WXUserLoginRet到本地
     */
    private void saveWXUserLoginRetToDB(WXUserLoginRet tempRet) {
        // Updates the memory cache and the database together, so later getWXUserLoginRet calls see
        // the new record without reading the database.
        Logger.d(LOG_TAG, "save WXUserLoginRet To DB");
        this.mLocalLoginRet = tempRet;
        WXUserTableModel.saveUserLoginRet(tempRet);
    }

    /**
     * 获取最近一条UserLoginRet用户登录记录(默认返回该UserLoginRet)
     */
    private WXUserLoginRet readLastWXUserLoginRetFormDB() {
        // Only called by getWXUserLoginRet when the cache is empty.
        Logger.d(LOG_TAG, "read Last WXUserLoginRet Form DB");
        return WXUserTableModel.readLastUserLoginRet();
    }

    /**
     * 处理用户信息查询结果，token失效时读取本地缓存
     */
    private void dealWithWXUserInfoResponse(WXUserInfoResponse response,
            RelationRequest relationRequest) {
        // Server success with user data gives ret 0; success without data gives 3201. Failure with
        // flag 100000, 100101, 100102 or -65 falls back to the person info stored for the open id:
        // success when one with a non-empty openId is found, 100105 otherwise. Any other failure
        // gives 100105. Example: ret 1 and flag -65 with a stored person gives ret 0 and the "succ
        // from local cache" message.
        Logger.d(LOG_TAG, response.toString());
        UserRelationRet tempRet = new UserRelationRet();
        tempRet.info_type = 1;
        tempRet.platform = 2;

        if (0 == response.ret) {
            if (response.userInfo != null) {
                tempRet.ret = 0;
                tempRet.flag = 0;
                tempRet.msg = "wx query user info succ!";
                tempRet.persons.add(response.userInfo);
                reportUserInfoEvent(RelationRequest.REQUEST_TICKET_WX_USER_REMOTE_SUCC,
                        tempRet.flag, tempRet.msg, relationRequest.openId, null,
                        System.currentTimeMillis());
            } else {
                tempRet.ret = 1;
                tempRet.flag = 3201;
                tempRet.msg = response.toString();
                reportUserInfoEvent(RelationRequest.REQUEST_TICKET_WX_USER_REMOTE_BAD,
                        tempRet.flag, tempRet.msg, relationRequest.openId, null,
                        System.currentTimeMillis());
            }
        } else {
            if (100000 == response.flag
                    || 100101 == response.flag
                    || 100102 == response.flag
                    || -65 == response.flag) {
                UserInnerPersonInfo tempPersonInfo = WXUserTableModel
                        .readPersonInfoByOpenId(relationRequest.openId);
                if (tempPersonInfo == null || YSDKTextUtils
                        .ckIsEmpty(tempPersonInfo.openId)) {
                    tempRet.ret = 1;
                    tempRet.flag = 100105;
                    tempRet.msg = "wx query user info from local cache failed!"
                            + response.toString();
                    reportUserInfoEvent(
                            RelationRequest.REQUEST_TICKET_WX_USER_LOCAL_BAD,
                            tempRet.flag, tempRet.msg, relationRequest.openId,
                            null, System.currentTimeMillis());
                } else {
                    tempRet.ret = 0;
                    tempRet.flag = 0;
                    tempRet.msg = "wx query user info succ from local cache!";
                    tempRet.persons.add(tempPersonInfo);
                    reportUserInfoEvent(
                            RelationRequest.REQUEST_TICKET_WX_USER_LOCAL_SUCC,
                            tempRet.flag, tempRet.msg, relationRequest.openId,
                            null, System.currentTimeMillis());
                }

            } else {
                tempRet.ret = 1;
                tempRet.flag = 100105;
                tempRet.msg = response.toString();
                reportUserInfoEvent(RelationRequest.REQUEST_TICKET_WX_USER_REMOTE_BAD,
                        tempRet.flag, tempRet.msg, relationRequest.openId, null,
                        System.currentTimeMillis());
            }
        }
        // The listener given to queryUserInfo wins; only without one does the result go to the
        // game's user listener.
        if (relationRequest.listener != null) {
            Logger.d("notify relation to :" + relationRequest.listener.toString());
            relationRequest.listener.OnRelationNotify(tempRet);
        } else {
            notifyGameRelation(tempRet);
        }

    }

    /**
     * Login type is the method code after the "2" to "7"/"8" swap, not the ticket, which goes
     * under "ticket". Any exception is logged and swallowed, so a partly filled map is still
     * reported.
     */
    void fillReportEventParams(int loginType, WXUserLoginRet tempRet, String loginMethod,
            Map params) {
        try {
            params.put("ticket", String.valueOf(loginType));
            params.put("isFirst", String.valueOf(tempRet.getUserType()));
            params.put("channel", YSDKSystem.getInstance().getChannelId());
            params.put("regChannel", tempRet.getRegChannel());
            params.put("offerid", YSDKSystem.getInstance().getOfferId());
            params.put("loginPlatform", STAT_LOGIN_PLATFORM_WX);
            params.put("loginType", loginMethod);
            params.put("loginErrorCode", String.valueOf(tempRet.flag));
            params.put("loginResponseErrorCode", String.valueOf(tempRet.errorCode));
            params.put("loginIsVisitor",
                    AntiAddictionApi.getInstance().isVisitorState() ? "1" : "0");
            Logger.d("loginIsVisitor" + (AntiAddictionApi.getInstance().isVisitorState() ? "1"
                    : "0"));
        } catch (Exception ex) {
            Logger.e(LOG_TAG, ex);
        }
    }

    /**
     * 自动登录
     */
    public void autoLoginAsync() {
        // Same three outcomes as localLoginAsync, but with the timer tickets (token check,
        // refresh, login failure) and login type "3". A timer token check that the server rejects
        // as an invalid token reruns the YSDKAutoLogin task early instead of notifying.
        Logger.d(LOG_TAG, "autoLoginAsync");
        int errCode = 0;
        WXUserLoginRet tempRet = this.getWXUserLoginRet();
        if (tempRet != null && tempRet.ret == 0) {
            Logger.d("YSDK_LOGIN_WX", "local auto login");
            Logger.d(LOG_TAG, "REQUEST_TICKET_AUTO_LOGIN");
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.requestStartTime = System.currentTimeMillis();
            loginRequest.ticket = LoginRequest.REQUEST_TICKET_WX_AUTO_TOKEN_CHECK;
            loginRequest.tempRet = tempRet;

            WXLoginResponseHandler responseHandler = new WXLoginResponseHandler(loginRequest);
            WXUserAutoLoginRequest request = new WXUserAutoLoginRequest(
                    loginRequest.ticket, tempRet.open_id, tempRet.access_token,
                    tempRet.refresh_token, tempRet.getRegChannel(), LOGIN_FLAG_CHECK_ATK, responseHandler);
            YSDKServer.getInstance().doRequest(request);
        } else {
            // access_token过期
            if (tempRet != null && 102002 == tempRet.flag) {
                // 长时间未使用 自动刷新
                refreshWXToken(
                        LoginRequest.REQUEST_TICKET_WX_AUTO_TOKEN_REFRESH, tempRet);
            } else {
                Logger.d("YSDK_LOGIN_WX", "local auto login fail");
                tempRet = new WXUserLoginRet();
                tempRet.platform = 2;
                tempRet.ret = 1;
                tempRet.flag = 3100;
                tempRet.msg = "wx local token invalid";
                notifyGameLogin(tempRet, LoginRequest.REQUEST_TICKET_WX_AUTO_LOGIN);
                reportWXLoginEvent(LoginRequest.REQUEST_TICKET_WX_AUTO_LOGIN, tempRet,
                        null,
                        System.currentTimeMillis(), true);
            }
            errCode = -1;
        }

        LoginReportHelper
                .reportUserLoginRequest(errCode, "3", ePlatform.WX);
    }

    /**
     * 将WXUserLoginRet 转为 Ysdk UserLoginRet
     */
    private UserLoginRet wxUserLoginRet2UserLoginRet(
            WXUserLoginRet tempRet) {
        // Copies the record into a UserLoginRet and appends two tokens, type 3 holding the access
        // token and then type 4 holding the refresh token. For flag 102002 the copy gets flag 3102
        // and a refresh of mLocalLoginRet starts. Because notifyGameLogin converts through here
        // too, notifying a record with flag 102002 also starts a refresh.
        Logger.d(LOG_TAG, "WXUserLoginRet2UserLoginRet");
        UserLoginRet tempRet2 = new UserLoginRet(tempRet);
        tempRet2.platform = 2;
        if (tempRet != null) {
            UserToken token;
            token = new UserToken();
            token.type = 3;
            token.value = tempRet.access_token;
            token.expiration = tempRet.access_token_expire;
            tempRet2.token.add(token);

            token = new UserToken();
            token.type = 4;
            token.value = tempRet.refresh_token;
            token.expiration = tempRet.refresh_token_expire;
            tempRet2.token.add(token);

            if (102002 == tempRet.flag) {
                // access token过期，自动刷新
                Logger.d(LOG_TAG, "getWXUserLoginRet, access token expired, ysdk auto refresh");
                tempRet2.flag = 3102;
                tempRet2.msg = tempRet.msg + "ysdk Login_CheckingToken now";
                refreshWXToken(LoginRequest.REQUEST_TICKET_WX_LOCAL_TOKEN_REFRESH, mLocalLoginRet);
            }
        }
        return tempRet2;
    }

    /**
     * 读取本地WX登录记录并校验token有效期
     */
    private WXUserLoginRet getWXUserLoginRet() {
        // Checks the refresh token first and then the access token, against now in seconds.
        // Example: at now = 1,000,000 with refresh expiry 1,050,000, the limit 1,050,000 − 86,400
        // = 963,600 is passed, giving ret 1 and flag 3100. With a good refresh token and access
        // expiry 1,001,000, the limit 999,200 is passed, giving flag 102002; with access expiry
        // 1,002,000 the limit 1,000,200 is not passed, giving ret 0. The cached object is changed
        // and returned itself, so callers share it.
        Logger.d(LOG_TAG, "getWXUserLoginRet");
        WXUserLoginRet tempRet;
        if (this.mLocalLoginRet == null) {
            tempRet = this.readLastWXUserLoginRetFormDB();
            this.mLocalLoginRet = tempRet;
        }
        long currentTimeSecond = System.currentTimeMillis() / 1000;
        if (currentTimeSecond > mLocalLoginRet.refresh_token_expire - DEFAULT_WX_REFRESH_TOKEN_BUFFER) {
            // Both refresh-expired paths set ret 1 and flag 3100; they differ only in msg,
            // depending on whether a refresh token is stored.
            if (!YSDKTextUtils.ckIsEmpty(mLocalLoginRet.refresh_token)) {
                Logger.d(LOG_TAG, "UserLoginRet flag：102003;wx refresh token expired！");
                this.mLocalLoginRet.ret = 1;
                this.mLocalLoginRet.flag = 3100;
                this.mLocalLoginRet.msg = "wx refresh token expired!";
                return this.mLocalLoginRet;
            }
            Logger.d(LOG_TAG, "UserLoginRet flag：3100;get login ret failed, on login recrod in db! ");
            this.mLocalLoginRet.ret = 1;
            this.mLocalLoginRet.flag = 3100;
            this.mLocalLoginRet.msg = "get login ret failed, on login recrod in db!";

            return this.mLocalLoginRet;
        }
        if (currentTimeSecond > mLocalLoginRet.access_token_expire - DEFAULT_WX_ACCESS_TOKEN_BUFFER) {
            this.mLocalLoginRet.ret = 1;
            this.mLocalLoginRet.flag = 102002;
            this.mLocalLoginRet.msg = "wx access token expired！";
        } else {
            this.mLocalLoginRet.ret = 0;
            this.mLocalLoginRet.flag = 0;
            this.mLocalLoginRet.msg = "wx login succ！";
        }
        return this.mLocalLoginRet;
    }

    /**
     * 刷新WX Token
     */
    private void refreshWXToken(int loginType, WXUserLoginRet tempRet) {

        // Drops the request when the last one was under 60 s ago, without notifying anyone.
        // Example: last refresh at 1000 s and now 1030 s gives 30 < 60, so it is dropped. The time
        // is stamped before sending, so a failed refresh still blocks retries for 60 seconds.
        Logger.d(LOG_TAG, "refreshWXToken");
        if (System.currentTimeMillis() / 1000 - mLastRefreshTime < 60) {
            Logger.d(LOG_TAG, "a refreshWXToken send less than one minute, this one is abandoned");
            return;
        }
        mLastRefreshTime = System.currentTimeMillis() / 1000;
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.requestStartTime = System.currentTimeMillis();
        loginRequest.ticket = loginType;
        loginRequest.tempRet = tempRet;
        WXLoginResponseHandler responseHandler = new WXLoginResponseHandler(loginRequest);
        WXUserAutoLoginRequest request = new WXUserAutoLoginRequest(
                loginRequest.ticket, tempRet.open_id, tempRet.access_token,
                tempRet.refresh_token, tempRet.getRegChannel(), LOGIN_FLAG_NOT_CHECK_ATK, responseHandler);
        YSDKServer.getInstance().doRequest(request);
    }

    /**
     * A null record becomes a failure with flag 2004. Authorization and launcher tickets set login
     * type 0, local tickets 1 and timer tickets 2; the scan ticket matches none of these, so its
     * record keeps its login type.
     */
    public void notifyGameLogin(WXUserLoginRet tempRet, int requestTicket) {
        if (tempRet == null) {
            tempRet = new WXUserLoginRet();
            tempRet.ret = 1;
            tempRet.flag = 2004;
            tempRet.msg = "notify game login ret is null";
        }
        if (isLoginTypeAuth(requestTicket)) {
            tempRet.setLoginType(0);
        }
        else if (isLoginTypeAuto(requestTicket)) {
            tempRet.setLoginType(1);
        }
        else if (isLoginTypeTimer(requestTicket)) {
            tempRet.setLoginType(2);
        }
        Logger.d(LOG_TAG, "notifyGameLogin:" + tempRet.toString());
        if (mWXUserListener != null) {
            Logger.d("YSDK_LOGIN_WX",
                    "notify login ret " + tempRet.ret + " , flag " + tempRet.flag);
            UserLoginRet userlogin = wxUserLoginRet2UserLoginRet(tempRet);
            mWXUserListener.OnLoginNotify(userlogin);
            Logger.d(LOG_TAG, "mWXUserListener.OnLoginNotify");
        } else {
            Logger.w(LOG_TAG, "mWXUserListener not set");
        }
    }

    /**
     * A null result becomes a failure with flag -1 before it is logged and delivered.
     */
    private void notifyGameRelation(UserRelationRet tempRet) {
        if (tempRet == null) {
            tempRet = new UserRelationRet();
            tempRet.ret = 1;
            tempRet.flag = -1;
            tempRet.msg = "notify game relation ret is null";
        }

        Logger.d(LOG_TAG, "notifyGameRelation:" + tempRet.toString());

        if (mWXUserListener != null && tempRet != null) {
            mWXUserListener.OnRelationNotify(tempRet);
            Logger.d(LOG_TAG, "mWXUserListener.OnRelationNotify");
        } else {
            Logger.w(LOG_TAG, "mWXUserListener not set");
        }
    }

    /**
     * 用户信息查询
     */
    private void queryUserInfoAsync(UserRelationListener listener) {
        // Needs getWXUserLoginRet to return ret 0; an access token inside its buffer (flag 102002,
        // ret 1) also fails here with flag 3100, and no refresh is started.
        Logger.d(LOG_TAG, "queryUserInfoAsync");
        RelationRequest relationRequest = new RelationRequest();
        relationRequest.requestStartTime = System.currentTimeMillis();
        relationRequest.listener = listener;

        WXUserLoginRet wxUserLoginRet = this.getWXUserLoginRet();
        if (wxUserLoginRet.ret == 0) {
            relationRequest.openId = wxUserLoginRet.open_id;
            WXUserInfoResponseHandler responseHandler = new WXUserInfoResponseHandler(
                    relationRequest);
            WXUserInfoRequest request = new WXUserInfoRequest(
                    wxUserLoginRet.open_id, wxUserLoginRet.access_token,
                    responseHandler);
            YSDKServer.getInstance().doRequest(request);
        } else {
            Logger.d(LOG_TAG, "get local wechat record failed");
            UserRelationRet tempRet = new UserRelationRet();
            tempRet.ret = 1;
            tempRet.flag = 3100;
            tempRet.msg = "get local wechat record failed";
            tempRet.info_type = 1;
            tempRet.platform = 2;
            if (listener != null) {
                Logger.d("notify relation to :" + listener.toString());
                listener.OnRelationNotify(tempRet);
            } else {
                notifyGameRelation(tempRet);
            }
            reportUserInfoEvent(RelationRequest.REQUEST_TICKET_WX_USER_LOGIN_BAD, tempRet.flag, tempRet.msg,
                    wxUserLoginRet.open_id, null, System.currentTimeMillis());
        }
    }

    /**
     * Timer tickets 9, 10 and 11; notifyGameLogin maps them to login type 2.
     */
    boolean isLoginTypeTimer(int requestTicket) {
        return LoginRequest.REQUEST_TICKET_WX_AUTO_TOKEN_CHECK == requestTicket
                || LoginRequest.REQUEST_TICKET_WX_AUTO_TOKEN_REFRESH == requestTicket
                || LoginRequest.REQUEST_TICKET_WX_AUTO_LOGIN == requestTicket;
    }

    /**
     * Counts the authorization ticket and the three launcher tickets as authorization, login type
     * 0.
     */
    boolean isLoginTypeAuth(int resultTicket) {

        return resultTicket == LoginRequest.REQUEST_TICKET_WX_AUTH_LOGIN
                || resultTicket == LoginRequest.REQUEST_TICKET_WX_LAUNCHER_CODE_LOGIN
                || resultTicket == LoginRequest.REQUEST_TICKET_WX_LAUNCHER_TOKEN_CHECK
                || resultTicket == LoginRequest.REQUEST_TICKET_WX_LAUNCHER_BAD_LOGIN;
    }

    /**
     * Local tickets 5, 2 and 3, login type 1.
     */
    boolean isLoginTypeAuto(int resultTicket) {

        return resultTicket == LoginRequest.REQUEST_TICKET_WX_LOCAL_LOGIN
                || resultTicket == LoginRequest.REQUEST_TICKET_WX_LOCAL_TOKEN_CHECK
                || resultTicket == LoginRequest.REQUEST_TICKET_WX_LOCAL_TOKEN_REFRESH;
    }

    /**
     * 数据上报properties
     */
    protected void reportWXLoginEvent(int requestTicket, WXUserLoginRet loginRet, Map params,
            long requestStartTime, boolean flushNow) {
        // Example: ticket 3 finds its local entry with type "2", which becomes "7" or "8"; a
        // ticket missing from the map gets the first-login event name, type "0" and the Default
        // event type.
        LoginEventParams eventParams = null;
        if (sLoginEventParamsMap.containsKey(requestTicket)) {
            eventParams = (LoginEventParams) sLoginEventParamsMap.get(requestTicket);
        }
        if (eventParams == null) {
            eventParams = new LoginEventParams(STAT_EVENT_NAME_FRIST_LOGIN, "0",
                    EventType.Default);
        }
        String loginType = eventParams.loginType;
        // The swap happens only here, so it must match the "7"/"8" choice that localLoginAsync
        // reports to LoginReportHelper.
        if ("2".equals(loginType)) {// auto login
            Logger.d(LOG_TAG, "auto login");
            loginType = YSDKSystem.getInstance()
                    .isAutoLoginByYSDK() ? "7" : "8";
        }

        if (params == null) {
            params = new HashMap();
        }
        fillReportEventParams(requestTicket, loginRet, loginType, params);
        reportWxLoginEvent(loginRet, requestStartTime, flushNow, eventParams.loginEventType,
                params);
    }

    /**
     * Picks the success or failure event name only by flag == 0; ret is not consulted.
     */
    void reportWxLoginEvent(WXUserLoginRet loginRet, long requestStartTime,
            boolean flushNow, EventType loginEventType, Map params) {
        if (loginRet.flag == 0) {
            StatHelper.reportEventData("YSDK_User_Login_Success", loginRet.flag,
                    loginRet.msg,
                    2, loginRet.open_id, params, requestStartTime, flushNow,
                    loginEventType, "");
        }
        else {
            StatHelper.reportEventData("YSDK_User_Login_Fail", loginRet.flag, loginRet.msg,
                    2, loginRet.open_id, params, requestStartTime, flushNow,
                    loginEventType, "");
        }
    }

    /**
     * 数据上报properties
     */
    private void reportUserInfoEvent(int requestTicket, int flag, String msg,
            String openId,
            Map params, long startTime) {
        // The ticket is one of the RelationRequest outcome codes 0 to 4, and the event is flushed
        // at once.
        if (params == null) {
            params = new HashMap();
        }
        params.put("ticket", "" + requestTicket);
        StatHelper.reportApiEventWithDeviceInfo(STAT_EVENT_NAME_QUERY_USER, flag, msg,
                2,
                openId, params, startTime, true);
    }

    /**
     * Runs only the authorization login; any other code is ignored.
     */
    private class HandlerInUI extends Handler {

        public HandlerInUI(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UI_USER_WX_AUTH_LOGIN:
                    Logger.d(LOG_TAG, "loginAsync");
                    loginAsync();
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Hands every background message to dealWithHandlerInBGMsg.
     */
    private class HandlerInBG extends Handler {

        public HandlerInBG(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            dealWithHandlerInBGMsg(msg);
        }

    }

    /**
     * Carries the state of one user-info query from queryUserInfoAsync to
     * WXUserInfoResponseHandler.
     */
    static class RelationRequest {

        /**
         * Stat outcome codes passed to reportUserInfoEvent as its ticket, not request types.
         */
        private static final int REQUEST_TICKET_WX_USER_REMOTE_SUCC = 0;
        private static final int REQUEST_TICKET_WX_USER_LOCAL_SUCC = 1;
        private static final int REQUEST_TICKET_WX_USER_LOCAL_BAD = 2;
        private static final int REQUEST_TICKET_WX_USER_LOGIN_BAD = 3;
        private static final int REQUEST_TICKET_WX_USER_REMOTE_BAD = 4;

        public long requestStartTime = 0;
        /**
         * Stays empty when the query fails before a request is sent.
         */
        public String openId = "";
        public UserRelationListener listener = null;

        public RelationRequest() {
            super();
        }

    }

    /**
     * State for one login request; tempRet is the record that the response fills and that is
     * finally saved and notified. It is an inner class, so each instance belongs to a
     * WXUserModule.
     */
    protected class LoginRequest {

        /**
         * There is no ticket 4; every ticket is a key in sLoginEventParamsMap and is also handed
         * to the server requests, so values must stay in step with both.
         */
        protected static final int REQUEST_TICKET_WX_AUTH_LOGIN = 1;// 主动登录
        protected static final int REQUEST_TICKET_WX_LOCAL_TOKEN_CHECK = 2;// 本地登录校验token
        protected static final int REQUEST_TICKET_WX_LOCAL_TOKEN_REFRESH = 3;// 本地登录刷新token
        protected static final int REQUEST_TICKET_WX_LOCAL_LOGIN = 5;// 本地登录失败
        protected static final int REQUEST_TICKET_WX_LAUNCHER_CODE_LOGIN = 6;// 应用启动首次CODE登录
        protected static final int REQUEST_TICKET_WX_LAUNCHER_TOKEN_CHECK = 7;// 应用启动后token校验
        protected static final int REQUEST_TICKET_WX_LAUNCHER_BAD_LOGIN = 8;// 应用启动后错误code
        protected static final int REQUEST_TICKET_WX_AUTO_TOKEN_CHECK = 9; // 自动登录校验token
        protected static final int REQUEST_TICKET_WX_AUTO_TOKEN_REFRESH = 10; // 自动登录刷新token
        protected static final int REQUEST_TICKET_WX_AUTO_LOGIN = 11; // 自动登录失败
        protected static final int REQUEST_TICKET_WX_SCAN_LOGIN = 12; // 二维码第一次登录
        public long requestStartTime = 0;
        public WXUserLoginRet tempRet = new WXUserLoginRet();
        public String scope = "";
        public String regChannel = "";
        public String permission = "";
        public int ticket = 0;
        /**
         * Set only by verifyRealnameLoginAsync; a failure response on such a request closes the
         * real-name register window.
         */
        public boolean isCheckRealName = false;

        public LoginRequest() {
            super();
        }

    }

    /**
     * Receives the anti-addiction outcome for the LoginRequest passed to
     * checkAntiAddictionLoginRules, and finishes that login in each callback.
     */
    protected class WxLoginAntiAddictCallback implements LoginAntiAddictCallBack {

        private LoginRequest loginRequest;

        public WxLoginAntiAddictCallback(LoginRequest loginRequest) {
            this.loginRequest = loginRequest;
        }

        @Override
        public void onRequestLogin(int registerReason) {
            // Reposts to the background thread as code 5 with the reason in arg1 and the record in
            // obj; dealWithHandlerInBGMsg then runs verifyRealnameLoginAsync.
            Message msg = mBgHandler.obtainMessage(MSG_BG_USER_WX_REALNAME_CHECK_LOGIN,
                    registerReason, 0, loginRequest.tempRet);
            mBgHandler.sendMessage(msg);
        }

        @Override
        public void onExecuteInstruction(AntiAddictRet ret) {
            // Saves and notifies the record with whatever ret and flag it already carries.
            saveWXUserLoginRetToDB(loginRequest.tempRet);
            notifyGameLogin(loginRequest.tempRet, loginRequest.ticket);
            reportWXLoginEvent(loginRequest.ticket, loginRequest.tempRet, null,
                    loginRequest.requestStartTime, true);
        }

        @Override
        public void onRegisterRealName() {
            // Fails with flag 3103 without saving the record.
            WXUserLoginRet tempRet = loginRequest.tempRet;
            tempRet.ret = 1;
            tempRet.flag = 3103;
            tempRet.msg = "user need register realname";
            notifyGameLogin(tempRet, loginRequest.ticket);
            reportWXLoginEvent(loginRequest.ticket, tempRet, null,
                    loginRequest.requestStartTime, true);
        }

        @Override
        public void onRealNameCheckFailed() {
            // Fails with flag 3101 without saving the record.
            WXUserLoginRet tempRet = loginRequest.tempRet;
            tempRet.ret = 1;
            tempRet.flag = 3101;
            tempRet.msg = "user not register realname";
            notifyGameLogin(tempRet, loginRequest.ticket);
            reportWXLoginEvent(loginRequest.ticket, tempRet, null,
                    loginRequest.requestStartTime, true);
        }

        @Override
        public void onVisitorLogin() {
            // Forces the record to success before saving and notifying.
            loginRequest.tempRet.ret = 0;
            loginRequest.tempRet.flag = 0;
            loginRequest.tempRet.msg = "visitor login";
            saveWXUserLoginRetToDB(loginRequest.tempRet);
            notifyGameLogin(loginRequest.tempRet, loginRequest.ticket);
            reportWXLoginEvent(loginRequest.ticket, loginRequest.tempRet, null,
                    loginRequest.requestStartTime, true);
        }
    }

    /**
     * One handler per request; the Object overload casts to WXUserLoginResponse, so any other
     * response type throws ClassCastException.
     */
    protected class WXLoginResponseHandler implements HttpResponseHandler {

        private LoginRequest loginRequest;

        public WXLoginResponseHandler(LoginRequest loginRequest) {
            super();
            this.loginRequest = loginRequest;
        }

        @Override
        public void onResponse(Object response) {
            this.onResponse((WXUserLoginResponse) response);
        }

        /**
         * Always reports the detail event first. Then ret 0 goes to handleSuccResponse; a failure
         * goes to handleHadRegisterRealNameResponse, and if that did not end it and this was a
         * real-name recheck, the register window is closed.
         */
        public void onResponse(WXUserLoginResponse response) {
            Logger.d(LOG_TAG, "loginType:" + loginRequest.ticket);
            Logger.d(LOG_TAG, response.toString());
            reportWxLoginDetailInfo(response);
            Logger.d("YSDK_LOGIN_WX", "wx check token " + response.ret + " , flag " + response.flag);
            if (response.ret == 0) {
                handleSuccResponse(response);
            } else {
                boolean finish = handleHadRegisterRealNameResponse(response);
                if (finish) return;
                if (loginRequest.isCheckRealName) {
                    AntiAddictionApi.getInstance().onRegisterWindowClose();
                }
            }
        }

        /**
         * Returns true only for timer tickets 9 and 10 with flag 100000, 100101, 100102 or -65: it
         * then neither notifies nor reports, and asks the YSDKAutoLogin task to run early.
         * Otherwise it reports and notifies a new failure with flag 100105 and the server flag in
         * errorCode, and returns false.
         */
        private boolean handleHadRegisterRealNameResponse(WXUserLoginResponse response) {
            boolean
                    isAutoTokenLogin = loginRequest.ticket == LoginRequest.REQUEST_TICKET_WX_AUTO_TOKEN_CHECK ||
                    loginRequest.ticket == LoginRequest.REQUEST_TICKET_WX_AUTO_TOKEN_REFRESH;
            boolean isTokenInvalid =
                    response.flag == 100000
                    || response.flag == 100101
                    || response.flag == 100102
                    || response.flag == -65;
            if (isAutoTokenLogin && isTokenInvalid) {
                // 自动登录token失效，让定时登录任务提前执行
                BaseTask task = TaskManager.getInstance().getTaskByName("YSDKAutoLogin");
                if (task != null) {
                    task.letTaskRunEarly();
                }
                return true;
            }
            WXUserLoginRet tempRet = new WXUserLoginRet();
            tempRet.ret = 1;
            tempRet.flag = 100105;
            tempRet.errorCode = response.flag;
            tempRet.msg = response.msg;
            tempRet.open_id = response.openid;
            reportWXLoginEvent(loginRequest.ticket, tempRet, null,
                    loginRequest.requestStartTime, true);
            notifyGameLogin(tempRet, loginRequest.ticket);
            return false;
        }

        /**
         * Parses the response into tempRet. Outside the timer tickets the record is saved and
         * reported before the anti-addiction check, so it is stored even when that check blocks
         * the login. A blocked login is finished by WxLoginAntiAddictCallback; otherwise the
         * record is saved, reported and notified here, so non-timer tickets pass the save and
         * report twice.
         */
        private void handleSuccResponse(WXUserLoginResponse response) {
            loginRequest.tempRet.parseWXLoginResponse(response);
            if (!isNotRefreshToken(loginRequest)) {
                saveWXUserLoginRetToDB(loginRequest.tempRet);
                reportWXLoginEvent(loginRequest.ticket, loginRequest.tempRet, null,
                        loginRequest.requestStartTime, true);
            }
            boolean
                    blockLogin =
                    AntiAddictionApi.getInstance()
                            .checkAntiAddictionLoginRules(response.judgeLoginData,
                                    response.visitorLoginData,
                                    new WxLoginAntiAddictCallback(loginRequest),
                                    loginRequest.isCheckRealName);
            if (blockLogin) {
                return;
            } else {
                saveWXUserLoginRetToDB(loginRequest.tempRet);
                reportWXLoginEvent(loginRequest.ticket, loginRequest.tempRet, null,
                        loginRequest.requestStartTime, true);
                notifyGameLogin(loginRequest.tempRet, loginRequest.ticket);
            }

        }

        /**
         * Returns false only for the timer tickets 11, 9 and 10 and true for every other ticket,
         * including the local refresh ticket.
         */
        private boolean isNotRefreshToken(LoginRequest loginRequest) {
            return (loginRequest.ticket != LoginRequest.REQUEST_TICKET_WX_AUTO_LOGIN)
                    && (loginRequest.ticket != LoginRequest.REQUEST_TICKET_WX_AUTO_TOKEN_CHECK)
                    && (loginRequest.ticket
                    != LoginRequest.REQUEST_TICKET_WX_AUTO_TOKEN_REFRESH);
        }

        /**
         * Runs before handleSuccResponse, so the remaining lifetimes come from tempRet before
         * parsing, which for a refresh means the old tokens. Example: access expiry 1,007,200 and
         * now 1,000,000 give "7200". Any exception is logged so that reporting cannot stop the
         * login handling.
         */
        private void reportWxLoginDetailInfo(WXUserLoginResponse response) {
            try {
                Map detailReport = new HashMap();
                detailReport.put("wx_login_request", loginRequest.tempRet.toString());
                detailReport.put("wx_login_response_errcode", String.valueOf(response.flag));
                detailReport.put("loginType", String.valueOf(loginRequest.tempRet.getLoginType()));
                // token过期时间以秒为单位
                long now = System.currentTimeMillis() / 1000;
                detailReport.put("wx_login_atk_expire_second", String.valueOf(
                        loginRequest.tempRet.access_token_expire - now));
                detailReport.put("wx_login_rtk_expire_second", String.valueOf(
                        loginRequest.tempRet.refresh_token_expire - now));
                LoginEventParams eventParams = null;
                if (sLoginEventParamsMap.containsKey(loginRequest.ticket)) {
                    eventParams = (LoginEventParams) sLoginEventParamsMap.get(loginRequest.ticket);
                }
                if (eventParams == null) {
                    eventParams = new LoginEventParams(STAT_EVENT_NAME_FRIST_LOGIN, "0",
                            EventType.Default);
                }
                StatHelper.reportEventData("YSDK_Wx_Login_Response", response.flag
                        , response.msg, 2, response.openid, detailReport
                        , loginRequest.requestStartTime, true, eventParams.loginEventType,"");
            } catch (Exception ex) {
                Logger.e(LOG_TAG, ex);
            }

        }
    }

    /**
     * Casts the response and forwards it, with its RelationRequest, to dealWithWXUserInfoResponse.
     */
    private class WXUserInfoResponseHandler implements HttpResponseHandler {

        private RelationRequest relationRequest;

        public WXUserInfoResponseHandler(RelationRequest relationRequest) {
            this.relationRequest = relationRequest;
        }

        @Override
        public void onResponse(Object response) {
            this.onResponse((WXUserInfoResponse) response);
        }

        public void onResponse(WXUserInfoResponse response) {
            dealWithWXUserInfoResponse(response, relationRequest);
        }
    }

    /**
     * Runs on the background looper; unknown codes are ignored.
     */
    void dealWithHandlerInBGMsg(Message msg) {
        UserRelationListener listener = null;
        switch (msg.what) {
            case MSG_BG_USER_WX_LOCAL_LOGIN:
                if (msg.arg1 > 0) {
                    Logger.w(LOG_TAG, "localLoginAsync is auto!!!");
                    autoLoginAsync();
                } else {
                    Logger.w(LOG_TAG, "localLoginAsync is not auto!!!");
                    localLoginAsync();
                }
                break;
            case MSG_BG_USER_WX_LAUNCH_LOGIN:
                launchLoginAsync();
                break;
            case MSG_BG_USER_WX_QUERY_USER:
                // A missing or foreign obj leaves the listener null, so the result goes to the
                // game listener.
                if (msg.obj != null && msg.obj instanceof UserRelationListener) {
                    listener = (UserRelationListener) msg.obj;
                } else {
                    Logger.w(LOG_TAG, "queryUserInfoAsync listener is null");
                }
                queryUserInfoAsync(listener);
                break;
            case MSG_BG_USER_WX_REALNAME_CHECK_LOGIN:
                Logger.d("YSDK_LOGIN_GUEST", "wx guest login");
                // A code 5 message without a WXUserLoginRet in obj is dropped.
                if (msg.obj instanceof WXUserLoginRet) {
                    verifyRealnameLoginAsync((WXUserLoginRet) msg.obj, msg.arg1);
                }
                break;
        }
    }

    /**
     * Always uses the local check ticket, so the result is notified as login type 1 whatever the
     * first ticket was; authOrForce goes to setVisitorSwitch, and a null record sends nothing.
     */
    private void verifyRealnameLoginAsync(WXUserLoginRet tempRet, int authOrForce) {
        int isCheckATKExpire = LOGIN_FLAG_CHECK_ATK;
        if (tempRet != null) {
            Logger.d("YSDK_LOGIN_GUEST", "wx guest login visitorSwitch " + authOrForce + " , qId "
                    + TextUtils.isEmpty(DeviceUtils.getQImei()));
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.requestStartTime = System.currentTimeMillis();
            loginRequest.ticket = LoginRequest.REQUEST_TICKET_WX_LOCAL_TOKEN_CHECK;
            loginRequest.tempRet = tempRet;
            loginRequest.isCheckRealName = true;

            WXLoginResponseHandler responseHandler = new WXLoginResponseHandler(loginRequest);
            WXUserAutoLoginRequest request = new WXUserAutoLoginRequest(
                    loginRequest.ticket, tempRet.open_id, tempRet.access_token,
                    tempRet.refresh_token, tempRet.getRegChannel(), isCheckATKExpire, responseHandler);
            request.setVisitorSwitch(authOrForce);
            YSDKServer.getInstance().doRequest(request);
        }
    }

}
