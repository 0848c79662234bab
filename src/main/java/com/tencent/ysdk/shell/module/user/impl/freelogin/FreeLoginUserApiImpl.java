/*
 * Singleton facade for logging in from a cloud-provided login-info string. setLoginInfo parses
 * that JSON into cached ids, tokens, an auto-login switch and a platform, and the getters and
 * validity checks read those cached values. Login calls record the chosen platform, then delegate
 * to a UserInnerInterface module found under the name "user_free_login" and cached once found. The
 * class registers itself as that module's listener, stamping the chosen platform onto each login
 * result before relaying it to the caller's listener. Without the module, delegating calls log an
 * error and return null, false or a failure record.
 */
package com.tencent.ysdk.shell.module.user.impl.freelogin;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.freelogin.IFreeLoginUserApi;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.user.impl.UserInnerInterface;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@YSDKSupportVersion("1.3.3")
public class FreeLoginUserApiImpl implements UserListener, IFreeLoginUserApi {
    private static final String AUTO_LOGIN_KEY_OPEN = "1";
    private static final String AUTO_LOGIN_KEY_CLOSE = "0";
    private static final String WX_PLATFORM = "2";
    private static final String QQ_PLATFORM = "1";
    private static final String LOGIN_PLATFORM = "loginPlatform";
    private static final String LOGIN_CHANNEL = "loginChannel";
    private static final String IS_AUTO_LOGIN = "isAutoLogin";
    // 自动登录的超时时间（单位：秒）
    private static final int AUTO_LOGIN_TIMEOUT_SECOND = 2;

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed object.
     */
    private static volatile FreeLoginUserApiImpl instance;
    /**
     * Set by setUserListener; every notification from the inner module is relayed to it after this
     * class has handled it.
     */
    private UserListener mOutListener;

    private String mGOpenID;
    private String mGToken;
    private String mPayToken;
    private int mLoginMode;
    private String mAutoLogin;
    private int mLoginChannel;
    /**
     * Raw string last passed to setLoginInfo; any non-empty value makes isCloudEnv true and is
     * required by isLoginInfoVaild.
     */
    private String mLoginInfo;
    private int mYYBPluginVersion;

    /**
     * Parsed from the loginPlatform field, and QQ until setLoginInfo supplies it;
     * isFreeAutoLoginValid checks it.
     */
    private ePlatform mLoginPlatformFormInfo = ePlatform.QQ;
    /**
     * Platform given to the last login or loginWithMemory call; while null, getLoginRecord returns
     * a failure record and OnLoginNotify leaves the platform unchanged.
     */
    private ePlatform mLoginPlatform;

    private String mGuid;
    private UserLoginRet mUserLoginRet;

    private FreeLoginUserApiImpl() {

    }

