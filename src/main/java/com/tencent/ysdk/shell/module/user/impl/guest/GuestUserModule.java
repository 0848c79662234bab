/*
 * Runs guest login for the game and keeps the latest guest login result. login() posts a message
 * to a handler on the looper chosen in init, so init must run first. That handler sends a login
 * request built from the stored open_id and registration channel. The response handler parses a
 * successful reply and runs anti-addiction rules; depending on the callback, the result is saved,
 * passed to the UserListener and reported as a stat event. If the callback asks for a real-name
 * login, a second message re-sends the request with a visitor switch and a handler flagged for
 * real-name checking.
 */
package com.tencent.ysdk.shell.module.user.impl.guest;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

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
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.LoginReportHelper;
import com.tencent.ysdk.shell.module.user.impl.UserInnerInterface;
import com.tencent.ysdk.shell.module.user.impl.guest.db.GuestUserTableModel;
import com.tencent.ysdk.shell.module.user.impl.guest.request.GuestUserLoginRequest;
import com.tencent.ysdk.shell.module.user.impl.guest.request.GuestUserLoginResponse;

import java.util.HashMap;
import java.util.Map;

public class GuestUserModule extends Module implements UserInnerInterface {
    public static final String LOG_TAG = "YSDK_USER_GUEST";
    private UserListener mUserListener;
    /**
     * Cache of the latest guest login result. Null means it has not been loaded yet or was cleared
     * by logout; getGuestLoginRet refills it from the table, and saveGuestLoginRetToDB replaces
     * it.
     */
    private GuestUserLoginRet mLocalLoginRet = null;

    private static final String STAT_LOGIN_PLATFORM_GUEST = "guest";

    private static final String EVENT_GUEST_LOCAL_LOGIN = "YSDK_User_Login_LocalLogin_GUEST";

    /**
     * Null until init runs. Both login paths post to it, so each request is started on this
     * handler's looper thread.
     */
    Handler mUiHandler;

    // in ui thread
    private static final int MSG_UI_USER_GUEST_LOGIN = 1;
    // realname detector
    private static final int MSG_UI_USER_GUEST_REALNAME_LOGIN = 2;

    /**
     * Lazy load: the table is queried only while the cache is null, and the table's answer becomes
     * the cache as it is.
     */
    private GuestUserLoginRet getGuestLoginRet(){
        Logger.d(LOG_TAG, "getGuestLoginRet");
        if (mLocalLoginRet == null) {
            mLocalLoginRet = readLastGuestUserLoginRetFormDB();
        }
        return mLocalLoginRet;
    }

    /******************************************************************************/
    private UserLoginRet guestUserLoginRet2UserLoginRet(GuestUserLoginRet loginRet) {
        // Wraps the guest result with platform code 7, the same value getPlatformObject returns.
        // When a result is given, it also appends one token of type 5 carrying pay_token. The null
        // check guards only the token step.
        Logger.d(LOG_TAG, "GuestUserLoginRet2UserLoginRet");
        UserLoginRet logRet = new UserLoginRet(loginRet);
        logRet.platform = 7;
        if (loginRet != null) {
            UserToken token = new UserToken();
            token.type = 5;
            token.value = loginRet.pay_token;
            logRet.token.add(token);
        }
        return logRet;
    }

    @Override
    public void init() {
        super.init();
        Logger.d(LOG_TAG, "GuestUserModule init start");
        // The handler is bound to this looper, so login() must not be called before init.
        Looper looper = YSDKSystem.getInstance().getLooper(0);
        mUiHandler = new HandlerInUI(looper);
        Logger.d(LOG_TAG, "GuestUserModule init end");
    }

    /**
     * Does not send the request itself: loginAsync runs later on the handler thread, and the
     * outcome reaches the listener through notifyGameLogin.
     */
    @Override
    public void login() {
        Logger.d("YSDK_DOCTOR", "Guest OK-login");
        Message msg = new Message();
        msg.what = MSG_UI_USER_GUEST_LOGIN;
        mUiHandler.sendMessage(msg);
    }

    /**
     * Only logs. The next three entry points likewise only log and perform no login.
     */
    @Override
    public void loginWithLocalRecord(boolean autoLogin) {
        Logger.d("YSDK_DOCTOR", "Guest OK-loginWithLocalRecord");
    }

