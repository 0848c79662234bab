/*
 * Runs QQ sign-in for the SDK. It gets QQ tokens in four ways: interactive authorization, the
 * stored record, a cloud-supplied record or a wakeup intent. It checks them with the YSDK server
 * and passes the result to the game's UserListener. Public entry points only post messages:
 * interactive authorization runs on the handler built over looper 0 and every other flow on the
 * handler over looper 1. Each flow builds a LoginRequest whose ticket picks the login type and the
 * stat label, and a QQUserCheckResponesHandler turns the server reply into a saved record, an
 * anti-addiction check and a notification. It also queries the user's profile, falling back to a
 * local cache on some server errors.
 */
package com.tencent.ysdk.shell.module.user.impl.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.framework.verification.UserTips;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.LoginReportHelper;
import com.tencent.ysdk.shell.module.user.impl.UserInnerInterface;
import com.tencent.ysdk.shell.module.user.impl.UserInnerPersonInfo;
import com.tencent.ysdk.shell.module.user.impl.qq.db.QQUserTableModel;
import com.tencent.ysdk.shell.module.user.impl.qq.request.QQQueryUserInfoResponse;
import com.tencent.ysdk.shell.module.user.impl.qq.request.QQQureyUserInfoRequest;
import com.tencent.ysdk.shell.module.user.impl.qq.request.QQUserCheckRequest;
import com.tencent.ysdk.shell.module.user.impl.qq.request.QQUserCheckResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the inner user interface for the QQ platform; every result it builds is stamped with
 * platform 1.
 */
public class QQUserModule extends Module implements UserInnerInterface{
    /**
     * Stays null when no QQ app id is configured; authLoginAsync then fails with flag 1005, and
     * the calls that pass login info to the SDK do nothing.
     */
    private Tencent mTencent = null;
    private Context mContext = null;
    private Handler mUiHandler = null;
    private Handler mBgHandler = null;
    private UserListener mUserListener = null;
    /**
     * Cache of the stored login record; getQQUserLoginRet fills it from the database on first use
     * and re-derives its ret and flag from the expiry times on every read.
     */
    private QQUserLoginRet mLocalLoginRet = null;
    /**
     * Tokens taken from the last wakeup intent by handleQQIntent, consumed by launchLoginAsync and
     * cleared on logout.
     */
    private QQUserLoginRet mLaunchLoginRet = null;
    /**
     * One shared callback; each authorization attempt swaps in a fresh LoginRequest through
     * setLoginRequest before the QQ SDK can call back.
     */
    private QQLoginCallback mLoginCallback = new QQLoginCallback();

    /**
     * Message codes: 1 goes to HandlerInUI, and the others are dispatched by dealWithBGMessage on
     * the background handler.
     */
    protected static final int MSG_QQ_AUTH_LOGIN = 1;
    protected static final int MSG_QQ_QUERY_USER = 4;
    protected static final int MSG_QQ_LOCAL_LOGIN = 2;
    protected static final int MSG_QQ_LAUNCH_LOGIN = 3;
    protected static final int MSG_QQ_REALNAME_LOGIN = 5;
    /**
     * Safety margins in seconds: a stored access token counts as expired one day (86400 s) before
     * its real expiry, and a pay token 12 hours (43200 s) before.
     */
    private static final int DEFAULT_QQ_ACCESSTOKEN_BUFFER = 1 * 60 * 60 * 24;
    private static final int DEFAULT_QQ_PAYTOKEN_BUFFER = 1 * 60 * 60 * 12;
    /**
     * Default lifetimes in seconds for tokens that arrive without an expiry: 7776000 s (90 days)
     * for access tokens and 518400 s (6 days) for pay tokens.
     */
    private static final int DEFAULT_QQ_ACCESSTOKEN_EXPIRATION = 60 * 60 * 24 * 90;
    private static final int DEFAULT_QQ_PATYOKEN_EXPIRATION = 60 * 60 * 6 * 24;

    private static final String EVENT_QQ_FIRST_LOGIN = "YSDK_User_Login_FirstLogin_QQ";
    private static final String EVENT_QQ_LOCAL_LOGIN = "YSDK_User_Login_LocalLogin_QQ";
    private static final String EVENT_QQ_Timer_LOGIN = "YSDK_User_Login_TimerLogin_QQ";
    private static final String EVENT_QQ_LAUNCHER_LOGIN = "YSDK_User_Login_LauncherLogin_QQ";
    public static final String LOG_TAG = "YSDK_USER_QQ";
    private static final String STAT_EVENT_NAME_QUERY_USER = "YSDK_User_UserInfo_QQ";
    private static final String STAT_LOGIN_PLATFORM_QQ = "qq";
    public QQUserModule() {
        name = "user_qq";
        Logger.d("YSDK_DOCTOR", "new QQUserModule");
    }

    @Override
    public void init() {
        Logger.d(LOG_TAG, "QQUserModule init start");
        // The application context is kept for Tencent.createInstance and for logout.
        mContext = YSDKSystem.getInstance().getApplicationContext();
        String appId = YSDKSystem.getInstance().getQQAppId();
        // Without an app id no Tencent instance is created, and the module still builds its
        // handlers so that later calls report failures instead of hanging.
        if (!YSDKTextUtils.ckIsEmpty(appId)) {
            UserTips.showQQInitTips();
            mTencent = Tencent.createInstance(appId, mContext);

        } else {

            Logger.e("appid or appkey may be null");
        }
        Logger.d(LOG_TAG, "OpenSDK: 3.5.2.lite");
        Logger.d(LOG_TAG, "QQClient: " + YSDKSystem.getInstance().getPlatformAppVersion(ePlatform.QQ));
        // Interactive login needs an Activity and runs on the handler over looper 0, while
        // network-bound flows go to the handler over looper 1.
        Looper uiLooper = YSDKSystem.getInstance().getLooper(0);
        mUiHandler = new HandlerInUI(uiLooper);
        Looper bgLooper = YSDKSystem.getInstance().getLooper(1);
        mBgHandler = new HandlerInBG(bgLooper);
        // Primes the cache from the database and, when a record exists, pushes its open id and
        // access token into the QQ SDK so SDK calls can use the previous session.
        mLocalLoginRet = getQQUserLoginRet();
        if (null != mLocalLoginRet) {
            setLoginInfoToOpenSDK(mLocalLoginRet.open_id, mLocalLoginRet.access_token, mLocalLoginRet.access_token_expire);
        }
        Logger.d(LOG_TAG, "QQUserModule init end");
    }