    /**
     * The unsynchronized read is the fast path; the lock and second null check make sure only one
     * instance is created when threads race on first use.
     */
    public static FreeLoginUserApiImpl getInstance() {
        if (instance == null) {
            synchronized (FreeLoginUserApiImpl.class) {
                if (instance == null) {
                    instance = new FreeLoginUserApiImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Only the exact string "2" maps to WX; null, empty, "1" or any other value yields QQ, so the
     * result is never Guest.
     */
    private ePlatform getLoginPlatformByString(String platformString){
        if(!TextUtils.isEmpty(platformString)){
            if(WX_PLATFORM.equals(platformString)){
                return ePlatform.WX;
            }
        }
        return ePlatform.QQ;
    }
    private UserInnerInterface mUserInnerInterfaceImp;

    /**
     * A failed lookup is not cached, so each later call asks the module registry again; a module
     * that does not implement UserInnerInterface also gives null.
     */
    private UserInnerInterface getOrLoadUserInnerInterface() {

        if (mUserInnerInterfaceImp != null) {
            return mUserInnerInterfaceImp;
        }

        ModuleManager moduleManager = ModuleManager.getInstance();

        if (moduleManager != null) {
            Module module = moduleManager.getModuleByName("user_free_login");
            if (module instanceof UserInnerInterface) {
                this.mUserInnerInterfaceImp = (UserInnerInterface) module;
            }
        }
        return mUserInnerInterfaceImp;
    }

    @Override
    public void OnLoginNotify(UserLoginRet uRet) {
        // The same object is stored and forwarded, so the platform overwrite is what both
        // isHasLogin and the caller's listener see.
        mUserLoginRet = uRet;
        if (mUserLoginRet != null) {
            if (mLoginPlatform != null) {
                mUserLoginRet.platform = mLoginPlatform.val();
            }
        }
        Logger.d("YSDK_LOGIN", "OnLoginNotify>>>");
        if (mOutListener != null) {
            mOutListener.OnLoginNotify(uRet);
        }
    }

    @Override
    public void OnRelationNotify(UserRelationRet uRet) {
        if (mOutListener != null) {
            mOutListener.OnRelationNotify(uRet);
        }
    }

    @Override
    public void OnWakeupNotify(WakeupRet ret) {
        if (mOutListener != null) {
            mOutListener.OnWakeupNotify(ret);
        }
    }

    /**
     * 获取是否是自动登录
     *
     * @return
     */
    public boolean getIsAutoLogin() {
        boolean autoLogin = false;
        // Only the exact value "1" enables auto login; "0", empty or anything else gives false.
        if (!TextUtils.isEmpty(mAutoLogin) && mAutoLogin.equals(AUTO_LOGIN_KEY_OPEN)) {
            autoLogin = true;
        }
        Logger.d("YSDK_LOGIN", "getIsAutoLogin=" + autoLogin);
        return autoLogin;
    }

    /**
     * 获取云服登陆记录
     *
     * @return
     */
    public UserLoginRet getLaunchRecord() {

        UserInnerInterface userInnerInterface = getOrLoadUserInnerInterface();
        if (userInnerInterface != null) {
            return userInnerInterface.getLaunchRecord();
        } else {
            String message = CommonUtils.getCommonNotifyMsg("getLaunchRecord");
            Logger.e("YSDK_LOGIN_FREE", message);
        }
        return null;
    }

    /**
     * 获取云服登陆渠道
     *
     * @return
     */
    public int getLoginChannel() {
        return mLoginChannel;
    }

    /**
     * 获取云服登陆信息
     *
     * @return
     */
    @Override
    public String getLoginInfo() {
        return mLoginInfo;
    }

    /**
     * 获取当前登录模式
     *
     * @return
     */
    public int getLoginMode() {
        return mLoginMode;
    }


    /**
     * 获取登录渠道
     *
     * @return
     */
    @Override
    public ePlatform getLoginPlatformFormInfo() {
        return mLoginPlatformFormInfo;
    }

    /**
     * 获取当前登录的Record
     *
     * @return
     */
    public UserLoginRet getLoginRecord() {

        UserInnerInterface userInnerInterface = getOrLoadUserInnerInterface();
        UserLoginRet ret = null;

        // Both the module and a platform chosen by a login call are required; otherwise the module
        // is not asked and a new record with ret 1 and flag 1005 is returned.
        if (userInnerInterface != null && mLoginPlatform != null) {
            ret = userInnerInterface.getLoginRecord();
            // The module's record is changed in place to carry the platform chosen at login.
            ret.platform = mLoginPlatform.val();
        } else {
            Logger.d("YSDK_LOGIN", "getLoginRecord>>>null");
            ret = new UserLoginRet();
            ret.ret = 1;
            ret.flag = 1005;
            return ret;
        }
        // Type is 3 when the chosen platform is WX and 1 for every other platform, written into
        // the token entry returned by getTokenByType(6).
        int type = 1;

        if (mLoginPlatform == ePlatform.WX) {
            type = 3;
        }

        //WX lib, +2 based on QQ offset
        ret.getTokenByType(6).type
                = type;

        return ret;
    }

    /**
     * 获取CloudGame 相应的offerId
     *
     * @return
     */
    public String getOfferId() {
        // Re-parses mLoginInfo on each call; a parse error is logged and gives an empty string, as
        // does a missing "offerid" key.
        try {
            JSONObject jobj = new JSONObject(mLoginInfo);
            return jobj.optString("offerid");
        } catch (JSONException e) {
            Logger.e("sandbox", e);
        }
        return "";
    }

    /**
     * 获取cloudGame的支付token
     *
     * @return
     */
    public String getPayToken() {
        return mPayToken;
    }

    /**
     * 获取cloudGame的token
     *
     * @return
     */
    public String getToken() {
        return mGToken;
    }

    /**
     * 获取插件版本号
     *
     * @return
     */
    public int getYYBPluginVersion() {
        return mYYBPluginVersion;
    }

    /**
     * 获取cloudGame的openId
     *
     * @return
     */
    public String getgOpenID() {
        return mGOpenID;
    }

    /**
     * 唤起游戏处理
     *
     * @param intent
     * @return
     */
    public WakeupRet handleIntent(Intent intent) {
        UserInnerInterface userInnerInterface = getOrLoadUserInnerInterface();
        if (userInnerInterface != null) {
            return userInnerInterface.handleIntent(intent);
        } else {
            String message = CommonUtils.getCommonNotifyMsg("handleIntent");
            Logger.e("YSDK_LOGIN_FREE", message);
        }
        return null;
    }

    /**
     * 是否在云服环境
     *
     * @return
     */
    public boolean isCloudEnv() {
        // Only emptiness is tested, so a non-empty string that is not valid JSON still counts as a
        // cloud environment.
        if (!TextUtils.isEmpty(mLoginInfo)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isDebug() {
        return YSDKSystem.getInstance().isDebug();
    }

    /**
     * 是否走自动登录
     *
     * @return
     */
    @Override
    public boolean isFreeAutoLoginValid() {
        boolean flag = false;
        // Needs non-empty login info, a non-Guest parsed platform and an isAutoLogin value of "1".
        if (isLoginInfoVaild(mLoginPlatformFormInfo.val()) && getIsAutoLogin()) {
            // 需要获取到正确的loginInfo值和对应的自动登录字段
            flag = true;
        }
        Logger.d("YSDK_LOGIN", "isFreeAutoLoginValid>>>" + flag);
        return flag;
    }

    /**
     * 返回值指示 是否为free游戏走自动登录
     *
     * @return
     */
    public boolean isFreeLogin() {
        // Recognized purely by the "cloudgame_" prefix on the parsed cloudToken; a missing token
        // gives an empty string and so false.
        return !TextUtils.isEmpty(mGToken) && mGToken.startsWith("cloudgame_");
    }

    /**
     * 是否已登录
     *
     * @return
     */
    public boolean isHasLogin() {
        // Logged in means the last result delivered to OnLoginNotify has flag 0; before any
        // notification it is null and this returns false.
        if (mUserLoginRet != null && mUserLoginRet.flag == 0) {
            return true;
        }
        return false;
    }

    /**
     * 获取 LoginInfo 是否有效
     *
     * @return
     */
    public boolean isLoginInfoVaild(int platform) {
        return isLoginInfoVaild(platform, false);
    }

    public boolean isLoginInfoVaild(int checkPlatform, boolean report) {
        // The JSON content is not inspected here: any non-empty login info with a platform other
        // than Guest counts as valid.
        boolean isValid = !TextUtils.isEmpty(mLoginInfo) && (checkPlatform != ePlatform.Guest.val());
        Logger.debug("YSDK", "isLoginInfoVaild>>>isValid:" + isValid + ", platform:" + checkPlatform);

        // The reported event has ret -1 and flag 103103 when valid or 103102 when not, with the
        // raw login info in the message on failure and the time in seconds.
        if (report) {
            // 仅在 report 为 true 时上报
            FreeLoginRet ret = new FreeLoginRet();
            ret.ret = -1;
            ret.flag = isValid ? 103103 : 103102;
            ret.msg = isValid ? "login info is valid" : "login info is inValid, platform" + checkPlatform + ", loginInfo:" + mLoginInfo;

            FreeLoginUserModule.reportFreeLoginEvent(ret, System.currentTimeMillis() / 1000);
        }

        return isValid;
    }

    /**
     * login with param
     *
     * @param platform
     */
    public void login(ePlatform platform) {
        // The platform is recorded before delegating, so it is kept even when the module is
        // missing and later stamps every login result and record.
        this.mLoginPlatform = platform;
        UserInnerInterface userInnerInterface = getOrLoadUserInnerInterface();
        if (userInnerInterface != null) {
            userInnerInterface.login();
        } else {
            String message = CommonUtils.getCommonNotifyMsg("login");
            Logger.e("YSDK_LOGIN_FREE", message);
        }
    }

    // 登录前置调用，使用内存模式登录并拷贝登录结果
    @Override
    public int loginBeforeCheck(ePlatform platform, UserLoginRet ret) {
        // Copies whatever OnLoginNotify last stored, which reflects this call only if the module
        // notified before returning; returns the copied platform, or 0 when ret is null.
        this.loginWithMemory(platform);
        if (ret != null) {
            ret.copy(mUserLoginRet);
        }
        Logger.d("YSDK_LOGIN", "loginBeforeCheck return");
        return ret != null ? ret.platform : 0;
    }

    /**
     * 使用云服登陆记录
     */
    public void loginWithLaunchRecord() {
        UserInnerInterface userInnerInterface = getOrLoadUserInnerInterface();
        if (userInnerInterface != null) {
            userInnerInterface.loginWithLaunchRecord();
        } else {
            String message = CommonUtils.getCommonNotifyMsg("loginWithLaunchRecord");
            Logger.e("YSDK_LOGIN_FREE", message);
        }

    }

    /**
     * 使用本地登陆记录
     *
     * @param flag
     */
    public void loginWithLocalRecord(boolean flag) {
        UserInnerInterface userInnerInterface = getOrLoadUserInnerInterface();
        if (userInnerInterface != null) {
            userInnerInterface.loginWithLocalRecord(flag);
        } else {
            String message = CommonUtils.getCommonNotifyMsg("loginWithLocalRecord");
            Logger.e("YSDK_LOGIN_FREE", message);
        }
    }

    /**
     * 使用内存模式登录
     */
    public void loginWithMemory(ePlatform platform) {
        this.mLoginPlatform = platform;
        UserInnerInterface userInnerInterface = getOrLoadUserInnerInterface();
        if (userInnerInterface != null) {
            userInnerInterface.loginWithMemory();
        } else {
            String message = CommonUtils.getCommonNotifyMsg("loginWithMemory");
            Logger.e("YSDK_LOGIN_FREE", message);
        }
    }

    /**
     * 登出
     */
    public void logout() {
        UserInnerInterface userInnerInterface = getOrLoadUserInnerInterface();
        if (userInnerInterface != null) {
            userInnerInterface.logout();
        } else {
            String message = CommonUtils.getCommonNotifyMsg("logout");
            Logger.e("YSDK_LOGIN_FREE", message);
        }
    }

    /**
     * Activity 结果回调
     *
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        data
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        boolean ret = false;
        UserInnerInterface userInnerInterface = getOrLoadUserInnerInterface();

        if (userInnerInterface != null) {
            ret = userInnerInterface.onActivityResult(requestCode, resultCode, data);
        } else {
            String message = CommonUtils.getCommonNotifyMsg("onActivityResult");
            Logger.e("YSDK_LOGIN_FREE", message);
        }
        return ret;
    }

    /**
     * 请求qq 或者 wx的用户信息
     *
     * @param listener
     */
    public void queryUserInfo(UserRelationListener listener) {
        UserInnerInterface userInnerInterface = getOrLoadUserInnerInterface();
        if (userInnerInterface != null) {
            userInnerInterface.queryUserInfo(listener);
        } else {
            String message = CommonUtils.getCommonNotifyMsg("queryUserInfo");
            Logger.e("YSDK_LOGIN_FREE", message);
        }
    }

    /**
     * 设置免登陆数据，此处只是简单解析
     *
     * @param info info
     */
    @Override
    public void setLoginInfo(String info) {
        Logger.d("YSDK_LOGIN", "setLoginInfo>>>");
        // Stored before the emptiness check, so empty input clears the login info while the other
        // cached fields keep their earlier values.
        mLoginInfo = info;

        if (YSDKTextUtils.ckIsEmpty(info)) {

            return;
        }

        // Missing keys give optString and optInt defaults of empty string or 0, so only malformed
        // outer JSON or a failure inside parseData reaches the catch; fields already assigned keep
        // their new values.
        try {
            JSONObject jobj = new JSONObject(info);
            mGOpenID = jobj.optString("cloudUserID");
            mGToken = jobj.optString("cloudToken");
            mPayToken = jobj.optString("cloudPayToken");
            mLoginMode = jobj.optInt("loginMode");
            mAutoLogin = jobj.optString(IS_AUTO_LOGIN);
            mLoginChannel = jobj.optInt(LOGIN_CHANNEL);
            mLoginPlatformFormInfo = this.getLoginPlatformByString(jobj.optString(LOGIN_PLATFORM));
            String dataString = jobj.optString("data");
            parseData(dataString);

        } catch (JSONException e) {
            Logger.e("sandbox", e);
        }

        Logger.d("YSDK_LOGIN", "info, mGOpenID=" + mGOpenID + ", autoLogin=" + mAutoLogin + ", loginPlatformFormInfo=" + mLoginPlatformFormInfo);
    }

    /**
     * 设置listener
     *
     * @param listener
     */
    public void setUserListener(UserListener listener) {
        mOutListener = listener;
        UserInnerInterface userInnerInterface = getOrLoadUserInnerInterface();
        if (userInnerInterface != null) {
            // Registers this object rather than the caller's listener, so each result passes
            // through OnLoginNotify's platform stamping before it is relayed.
            userInnerInterface.setUserListener(this);
        } else {
            String message = CommonUtils.getCommonNotifyMsg("setUserListener");
            Logger.e("YSDK_LOGIN_FREE", message);
        }
    }

    /**
     * Declares JSONException so a malformed decoded payload aborts setLoginInfo's parse; "none" in
     * any letter case counts as no data.
     */
    private void parseData(String dataString) throws JSONException {
        if (TextUtils.isEmpty(dataString) || "none".equalsIgnoreCase(dataString)) {
            return;
        }
        // Turns each literal "0x3D" in the text back into "=" so the Base64 padding decodes.
        String base64Encoded = dataString.replace("0x3D", "=");
        byte[] base64DecodedData = null;
        try {
            // Invalid Base64 is printed and leaves the array null, so the method returns without
            // touching any field.
            base64DecodedData = Base64.decode(base64Encoded.getBytes("US-ASCII"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (base64DecodedData != null && base64DecodedData.length > 0) {
            String decodedData = "";
            try {
                decodedData = new String(base64DecodedData, "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(decodedData)) {
                return;
            }
            // The decoded text must be a JSON object, or the exception reaches setLoginInfo; a
            // missing "yyb_extra" object gives null, which parseYybExtra ignores.
            JSONObject dataObject = new JSONObject(decodedData);
            JSONObject yybExtra = dataObject.optJSONObject("yyb_extra");
            parseYybExtra(yybExtra);
        }
    }

    private void parseYybExtra(JSONObject yyb_extra) {
        if (yyb_extra == null) {
            return;
        }

        // Missing keys leave the guid empty and the plugin version 0.
        mGuid = yyb_extra.optString("guid");
        mYYBPluginVersion = yyb_extra.optInt("yybPluginVersion");
    }

    public String getGuid() {
        return mGuid;
    }

}