    @Override
    public void loginWithMemory() {
        Logger.d("YSDK_DOCTOR", "Guest WX not support this kind of login");
    }

    @Override
    public void loginWithLaunchRecord() {
        Logger.d("YSDK_DOCTOR", "Guest OK-loginWithLaunchRecord");
    }

    @Override
    public void loginWithCloudRecord(UserLoginRet launchRecord) {
        Logger.d("YSDK_DOCTOR", "Guest not support loginWithCloudRecord");
    }

    /**
     * Clears the stored rows and the cache, so the next read goes back to the table. The returned
     * int is only logged.
     */
    @Override
    public void logout() {
        Logger.d(LOG_TAG, "Guest OK-logout");
        int ret = GuestUserTableModel.clearUserLoginRet();

        mLocalLoginRet = null;
        Logger.d("logoutAsync userNum:" + ret);
    }

    @Override
    public void setUserListener(UserListener userCallBack) {
        Logger.d("YSDK_DOCTOR", "Guest OK-setUserListener");
        mUserListener = userCallBack;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        return false;
    }

    /**
     * Converts the cached or table-loaded result. With no stored record the conversion receives
     * null and adds no token.
     */
    @Override
    public UserLoginRet getLoginRecord() {
        Logger.d("YSDK_DOCTOR", "Guest OK-getLoginRecord");
        return guestUserLoginRet2UserLoginRet(getGuestLoginRet());
    }

    /**
     * Returns a new empty guest result, not anything stored.
     */
    @Override
    public UserLoginRet getLaunchRecord() {
        return new GuestUserLoginRet();
    }

    @Override
    public Object getPlatformObject() {
        return 7;
    }

    /**
     * Answers at once with a fixed result (ret 1, flag 3201) without contacting the server. It is
     * sent to the given callback, or to mUserListener when the callback is null, so the listener
     * must be set in that case.
     */
    @Override
    public void queryUserInfo(UserRelationListener callback) {
        Logger.d("YSDK_DOCTOR", "Guest OK-queryUserInfo");
        UserRelationRet relationRet = new UserRelationRet();
        relationRet.info_type = 1;
        relationRet.platform = 7;
        relationRet.ret = 1;
        relationRet.flag = 3201;
        if (callback != null) {
            Logger.d("notify relation to :" + callback.toString());
            callback.OnRelationNotify(relationRet);
        } else {
            mUserListener.OnRelationNotify(relationRet);
        }
    }

    /**
     * Guest login takes nothing from intents, so this always returns null.
     */
    @Override
    public WakeupRet handleIntent(Intent data) {
        Logger.d("YSDK_DOCTOR", "Guest OK-handleIntent");
        return null;
    }

    /******************************************************************************/
    // notify
    final void notifyGameLogin(GuestUserLoginRet tokenRet) {
        // A null result is replaced by one with ret 1, flag 3000 and an explanatory message. Every
        // result is marked login type 0 before conversion. No notice is sent when no listener has
        // been set.
        if (tokenRet == null) {
            tokenRet = new GuestUserLoginRet();
            tokenRet.ret = 1;
            tokenRet.flag = 3000;
            tokenRet.msg = "notify game login ret is null";
        }

        tokenRet.setLoginType(0);

        if (mUserListener != null && tokenRet != null) {
            Logger.d("YSDK_LOGIN_GUEST", "login notify ret " + tokenRet.ret + " , flag " + tokenRet.flag);
            UserLoginRet logRet = guestUserLoginRet2UserLoginRet(tokenRet);
            mUserListener.OnLoginNotify(logRet);
        }
    }

    /******************************************************************************/
    // login
    private void loginAsync() {
        Logger.d("YSDK_DOCTOR", "Guest OK-loginAsync");
        Logger.d("YSDK_LOGIN_GUEST", "request guest login");

        // Time is kept in whole seconds, e.g. 12345678 ms gives 12345. It travels in the handler
        // to reportGuestLoginEvent.
        long requestTime = System.currentTimeMillis() / 1000;
        // start request token
        GuestUserCheckResponesHandler handler = new GuestUserCheckResponesHandler(requestTime, false);

        GuestUserLoginRet loginRet = getGuestLoginRet();
        // open_id and channel come from getGuestLoginRet. The request report is sent right after
        // the request is queued, before any reply arrives.
        GuestUserLoginRequest request = new GuestUserLoginRequest(loginRet.open_id, loginRet.getRegChannel(), handler);
        YSDKServer.getInstance().doRequest(request);
        LoginReportHelper.reportUserLoginRequest(0, "1", ePlatform.Guest);
    }