    @Override
    public void setUserListener(UserListener listener) {
        Logger.d("YSDK_DOCTOR", "QQ OK-setUserListener");
        mUserListener = listener;
    }

    @Override
    protected void selfCheck() {
        QQUserModuleSelfCheck.checkSDKConfig();
    }

    /**
     * Only posts MSG_QQ_AUTH_LOGIN; the result arrives later through the UserListener, not as a
     * return value.
     */
    @Override
    public void login() {
        Logger.d("YSDK_DOCTOR", "QQ OK-login");
        Message msg = new Message();
        msg.what = MSG_QQ_AUTH_LOGIN;
        mUiHandler.sendMessage(msg);
    }

    /**
     * Starts interactive QQ authorization; the outcome comes back through mLoginCallback, either
     * directly or via onActivityResult.
     */
    private void authLoginAsync() {
        UserTips.showQQLoginTips();
        Activity actiy = YSDKSystem.getInstance().getActivity();
        int err = 0;
        // With no SDK instance or no foreground Activity it fails at once with flag 1005,
        // reporting the request with err -1.
        if ((mTencent == null) || (actiy == null)) {
            QQUserLoginRet tempRet = new QQUserLoginRet();
            tempRet.platform = 1;
            tempRet.ret = 1;
            tempRet.flag = 1005;
            tempRet.msg = "qq sdk init failed";
            notifyGameLogin(tempRet, LoginRequest.REQUEST_TICKET_QQ_USER_LOGIN);
            reportQQLoginEvent(LoginRequest.REQUEST_TICKET_QQ_USER_LOGIN, tempRet, null, System.currentTimeMillis());
            err = -1;
        } else {
            // Clears the open id and access token held by the SDK so authorization starts without
            // the previous session; with expiry 0 the span passed is minus the current time in
            // seconds.
            setLoginInfoToOpenSDK("", "", 0);

            Logger.w(LOG_TAG, actiy.toString());
            // Ticket 0 marks an interactive login, which notifyGameLogin maps to login type 0 and
            // reportQQLoginEvent to login type "1" with a Click action.
            LoginRequest request = new LoginRequest();
            request.requestStartTime = System.currentTimeMillis();
            request.ticket = LoginRequest.REQUEST_TICKET_QQ_USER_LOGIN;
            mLoginCallback.setLoginRequest(request);
            mTencent.login(actiy, "all", mLoginCallback);
        }
        // Login type "1" is reported here whether the attempt started or failed; err is 0 or -1.
        LoginReportHelper.reportUserLoginRequest(err, "1", ePlatform.QQ);
    }

    @Override
    public void loginWithLocalRecord(boolean isAutoLogin) {
        Logger.d("YSDK_DOCTOR", "QQ OK-loginWithLocalRecord");
        Message msg = new Message();
        msg.what = MSG_QQ_LOCAL_LOGIN;
        msg.obj = isAutoLogin;
        mBgHandler.sendMessage(msg);
    }

    /**
     * Re-validates the stored record with the server under ticket 1 (check token); a response with
     * ret 0 leads to anti-addiction checks and a game notification.
     */
    private void localLoginAsync() {
        Logger.d("localLoginAsync");
        int err = 0;
        QQUserLoginRet localRecord = getQQUserLoginRet();
        // A record whose access or pay token is inside its safety margin has ret 1 from
        // getQQUserLoginRet and is rejected here with flag 3100 without contacting the server.
        if ((localRecord != null) && (localRecord.ret == 0)) {
            LoginRequest request = new LoginRequest();
            request.tempRet = localRecord;
            request.requestStartTime = System.currentTimeMillis();
            request.ticket = LoginRequest.REQUEST_TICKET_QQ_USER_CHECK_TOKEN;
            QQUserCheckResponesHandler handler = new QQUserCheckResponesHandler(request);
            QQUserCheckRequest qqRequest = new QQUserCheckRequest(request.ticket, localRecord, handler);
            YSDKServer.getInstance().doRequest(qqRequest);
        } else {
            QQUserLoginRet tempRet = new QQUserLoginRet();
            tempRet.platform = 1;
            tempRet.ret = 1;
            tempRet.flag = 3100;
            tempRet.msg = "qq local token invalid";
            notifyGameLogin(tempRet, LoginRequest.REQUEST_TICKET_QQ_USER_CHECK_TOKEN);
            reportQQLoginEvent(LoginRequest.REQUEST_TICKET_QQ_USER_CHECK_TOKEN, tempRet, null, System.currentTimeMillis());
            err = -1;
        }
        // The request stat uses "7" when YSDK itself triggers automatic login and "8" otherwise,
        // matching reportQQLoginEvent for ticket 1.
        String localLoginType = "8";
        if (YSDKSystem.getInstance().isAutoLoginByYSDK()) {
            localLoginType = "7";
        }
        LoginReportHelper.reportUserLoginRequest(err, localLoginType, ePlatform.QQ);
    }

    /**
     * Same as localLoginAsync but under ticket 2; a successful check saves the record silently,
     * and the listed server errors are not reported to the game.
     */
    private void autoLoginAsync() {
        Logger.d("autoLoginAsync");
        int err = 0;
        QQUserLoginRet localRecord = getQQUserLoginRet();
        if (localRecord != null && localRecord.ret == 0) {
            LoginRequest request = new LoginRequest();
            request.tempRet = localRecord;
            request.requestStartTime = System.currentTimeMillis();
            request.ticket = LoginRequest.REQUEST_TICKET_QQ_AUTO_LOGIN;
            QQUserCheckResponesHandler handler = new QQUserCheckResponesHandler(request);
            QQUserCheckRequest qqRequest = new QQUserCheckRequest(request.ticket, localRecord, handler);
            YSDKServer.getInstance().doRequest(qqRequest);
        } else {
            QQUserLoginRet tempRet = new QQUserLoginRet();
            tempRet.platform = 1;
            tempRet.ret = 1;
            tempRet.flag = 3100;
            tempRet.msg = "qq local token invalid";
            notifyGameLogin(tempRet, LoginRequest.REQUEST_TICKET_QQ_AUTO_LOGIN);
            reportQQLoginEvent(LoginRequest.REQUEST_TICKET_QQ_AUTO_LOGIN, tempRet, null, System.currentTimeMillis());
            err = -1;
        }
        // The request stat labels this "2", while reportQQLoginEvent labels ticket 2 as "3".
        LoginReportHelper.reportUserLoginRequest(err, "2", ePlatform.QQ);
    }