    /**
     * 设备ID帐号检测，包含实名流程
     */
    class GuestUserCheckResponesHandler implements HttpResponseHandler {
        /**
         * Start time in seconds, used by whichever branch finishes the login to report it.
         */
        long mRequestStartTime = 0;
        /**
         * True only for the retry from verifyRealnameLoginAsync. It is passed to the
         * anti-addiction check, and on a server failure it makes the handler close the register
         * window.
         */
        private boolean mIsCheckRealName = false;

        GuestUserCheckResponesHandler(long startTime, boolean flag) {
            mRequestStartTime = startTime;
            mIsCheckRealName = flag;
        }

        public void onResponse(final GuestUserLoginResponse rsp) {
            // On ret 0 the reply is parsed into a new result and checked against the
            // anti-addiction rules. Any other ret is reported to the game as a failure.
            Logger.d("YSDK_LOGIN_GUEST", "check token ret " + rsp.ret + " , flag " + rsp.flag);
            if (rsp.ret == 0) {
                final GuestUserLoginRet loginRet = new GuestUserLoginRet();
                loginRet.parseGuestLoginResponse(rsp);

                // Failing outcomes (3103, 3101) are notified and reported but not saved, so the
                // cache keeps its earlier record. The visitor outcome forces ret 0 and flag 0 and
                // stores the result.
                boolean shouldIntercept = AntiAddictionApi.getInstance().checkAntiAddictionLoginRules(rsp.getJudgeLoginData(), rsp.getVisitorLoginData(), new LoginAntiAddictCallBack() {
                    @Override
                    public void onRegisterRealName() {
                        loginRet.ret = 1;
                        loginRet.flag = 3103;
                        loginRet.msg = "user need register realname";
                        notifyGameLogin(loginRet);
                        reportGuestLoginEvent(loginRet, mRequestStartTime);
                    }

                    @Override
                    public void onVisitorLogin() {
                        loginRet.ret = 0;
                        loginRet.flag = 0;
                        loginRet.msg = "visitor login";
                        saveGuestLoginRetToDB(loginRet);
                        notifyGameLogin(loginRet);
                        reportGuestLoginEvent(loginRet, mRequestStartTime);
                    }

                    @Override
                    public void onRealNameCheckFailed() {
                        loginRet.ret = 1;
                        loginRet.flag = 3101;
                        loginRet.msg = "user not register realname";
                        notifyGameLogin(loginRet);
                        reportGuestLoginEvent(loginRet, mRequestStartTime);
                    }

                    @Override
                    public void onRequestLogin(int visitorSwitch) {
                        // Passes control to the handler thread with visitorSwitch in arg1 and the
                        // parsed result in obj. Nothing is notified here; the second request's
                        // handler does that.
                        Message msg = new Message();
                        msg.what = MSG_UI_USER_GUEST_REALNAME_LOGIN;
                        msg.arg1 = visitorSwitch;
                        msg.obj = loginRet;
                        mUiHandler.sendMessage(msg);
                    }

                    @Override
                    public void onExecuteInstruction(AntiAddictRet antiAddictRet) {
                        // Saves and notifies the result with ret and flag as parsed from the
                        // server.
                        saveGuestLoginRetToDB(loginRet);
                        notifyGameLogin(loginRet);
                        reportGuestLoginEvent(loginRet, mRequestStartTime);
                    }
                }, mIsCheckRealName);
                // When the check intercepts, the callbacks above own the outcome. Returning here
                // avoids saving and notifying a second time.
                if (shouldIntercept) {
                    return;
                }

                // login success
                saveGuestLoginRetToDB(loginRet);
                notifyGameLogin(loginRet);
                reportGuestLoginEvent(loginRet, mRequestStartTime);

            } else {
                // Server failure: the game sees flag 100105, while the server's own flag goes into
                // errorCode and its message is passed on. For example, a reply with flag 42 yields
                // flag 100105 and errorCode 42. Nothing is saved.
                final GuestUserLoginRet loginRet = new GuestUserLoginRet();
                loginRet.ret = 1;
                loginRet.flag = 100105;
                loginRet.errorCode = rsp.flag;
                loginRet.msg = rsp.msg;

                notifyGameLogin(loginRet);
                reportGuestLoginEvent(loginRet, mRequestStartTime);

                // visitor login fail
                if (mIsCheckRealName) {
                    AntiAddictionApi.getInstance().onRegisterWindowClose();
                }
            }
        }