    @Override
    public void loginWithLaunchRecord() {
        Logger.d("YSDK_DOCTOR", "QQ OK-loginWithLaunchRecord");
        Message msg = new Message();
        msg.what = MSG_QQ_LAUNCH_LOGIN;
        mBgHandler.sendMessage(msg);
    }

    /**
     * Logs in with tokens from the last wakeup intent under ticket 3; only a record with ret 0 and
     * platform 1 is sent for checking.
     */
    private void launchLoginAsync() {
        int err = 0;
        // A valid record on another platform falls through with err 0 and produces no
        // notification.
        if (mLaunchLoginRet != null && mLaunchLoginRet.ret == 0) {
            if (mLaunchLoginRet.platform == 1) {
                loginWithQQLaunchRecord(mLaunchLoginRet);
            }
        } else {
            QQUserLoginRet tempRet = new QQUserLoginRet();
            tempRet.platform = 1;
            tempRet.ret = 1;
            tempRet.flag = 3100;
            tempRet.msg = "qq launch token invalid";
            notifyGameLogin(tempRet, LoginRequest.REQUEST_TICKET_QQ_WAKEUP_LOGIN);
            reportQQLoginEvent(LoginRequest.REQUEST_TICKET_QQ_WAKEUP_LOGIN, tempRet, null, System.currentTimeMillis());
            err = -1;
        }
        LoginReportHelper.reportUserLoginRequest(err, "4", ePlatform.QQ);
    }

    /**
     * Second server check after the anti-addiction module asks for login; isCheckRealName makes
     * the response handler close the register window on failure and passes the flag to the
     * anti-addiction rules. A null record does nothing.
     */
    private void verifyRealnameLoginAsync(QQUserLoginRet localRecord, int switchRet) {
        if (localRecord != null) {
            LoginRequest request = new LoginRequest();
            request.tempRet = localRecord;
            request.requestStartTime = System.currentTimeMillis();
            request.ticket = LoginRequest.REQUEST_TICKET_QQ_USER_LOGIN;
            request.isCheckRealName = true;
            QQUserCheckResponesHandler handler = new QQUserCheckResponesHandler(request);
            QQUserCheckRequest qqRequest = new QQUserCheckRequest(request.ticket, localRecord, handler);
            // switchRet comes from onRequestLogin via msg.arg1.
            qqRequest.setVisitorSwitch(switchRet);
            YSDKServer.getInstance().doRequest(qqRequest);
        }
    }


    /**
     * Converts the cached record, after re-evaluating its expiry, into the generic form with an
     * access token of type 1 and a pay token of type 2.
     */
    @Override
    public UserLoginRet getLoginRecord() {
        Logger.d(LOG_TAG, "QQ OK-getLoginRecord");
        return qqUserLoginRet2UserLoginRet(getQQUserLoginRet());
    }

    /**
     * Returns the wakeup record as is, without the token list that getLoginRecord builds; null if
     * no QQ wakeup has been handled since the last logout.
     */
    @Override
    public UserLoginRet getLaunchRecord() {
        return mLaunchLoginRet;
    }

    @Override
    public void loginWithCloudRecord(UserLoginRet loginRet) {
        Logger.d("YSDK_CG_LOGIN", "loginWithCloudRecord");
        // A record of another type is rejected with ret -1 and flag 3100, sent straight to the
        // listener without a login type.
        if(!(loginRet instanceof QQUserLoginRet)){
            Logger.e("YSDK_CG_LOGIN", "userLoginRet type error");
            QQUserLoginRet qqUserLoginRet = new QQUserLoginRet();
            qqUserLoginRet.ret = -1;
            qqUserLoginRet.flag = 3100;
            mUserListener.OnLoginNotify(qqUserLoginRet);
            return;
        }
        loginWithCloudRecordInner((QQUserLoginRet)loginRet);
    }

    /**
     * Stores the supplied record as the local record, then runs the non-automatic local login, so
     * the cloud tokens are checked under ticket 1.
     */
    private void loginWithCloudRecordInner(QQUserLoginRet qqUserLoginRet){
        Logger.d("YSDK_CG_LOGIN", "loginWithCloudRecordInner");
        saveQQUserLoginRetToDB(qqUserLoginRet);
        loginWithLocalRecord(false);
    }


    @Override
    public void loginWithMemory() {
        Logger.d("YSDK_DOCTOR", "QQ not support this kind of login");
    }

    /**
     * Clears both cached records and the stored database record; the SDK session is ended only if
     * the Tencent instance reports it valid.
     */
    @Override
    public void logout() {
        Logger.d("YSDK_DOCTOR", "QQ OK-logout");
        mLocalLoginRet = null;
        mLaunchLoginRet = null;
        QQUserTableModel.clearUserLoginRet();
        if ((null != mTencent) && mTencent.isSessionValid()) {
            mTencent.logout(mContext);
        }
    }

    /**
     * The listener rides in msg.obj; when it is null, the result goes to the game's UserListener
     * instead.
     */
    @Override
    public void queryUserInfo(UserRelationListener listener) {
        Logger.d(LOG_TAG, "QQ OK-queryUserInfo");
        Message msg = mBgHandler.obtainMessage(MSG_QQ_QUERY_USER);
        msg.obj = listener;
        mBgHandler.sendMessage(msg);
    }

    /**
     * Requests the profile with the cached open id and access token; an expired or missing record
     * yields flag 3100 with info type 1 without any network call.
     */
    private void queryUserInfoAsync(UserRelationListener listener) {
        Logger.d("queryUserInfoAsync");
        QQUserLoginRet token = getQQUserLoginRet();
        if (token != null && token.ret == 0) {
            QQUserLoginRet currentToken = getQQUserLoginRet();
            RelationRequest request = new RelationRequest();
            request.requestStartTime = System.currentTimeMillis();
            request.openId = currentToken.open_id;
            request.listener = listener;
            QQQureyUserInfoResponesHandler handler = new QQQureyUserInfoResponesHandler(request);
            QQQureyUserInfoRequest qqRequest = new QQQureyUserInfoRequest(currentToken.open_id,
                    currentToken.access_token, handler);
            YSDKServer.getInstance().doRequest(qqRequest);
        } else {
            UserRelationRet ret = new UserRelationRet();
            ret.info_type = 1;
            ret.platform = 1;
            ret.ret = 1;
            ret.flag = 3100;
            if (listener != null) {
                Logger.d("notify relation to :" + listener.toString());
                listener.OnRelationNotify(ret);
            } else {
                notifyGameRelation(ret);
            }
            // Stat ticket 3 marks a query refused because of the login state.
            reportUserInfoEvent(RelationRequest.REQUEST_TICKET_QQ_USER_LOGIN_BAD, ret.flag, ret.msg, token.open_id,
                    null, System.currentTimeMillis());
        }
    }