        @Override
        public void onResponse(Object rsp) {
            // Entry point from the request layer. The cast means any reply other than
            // GuestUserLoginResponse throws ClassCastException.
            onResponse((GuestUserLoginResponse) rsp);
        }
    }

    /******************************************************************************/
    // SQL
    private GuestUserLoginRet readLastGuestUserLoginRetFormDB() {
        Logger.d(LOG_TAG, "read Last GuestUserLoginRet Form DB");
        return GuestUserTableModel.readLastUserLoginRet();
    }

    /**
     * Sets the cache before writing, so getGuestLoginRet returns the new result even if the write
     * returns false. None of the callers in this class use the boolean.
     */
    final boolean saveGuestLoginRetToDB(GuestUserLoginRet loginRet) {
        Logger.d(LOG_TAG, "save saveGuestLoginRetToDB To DB");
        mLocalLoginRet = loginRet;
        return GuestUserTableModel.saveUserLoginRet(loginRet);
    }

    /**
     * Fields are collected inside try, so an exception while reading them still lets the event be
     * sent with the fields added so far.
     */
    final void reportGuestLoginEvent(GuestUserLoginRet loginRet, long requestTime) {
        Logger.d("reportGuestLogin");

        Map<String, String> dataMaps = new HashMap<String, String>();
        try {
            dataMaps.put("isFirst", String.valueOf(loginRet.getUserType()));
            dataMaps.put("channel", YSDKSystem.getInstance().getChannelId());
            dataMaps.put("regChannel", loginRet.getRegChannel());
            dataMaps.put("offerid", YSDKSystem.getInstance().getOfferId());
            dataMaps.put("loginPlatform", STAT_LOGIN_PLATFORM_GUEST);
            dataMaps.put("loginType", "6");
            dataMaps.put("loginErrorCode", String.valueOf(loginRet.flag));
            dataMaps.put("loginResponseErrorCode", String.valueOf(loginRet.errorCode));
            dataMaps.put("loginIsVisitor", AntiAddictionApi.getInstance().isVisitorState() ? "1" : "0");
            Logger.d("loginIsVisitor" + (AntiAddictionApi.getInstance().isVisitorState() ? "1" : "0"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The event counts as success only when flag is 0; any other flag, including 3103 and
        // 100105, is reported as a failure.
        String event = loginRet.flag == 0 ? "YSDK_User_Login_Success" : "YSDK_User_Login_Fail";
        StatHelper.reportEventData(event, loginRet.flag, loginRet.msg, 7, loginRet.open_id, dataMaps, requestTime, true, StatConstants.EventType.Click, "");

    }


    private class HandlerInUI extends Handler {
        public HandlerInUI(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The real-name message is acted on only when obj is a GuestUserLoginRet; other
            // message codes are ignored.
            switch (msg.what) {
                case MSG_UI_USER_GUEST_LOGIN:
                    Logger.d(LOG_TAG, "loginAsync");
                    loginAsync();
                    break;
                case MSG_UI_USER_GUEST_REALNAME_LOGIN:
                    if (msg.obj instanceof GuestUserLoginRet) {
                        verifyRealnameLoginAsync((GuestUserLoginRet) msg.obj, msg.arg1);
                    }
                    break;
            }
        }
    }

    /**
     * Re-sends the login request with the visitor switch and a real-name-checking handler. The
     * passed result only decides whether a request is made: it is then replaced by the cached
     * record, whose open_id and channel are sent. Unlike loginAsync, this path sends no request
     * report.
     */
    private void verifyRealnameLoginAsync(GuestUserLoginRet loginRet, int visitorSwitch) {
        if (loginRet != null) {
            long requestTime = System.currentTimeMillis() / 1000;
            // start request token
            GuestUserCheckResponesHandler handler = new GuestUserCheckResponesHandler(requestTime, true);

            loginRet = getGuestLoginRet();
            GuestUserLoginRequest request = new GuestUserLoginRequest(loginRet.open_id, loginRet.getRegChannel(), handler);
            request.setVisitorSwitch(visitorSwitch);
            YSDKServer.getInstance().doRequest(request);
        }
    }
}