    @Override
    public Object getPlatformObject() {
        return mTencent;
    }

    /**
     * Returns null for a null intent, missing extras or an intent that does not look like a QQ
     * wakeup; otherwise it returns the wakeup info and stores the launch tokens.
     */
    @Override
    public WakeupRet handleIntent(Intent intent) {
        Logger.d("YSDK_DOCTOR", "QQ handleIntent");
        WakeupRet ret = null;
        if (intent == null) {
            return ret;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return ret;
        }
        // The platform key is read as "platformId", falling back to "platform"; the value "qq_m",
        // or any non-empty "current_uin", identifies a QQ wakeup.
        String platform = bundle.getString("platformId");
        if (YSDKTextUtils.ckIsEmpty(platform)) {
            platform = bundle.getString("platform");
        }
        if ("qq_m".equals(platform)) {
            ret = handleQQIntent(intent);
        } else {
            String qqOpenId = bundle.getString("current_uin");
            if (!YSDKTextUtils.ckIsEmpty(qqOpenId)) {
                ret = handleQQIntent(intent);
            }
        }
        return ret;
    }

    /**
     * Builds the wakeup result and, separately, the launch record that loginWithLaunchRecord will
     * check later.
     */
    private WakeupRet handleQQIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        // The open id comes from "openid", or from "current_uin" when that is empty.
        String qqOpenId = bundle.getString("openid");
        if (YSDKTextUtils.ckIsEmpty(qqOpenId)) {
            qqOpenId = bundle.getString("current_uin");
        }
        WakeupRet ret = new WakeupRet();
        ret.platform = 1;
        ret.open_id = qqOpenId;
        // Every bundle extra is passed to the game as ext_info.
        ret.ext_info = CommonUtils.bundleToVector(bundle);
        QQUserLoginRet qqInfo = new QQUserLoginRet();
        qqInfo.platform = 1;
        qqInfo.open_id = qqOpenId;
        String accessToken = bundle.getString("atoken");
        String payToken = bundle.getString("ptoken");
        // Both tokens must be present before the record is filled; they get the default lifetimes,
        // e.g. at time T seconds the access token expires at T + 7776000 and the pay token at T +
        // 518400.
        if (!YSDKTextUtils.ckIsEmpty(accessToken) && !YSDKTextUtils.ckIsEmpty(payToken)) {
            long curTimeSecond = System.currentTimeMillis() / 1000;
            qqInfo.flag = 103002;
            qqInfo.access_token = accessToken;
            qqInfo.access_token_expire = curTimeSecond + DEFAULT_QQ_ACCESSTOKEN_EXPIRATION;
            qqInfo.pay_token = payToken;
            qqInfo.pay_token_expire = curTimeSecond + DEFAULT_QQ_PATYOKEN_EXPIRATION;
            qqInfo.ret = 0;
            // The 103002 set above is always overwritten by 0 here, so a record with both tokens
            // leaves with ret 0 and flag 0.
            qqInfo.flag = 0;
        }

        // pfKey is copied even when the tokens are absent.
        String pfKey = bundle.getString("pfKey");
        if (!YSDKTextUtils.ckIsEmpty(pfKey)) {
            qqInfo.pf_key = pfKey;
        }
        // Replaces any earlier launch record.
        mLaunchLoginRet = qqInfo;
        return ret;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(LOG_TAG, "onActivityResult requestCode:" + requestCode);
        Logger.d(LOG_TAG, "onActivityResult resultCode:" + resultCode);
        // 11101: QQ 登录请求，10102: AppBar 请求
        if (requestCode == 11101 || requestCode == 10102) {
            // A fresh ticket-0 request is installed so the callback reports the result as an
            // interactive login with the start time of this result, not of the original login()
            // call.
            LoginRequest request = new LoginRequest();
            request.requestStartTime = System.currentTimeMillis();
            request.ticket = LoginRequest.REQUEST_TICKET_QQ_USER_LOGIN;
            mLoginCallback.setLoginRequest(request);
            Tencent.onActivityResultData(requestCode, resultCode, data, mLoginCallback);
            return true;
        }
        return false;
    }

    /**
     * Updates the in-memory cache and the database together, so later reads see the same record.
     */
    private void saveQQUserLoginRetToDB(QQUserLoginRet ret) {
        Logger.d(LOG_TAG, "save QQUserLoginRet To DB");
        mLocalLoginRet = ret;
        QQUserTableModel.saveUserLoginRet(ret);
    }

    /**
     * Returns the shared cached instance and overwrites its ret and flag from the current time;
     * callers see ret 0 only when both tokens are outside their safety margins.
     */
    private QQUserLoginRet getQQUserLoginRet() {
        Logger.d(LOG_TAG, "getQQUserLoginRet");
        if (mLocalLoginRet == null) {
            mLocalLoginRet = readLastQQUserLoginRetFormDB();
        }

        long curTimeSecond = System.currentTimeMillis() / 1000;
        // Example: if access_token_expire is now + 50000 s, then now > expire - 86400 and the
        // result is ret 1, flag 101001; the access token is tested before the pay token, so it
        // wins when both are near expiry.
        if ((curTimeSecond > (mLocalLoginRet.access_token_expire - DEFAULT_QQ_ACCESSTOKEN_BUFFER))) {
            mLocalLoginRet.ret = 1;
            mLocalLoginRet.flag = 101001;
        } else if (curTimeSecond > (mLocalLoginRet.pay_token_expire - DEFAULT_QQ_PAYTOKEN_BUFFER)) {
            mLocalLoginRet.ret = 1;
            mLocalLoginRet.flag = 101002;
        } else {
            mLocalLoginRet.ret = 0;
            mLocalLoginRet.flag = 0;
        }
        Logger.d("YSDK_USER_QQ", "getQQUserLoginRet：" + mLocalLoginRet.flag);

        return mLocalLoginRet;
    }

    private QQUserLoginRet readLastQQUserLoginRetFormDB() {
        Logger.d(LOG_TAG, "read Last QQUserLoginRet Form DB");
        return QQUserTableModel.readLastUserLoginRet();
    }

    /**
     * A null input still yields a result with platform 1 and no tokens.
     */
    private UserLoginRet qqUserLoginRet2UserLoginRet(QQUserLoginRet qqUserLoinRet) {
        Logger.d(LOG_TAG, "QQUserLoginRet2UserLoginRet");
        UserLoginRet userRet = new UserLoginRet(qqUserLoinRet);
        userRet.platform = 1;
        if (null == qqUserLoinRet) {
            return userRet;
        }
        UserToken accessToken = new UserToken();
        accessToken.type = 1;
        accessToken.value = qqUserLoinRet.access_token;
        accessToken.expiration = qqUserLoinRet.access_token_expire;
        userRet.token.add(accessToken);
        UserToken patToken = new UserToken();
        patToken.type = 2;
        patToken.value = qqUserLoinRet.pay_token;
        patToken.expiration = qqUserLoinRet.pay_token_expire;
        userRet.token.add(patToken);
        return userRet;
    }

    /**
     * A null result is replaced by flag 1002, and the ticket sets the login type: tickets 0 and 3
     * give type 0, ticket 1 gives 1, ticket 2 gives 2, and any other ticket leaves it unchanged.
     */
    private void notifyGameLogin(QQUserLoginRet tempRet, int loginPattern) {
        if (tempRet == null) {
            tempRet = new QQUserLoginRet();
            tempRet.ret = 1;
            tempRet.flag = 1002;
            tempRet.msg = "notify game login ret is null";
        }
        switch (loginPattern) {
            case LoginRequest.REQUEST_TICKET_QQ_USER_LOGIN:
            case LoginRequest.REQUEST_TICKET_QQ_WAKEUP_LOGIN: {
                tempRet.setLoginType(0);
                break;
            }
            case LoginRequest.REQUEST_TICKET_QQ_USER_CHECK_TOKEN:{
                tempRet.setLoginType(1);
                break;
            }
            case LoginRequest.REQUEST_TICKET_QQ_AUTO_LOGIN: {
                tempRet.setLoginType(2);
                break;
            }
            default:
                break;
        }
        // With no listener registered the result is dropped.
        if ((mUserListener != null) && (tempRet != null)) {
            UserLoginRet outRet = qqUserLoginRet2UserLoginRet(tempRet);
            mUserListener.OnLoginNotify(outRet);
        }
    }

    private void notifyGameRelation(UserRelationRet ret) {
        if ((mUserListener != null) && (ret != null)) {
            mUserListener.OnRelationNotify(ret);
        }
    }

    /**
     * Reports a login outcome; the event name depends only on flag (0 means success), and the map
     * carries the ticket, the login type and the error codes.
     */
    private void reportQQLoginEvent(int ticket, QQUserLoginRet ret, Map map,
                                    long requestStartTime) {
        Logger.d("reportQQLogin");
        StatConstants.EventType action = StatConstants.EventType.Default;
        String loginTypeStr;
        // Login type strings: ticket 0 gives "1", ticket 1 gives "7" or "8", ticket 2 gives "3",
        // ticket 3 gives "4", and any other ticket gives "0"; only ticket 0 is counted as a Click
        // action.
        switch (ticket) {
            case LoginRequest.REQUEST_TICKET_QQ_USER_LOGIN: {
                loginTypeStr = "1";
                action = StatConstants.EventType.Click;
                break;
            }
            case LoginRequest.REQUEST_TICKET_QQ_USER_CHECK_TOKEN: {
                loginTypeStr = YSDKSystem.getInstance().isAutoLoginByYSDK() ? "7" : "8";
                break;
            }
            case LoginRequest.REQUEST_TICKET_QQ_AUTO_LOGIN: {
                loginTypeStr = "3";
                break;
            }
            case LoginRequest.REQUEST_TICKET_QQ_WAKEUP_LOGIN: {
                loginTypeStr = "4";
                break;
            }
            default: {
                loginTypeStr = "0";
                break;
            }
        }
        if (map == null) {
            map = new HashMap();
        }
        // A failure while filling the map is only printed, so the event is still sent with
        // whatever entries were added before it.
        try {
            map.put("ticket", "" + ticket);
            map.put("isFirst", String.valueOf(ret.getUserType()));
            map.put("channel", YSDKSystem.getInstance().getChannelId());
            map.put("regChannel", ret.getRegChannel());
            map.put("offerid", YSDKSystem.getInstance().getOfferId());
            map.put("loginType", loginTypeStr);
            map.put("loginPlatform", STAT_LOGIN_PLATFORM_QQ);
            map.put("loginErrorCode", String.valueOf(ret.flag));
            map.put("loginResponseErrorCode", String.valueOf(ret.errorCode));
            map.put("loginIsVisitor", AntiAddictionApi.getInstance().isVisitorState() ? "1" : "0");
            Logger.d("loginIsVisitor" + (AntiAddictionApi.getInstance().isVisitorState() ? "1" : "0"));
        }catch (Exception e){
            e.printStackTrace();
        }
        String code = "";
        if (ret.flag != 0) {
            code = "YSDK_User_Login_Fail";
        } else {
            code = "YSDK_User_Login_Success";
        }

        StatHelper.reportEventData(code, ret.flag, ret.msg,
                ret.platform, ret.open_id, map,
                requestStartTime, true, action, "");
    }

    /**
     * Sends the profile-query stat with platform 1; the ticket is one of the RelationRequest codes
     * and is stored in the map as text.
     */
    private void reportUserInfoEvent(int ticket, int flag, String msg, String openId, Map map,
                                     long requestStartTime) {
        if (map == null) {
            map = new HashMap();
        }
        map.put("ticket", "" + ticket);

        if (ticket != RelationRequest.REQUEST_TICKET_QQ_USER_REMOTE_SUCC) {
            ePlatform platform = ePlatform.QQ;
        }
        StatHelper.reportApiEventWithDeviceInfo(STAT_EVENT_NAME_QUERY_USER, flag,
                msg , 1, openId, map,
                requestStartTime, true);
    }

    /**
     * Null ids and tokens become empty strings; the SDK receives the remaining lifetime in
     * seconds, e.g. expiry now + 3600 gives "3600".
     */
    private void setLoginInfoToOpenSDK(String openId, String accessToken, long accessTokenExpire) {
        if (null == openId) {
            openId = "";
        }
        if (null == accessToken) {
            accessToken = "";
        }
        if (null != mTencent) {
            mTencent.setOpenId(openId);
            long timespan = accessTokenExpire - (System.currentTimeMillis() / 1000);
            mTencent.setAccessToken(accessToken, timespan + "");
        }
    }

    /**
     * Checks wakeup tokens under ticket 3, which notifyGameLogin maps to login type 0.
     */
    private void loginWithQQLaunchRecord(QQUserLoginRet tempLaunchRet) {
        LoginRequest request = new LoginRequest();
        request.tempRet = tempLaunchRet;
        request.requestStartTime = System.currentTimeMillis();
        request.ticket = LoginRequest.REQUEST_TICKET_QQ_WAKEUP_LOGIN;
        QQUserCheckResponesHandler handler = new QQUserCheckResponesHandler(request);
        QQUserCheckRequest qqRequest = new QQUserCheckRequest(request.ticket, tempLaunchRet,
                handler);
        YSDKServer.getInstance().doRequest(qqRequest);
    }

    /**
     * Runs on the background handler; any code other than these four is ignored.
     */
    private void dealWithBGMessage(Message msg) {
        switch (msg.what) {
            case MSG_QQ_LOCAL_LOGIN: {
                // Only a Boolean true selects auto login, so a missing or non-Boolean obj falls
                // back to the local login.
                if(msg.obj instanceof Boolean && (Boolean)msg.obj){
                    Logger.w(LOG_TAG, "localLoginAsync is auto!!!");
                    autoLoginAsync();
                }else{
                    Logger.w(LOG_TAG, "localLoginAsync is not auto!!!");
                    localLoginAsync();
                }
                break;
            }
            case MSG_QQ_LAUNCH_LOGIN: {
                launchLoginAsync();
                break;
            }
            case MSG_QQ_QUERY_USER: {
                UserRelationListener listener = null;
                if (msg.obj instanceof UserRelationListener) {
                    listener = (UserRelationListener) msg.obj;
                } else {
                    Logger.w(LOG_TAG, "queryUserInfoAsync listener is null");
                }
                queryUserInfoAsync(listener);
                break;
            }
            // Posted by QQLoginAntiAddictCallback.onRequestLogin with the record in obj and the
            // switch value in arg1.
            case MSG_QQ_REALNAME_LOGIN: {
                if (msg.obj instanceof QQUserLoginRet) {
                    verifyRealnameLoginAsync((QQUserLoginRet) msg.obj, msg.arg1);
                }
                break;
            }
        }
    }


    /**
     * Handles only MSG_QQ_AUTH_LOGIN, so the QQ SDK login call runs on this looper.
     */
    private class HandlerInUI extends Handler {
        public HandlerInUI(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_QQ_AUTH_LOGIN: {
                    authLoginAsync();
                    break;
                }
            }
        }
    }

    /**
     * Forwards every message to dealWithBGMessage.
     */
    private class HandlerInBG extends Handler {
        public HandlerInBG(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            dealWithBGMessage(msg);
        }
    }

    /**
     * Receives QQ SDK authorization results and reports them with the ticket and start time of the
     * current mRequest, which must be set before the SDK calls back.
     */
    protected class QQLoginCallback implements IUiListener {
        private LoginRequest mRequest;

        public QQLoginCallback() {
        }

        public QQLoginCallback(LoginRequest request) {
            mRequest = request;
        }

        /**
         * Cancellation gives ret 1 and flag 1001.
         */
        public void onCancel() {
            Logger.d("QQLoginCallback onCancel");
            QQUserLoginRet loginInfo = new QQUserLoginRet();
            loginInfo.ret = 1;
            loginInfo.flag = 1001;
            loginInfo.msg = "qq login user canceled";
            notifyGameLogin(loginInfo, mRequest.ticket);
            reportQQLoginEvent(mRequest.ticket, loginInfo, null,
                    mRequest.requestStartTime);
        }

        public void onComplete(Object o) {
            Logger.d("QQLoginCallback onComplete");
            // A non-JSON result is reported with flag 101003.
            if (!(o instanceof JSONObject)) {
                Logger.d(" YSDK_LOGIN_QQ", "qq login callback obj err");
                Logger.d("QQLoginCallback onComplete ，arg0 instanceof JSONObject ");
                QQUserLoginRet loginInfo = new QQUserLoginRet();
                loginInfo.ret = 1;
                loginInfo.flag = 101003;
                loginInfo.msg = "QQLoginCallback onComplete ，arg0 instanceof JSONObject ";
                notifyGameLogin(loginInfo, mRequest.ticket);
                reportQQLoginEvent(mRequest.ticket, loginInfo, null,
                        mRequest.requestStartTime);
                return;
            }
            JSONObject json = (JSONObject) o;
            try {
                String accessToken = json.optString("access_token");
                // A missing or non-numeric "expires_in" throws here and ends in the catch block
                // with flag 101003.
                long expireIn = Integer.parseInt(json.optString("expires_in"));

                QQUserLoginRet qqUser = new QQUserLoginRet();
                qqUser.open_id = json.optString("openid");

                long currTime = System.currentTimeMillis() / 1000;
                // An empty access token gives flag 101000 and leaves the access fields unset; e.g.
                // with "expires_in" of 7776000 a token received at time T expires at T + 7776000.
                if (TextUtils.isEmpty(accessToken)) {
                    qqUser.ret = 1;
                    qqUser.flag = 101000;
                } else {
                    qqUser.ret = 0;
                    qqUser.flag = 0;
                    qqUser.access_token = accessToken;
                    qqUser.access_token_expire = currTime + expireIn;

                }
                // getString throws when "pay_token", "pf" or "pfkey" is absent, which also leads
                // to flag 101003, even for an empty token.
                qqUser.pay_token = json.getString("pay_token");
                // The pay token's lifetime is not in the response, so the 6-day default is used.
                qqUser.pay_token_expire = currTime + DEFAULT_QQ_PATYOKEN_EXPIRATION;
                qqUser.pf = json.getString("pf");
                qqUser.pf_key = json.getString("pfkey");
                qqUser.create_timestamp = System.currentTimeMillis();
                // Valid tokens are not stored yet; they are only checked by the server, and
                // QQUserCheckResponesHandler saves them on success.
                if (qqUser.ret == 0) {
                    Logger.d(" YSDK_LOGIN_QQ", "check token");
                    mRequest.tempRet = qqUser;
                    QQUserCheckResponesHandler handler = new QQUserCheckResponesHandler(mRequest);
                    QQUserCheckRequest request = new QQUserCheckRequest(mRequest.ticket, qqUser, handler);
                    YSDKServer.getInstance().doRequest(request);
                } else {
                    Logger.d(" YSDK_LOGIN_QQ", "token empty");
                    notifyGameLogin(qqUser, mRequest.ticket);
                    reportQQLoginEvent(mRequest.ticket, qqUser, null,
                            mRequest.requestStartTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
                QQUserLoginRet loginInfo = new QQUserLoginRet();
                loginInfo.platform = 1;
                loginInfo.ret = 1;
                loginInfo.flag = 101003;
                loginInfo.msg = e.toString();
                notifyGameLogin(loginInfo, mRequest.ticket);
                reportQQLoginEvent(mRequest.ticket, loginInfo, null,
                        mRequest.requestStartTime);
            }


        }

        /**
         * SDK errors become flag 1002, with the SDK error code and detail in msg.
         */
        public void onError(UiError uiError) {
            QQUserLoginRet loginInfo = new QQUserLoginRet();
            loginInfo.platform = 1;
            loginInfo.ret = 1;
            loginInfo.flag = 1002;
            loginInfo.msg = "QQLoginCallback onError " + uiError.errorCode + " "
                    + uiError.errorDetail;
            notifyGameLogin(loginInfo, mRequest.ticket);
            reportQQLoginEvent(mRequest.ticket, loginInfo, null,
                    mRequest.requestStartTime);
        }

        public void onWarning(int i) {
            Logger.d(QQUserModule.LOG_TAG, "QQLoginCallback onWarning " + i);
        }

        public void setLoginRequest(LoginRequest request) {
            mRequest = request;
        }
    }

    /**
     * Routes the profile response, together with the request it answers, to
     * dealWithQueryUserInfoResponse.
     */
    private class QQQureyUserInfoResponesHandler implements HttpResponseHandler {

        private RelationRequest request;

        public QQQureyUserInfoResponesHandler(RelationRequest request) {
            this.request = request;
        }

        public void onResponse(QQQueryUserInfoResponse rsp) {
            dealWithQueryUserInfoResponse(rsp, request);
        }

        @Override
        public void onResponse(Object o) {
            onResponse((QQQueryUserInfoResponse) o);
        }
    }

    /**
     * Turns the profile response into a relation result with info type 1 and delivers it to the
     * request's listener, or to the game's listener when that is null.
     */
    private void dealWithQueryUserInfoResponse(QQQueryUserInfoResponse rsp, RelationRequest request) {
        UserRelationRet ret = new UserRelationRet();
        ret.info_type = 1;
        ret.platform = 1;
        if (rsp.ret == 0) {
            // A successful reply with no info counts as a failure with flag 3201.
            if (rsp.info != null) {
                ret.ret = 0;
                ret.flag = 0;
                ret.msg = "qq query user info succ!";
                ret.persons.add(rsp.info);
                reportUserInfoEvent(RelationRequest.REQUEST_TICKET_QQ_USER_REMOTE_SUCC,
                        ret.flag, ret.msg , request.openId, null,
                        request.requestStartTime);
            } else {
                ret.ret = 1;
                ret.flag = 3201;
                ret.msg = rsp.toString();
                reportUserInfoEvent(RelationRequest.REQUEST_TICKET_QQ_USER_REMOTE_BAD
                        , ret.flag, ret.msg , request.openId,
                        null, request.requestStartTime);
            }
        } else {
            // For these four server flags the profile is read from the local cache for the same
            // open id; a cached entry needs a non-empty openId to count as a hit, and a miss gives
            // flag 100105.
            if (100000 == rsp.flag
                    || 100101 == rsp.flag
                    || 100102 == rsp.flag || -65 == rsp.flag) {
                // 服务端返回这些错误时，从本地缓存读取用户数据
                UserInnerPersonInfo localInfo = QQUserTableModel.readPersonInfoByOpenId(request.openId);
                if (localInfo != null && !YSDKTextUtils.ckIsEmpty(localInfo.openId)) {
                    ret.ret = 0;
                    ret.flag = 0;
                    ret.msg = "qq query user info succ from local cache!";
                    ret.persons.add(localInfo);
                    reportUserInfoEvent(RelationRequest.REQUEST_TICKET_QQ_USER_LOCAL_SUCC,
                            ret.flag, ret.msg , request.openId, null,
                            request.requestStartTime);
                } else {
                    ret.ret = 1;
                    ret.flag = 100105;
                    ret.msg = "qq query user info from local cache failed!" + rsp.toString();
                    reportUserInfoEvent(RelationRequest.REQUEST_TICKET_QQ_USER_LOCAL_BAD,
                            ret.flag, ret.msg , request.openId,
                            null, request.requestStartTime);
                }
            } else {
                // Any other server failure gives flag 100105 with the response text as msg.
                ret.ret = 1;
                ret.flag = 100105;
                ret.msg = rsp.toString();
                reportUserInfoEvent(RelationRequest.REQUEST_TICKET_QQ_USER_REMOTE_BAD
                        , ret.flag, ret.msg , request.openId,
                        null, request.requestStartTime);
            }
        }
        if (request.listener != null) {
            Logger.d("notify relation to :" + request.listener.toString());
            request.listener.OnRelationNotify(ret);
        } else {
            notifyGameRelation(ret);
        }
    }

    /**
     * Finishes every login flow after the server token check, using the ticket to decide how much
     * to save, notify and report.
     */
    protected class QQUserCheckResponesHandler implements HttpResponseHandler {
        private LoginRequest request;

        public QQUserCheckResponesHandler(LoginRequest request) {
            this.request = request;
        }

        public void onResponse(QQUserCheckResponse rsp) {
            if (rsp.ret == 0) {
                // Merges the server reply into the record carried by the request, so later steps
                // save and notify the merged record.
                request.tempRet.parseQQLoginResponse(rsp);
                Map map = new HashMap();
                map.put("isFirst", String.valueOf(rsp.first));
                // Auto login reports, updates the SDK session and saves, then returns without
                // notifying the game or running anti-addiction checks.
                if(request.ticket == LoginRequest.REQUEST_TICKET_QQ_AUTO_LOGIN){
                    reportQQLoginEvent(request.ticket, request.tempRet, map,
                            request.requestStartTime);
                    setLoginInfoToOpenSDK(request.tempRet.open_id,
                            request.tempRet.access_token,
                            request.tempRet.access_token_expire);

                    saveQQUserLoginRetToDB(request.tempRet);
                    return;
                }
                // When the anti-addiction module takes over (true), QQLoginAntiAddictCallback
                // finishes the login; otherwise the record is saved and the game notified right
                // away.
                boolean needCheckAntiAddiction =
                        AntiAddictionApi.getInstance().checkAntiAddictionLoginRules(rsp.judgeLoginData,
                                rsp.visitorLoginData, new QQLoginAntiAddictCallback(request, map), request.isCheckRealName);
                if(needCheckAntiAddiction) return;
                reportQQLoginEvent(request.ticket, request.tempRet, map,
                        request.requestStartTime);
                setLoginInfoToOpenSDK(request.tempRet.open_id,
                        request.tempRet.access_token,
                        request.tempRet.access_token_expire);

                saveQQUserLoginRetToDB(request.tempRet);
                notifyGameLogin(request.tempRet, request.ticket);
            } else {
                // Failures return flag 100105 with the server flag kept in errorCode; a failed
                // real-name re-check also closes the register window.
                if(isNotNeedNotifyUser(rsp)) return;
                QQUserLoginRet loginInfo = new QQUserLoginRet();
                loginInfo.ret = 1;
                loginInfo.flag = 100105;
                loginInfo.errorCode = rsp.flag;
                loginInfo.msg = rsp.msg;
                loginInfo.open_id = request.tempRet.open_id;
                notifyGameLogin(loginInfo, request.ticket);
                reportQQLoginEvent(request.ticket, loginInfo, null,
                        request.requestStartTime);
                if(request.isCheckRealName){
                    AntiAddictionApi.getInstance().onRegisterWindowClose();
                }
            }
        }

        /**
         * True only for auto login with server flags 100102, 100101, -65 or 100000; those failures
         * are then neither notified nor reported.
         */
        private boolean isNotNeedNotifyUser(QQUserCheckResponse rsp){
            if (request.ticket == LoginRequest.REQUEST_TICKET_QQ_AUTO_LOGIN) {
                // 自动登录时遇到这些错误，不通知业务层
                switch (rsp.flag){
                    case 100102:
                    case 100101:
                    case -65:
                    case 100000:
                        return true;
                }
            }
            return false;
        }

        @Override
        public void onResponse(Object o) {
            onResponse((QQUserCheckResponse) o);
        }
    }

    /**
     * Completes a login held back by the anti-addiction rules, reusing the stat map built in the
     * response handler, including its isFirst entry.
     */
    private class QQLoginAntiAddictCallback implements LoginAntiAddictCallBack{
        private LoginRequest request;
        private Map map;

        public QQLoginAntiAddictCallback(LoginRequest request, Map map) {
            this.request = request;
            this.map = map;
        }

        @Override
        public void onVisitorLogin() {
            request.tempRet.ret = 0;
            request.tempRet.flag = 0;
            request.tempRet.msg = "visitor login";
            setLoginInfoToOpenSDK(request.tempRet.open_id,
                    request.tempRet.access_token,
                    request.tempRet.access_token_expire);

            saveQQUserLoginRetToDB(request.tempRet);
            notifyGameLogin(request.tempRet, request.ticket);
            reportQQLoginEvent(request.ticket, request.tempRet, map,
                    request.requestStartTime);
        }

        @Override
        public void onRealNameCheckFailed() {
            request.tempRet.ret = 1;
            request.tempRet.flag = 3101;
            request.tempRet.msg = "user not register realname";
            notifyGameLogin(request.tempRet, request.ticket);
            reportQQLoginEvent(request.ticket, request.tempRet, map,
                    request.requestStartTime);
        }

        @Override
        public void onRegisterRealName() {
            request.tempRet.ret = 1;
            request.tempRet.flag = 3103;
            request.tempRet.msg = "user need register realname";
            notifyGameLogin(request.tempRet, request.ticket);
            reportQQLoginEvent(request.ticket, request.tempRet, map,
                    request.requestStartTime);
        }

        @Override
        public void onRequestLogin(int switchRet) {
            Message msg = new Message();
            msg.what = MSG_QQ_REALNAME_LOGIN;
            msg.arg1 = switchRet;
            msg.obj = request.tempRet;
            mBgHandler.sendMessage(msg);
        }

        @Override
        public void onExecuteInstruction(AntiAddictRet antiAddictRet) {
            setLoginInfoToOpenSDK(request.tempRet.open_id,
                    request.tempRet.access_token,
                    request.tempRet.access_token_expire);

            saveQQUserLoginRetToDB(request.tempRet);
            notifyGameLogin(request.tempRet, request.ticket);
            reportQQLoginEvent(request.ticket, request.tempRet, map,
                    request.requestStartTime);
        }
    }

    /**
     * State carried through one login: the record under check, the start time for stats, the
     * ticket (0 interactive, 1 check token, 2 auto, 3 wakeup) and whether this is the real-name
     * re-check.
     */
    protected class LoginRequest {

        protected static final int REQUEST_TICKET_QQ_USER_LOGIN = 0;
        protected static final int REQUEST_TICKET_QQ_USER_CHECK_TOKEN = 1;
        protected static final int REQUEST_TICKET_QQ_WAKEUP_LOGIN = 3;
        protected static final int REQUEST_TICKET_QQ_AUTO_LOGIN = 2;
        public QQUserLoginRet tempRet;
        public long requestStartTime;
        public int ticket;
        public boolean isCheckRealName = false;
    }


    /**
     * Stat tickets for profile queries (remote success, local hit, local miss, refused for login
     * state, remote failure), plus the open id and listener for one query.
     */
    protected class RelationRequest {
        protected static final int REQUEST_TICKET_QQ_USER_REMOTE_SUCC = 0;
        protected static final int REQUEST_TICKET_QQ_USER_LOCAL_SUCC = 1;
        protected static final int REQUEST_TICKET_QQ_USER_LOCAL_BAD = 2;
        protected static final int REQUEST_TICKET_QQ_USER_LOGIN_BAD = 3;
        protected static final int REQUEST_TICKET_QQ_USER_REMOTE_BAD = 4;
        public long requestStartTime = 0;
        public String openId = "";
        public UserRelationListener listener = null;
    }
}
