/*
 * Singleton front end that forwards free-login and cloud-game calls to the module registered under
 * "user_free_login". The module is looked up lazily and cached in two forms: a CloudLoginService
 * for login flows and a CgUserInterface for cloud-game data. setUserListener registers this
 * manager as the module's listener, so each login result passes through OnLoginNotify before it
 * reaches the app's listener. setLoginInfo parses the raw login string into a CgInfo, stores its
 * JSON and pushes it to the cloud-game interface, and the validity checks read that parsed state.
 * When the module is missing, calls log an error and do nothing or return a fallback value.
 */
package app.login.freelogin;

import app.sdk.core.internal.common.log.Logger2;
import app.util.ValueUtils;
import app.sdk.core.internal.module.BaseLoginModule;
import app.sdk.core.internal.module.ModuleManager;
import app.sdk.core.internal.module.user.cloud.CgUserInterface;
import app.sdk.core.internal.module.user.cloud.CloudLoginService;
import app.sdk.core.internal.module.user.cloud.data.CgInfo;
import app.sdk.core.internal.module.user.cloud.data.CgInfoParser;
import app.sdk.core.internal.module.user.cloud.data.CloudValidator;
import app.sdk.core.internal.module.user.cloud.data.DebugLog;
import app.sdk.core.internal.module.user.cloud.data.InfoStore;

import android.content.Intent;
import android.text.TextUtils;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.freelogin.IFreeLoginUserApi;

/**
 * One instance serves two roles: it is the user callback target handed to the module, and it is
 * the free-login API that callers query.
 */
@YSDKSupportVersion("1.3.3")
public class FreeLoginManager implements UserListener, IFreeLoginUserApi {

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly built instance.
     */
    private static volatile FreeLoginManager INSTANCE;

    private CloudLoginService freeLoginModule;
    private CgUserInterface cgUserInterface;
    private String loginInfo;
    /**
     * Starts as QQ and is what getLoginPlatformFormInfo returns; no code in this class assigns it
     * again.
     */
    private ePlatform platformFromInfo = ePlatform.QQ;

    /**
     * Platform from the latest loginWithPlatform or loginWithMemory call; it stays null until one
     * of them runs.
     */
    private ePlatform loginPlatform;

    private UserListener userListener;
    /**
     * Replaced by every OnLoginNotify call, even with null; loginBeforeCheck copies from it.
     */
    private UserLoginRet lastLoginRet;
    private int loginState;

    private String accountId;
    private String accountKey;
    private CgInfo cgLoginInfo;


    private FreeLoginManager() {
        // A default CgInfo lets the getters and validity checks work before setLoginInfo is ever
        // called.
        cgLoginInfo = CgInfo.createDefault();
    }

    /**
     * The outer null check skips the lock once the instance exists; the inner check stops two
     * threads that both saw null from each building one.
     */
    public static FreeLoginManager getInstance() {
        if (INSTANCE == null) {
            synchronized (FreeLoginManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new FreeLoginManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * A reference is cached only once found, so a call made before the module is registered
     * returns null and the next call looks again. A registered module that is not a
     * CloudLoginService keeps returning null.
     */
    private CloudLoginService getFreeLoginModule() {
        if (freeLoginModule != null) {
            return freeLoginModule;
        }
        ModuleManager moduleManager = ModuleManager.getInstance();
        if (moduleManager != null) {
            BaseLoginModule baseLoginModule = moduleManager.getModule("user_free_login");
            if (baseLoginModule instanceof CloudLoginService) {
                freeLoginModule = (CloudLoginService) baseLoginModule;
            }
        }
        return freeLoginModule;
    }

    // The same registered module also serves as the cloud game user interface
    private CgUserInterface getCgUserInterface() {
        if (cgUserInterface != null) {
            return cgUserInterface;
        }
        ModuleManager moduleManager = ModuleManager.getInstance();
        if (moduleManager != null) {
            BaseLoginModule baseLoginModule = moduleManager.getModule("user_free_login");
            if (baseLoginModule instanceof CgUserInterface) {
                cgUserInterface = (CgUserInterface) baseLoginModule;
            }
        }
        return cgUserInterface;
    }

    @Override
    public void OnLoginNotify(UserLoginRet rsp) {
        // Stored before the null check, so a null result also replaces the earlier record.
        lastLoginRet = rsp;
        // The requested platform overrides whatever the module wrote. For example,
        // loginWithPlatform(QQ) followed by any result sets rsp.platform to QQ.val().
        if (rsp != null && loginPlatform != null) {
            rsp.platform = loginPlatform.val();
        }
        Logger2.info("YSDK_LOGIN", "OnLoginNotify>>>");
        if (userListener != null) {
            userListener.OnLoginNotify(rsp);
        }
    }

    @Override
    public void OnRelationNotify(UserRelationRet userRelationRet) {
        if (userListener != null) {
            userListener.OnRelationNotify(userRelationRet);
        }
    }

    @Override
    public void OnWakeupNotify(WakeupRet wakeupRet) {
        if (userListener != null) {
            userListener.OnWakeupNotify(wakeupRet);
        }
    }

    public void loginWithPlatform(ePlatform platform) {
        // Recorded before scheduling so OnLoginNotify can stamp it on the result; it is recorded
        // even when the module is missing.
        loginPlatform = platform;
        CloudLoginService module = getFreeLoginModule();
        if (module != null) {
            module.scheduleLogin();
        } else {
            Logger2.error("YSDK_LOGIN_FREE", ValueUtils.initRequiredMessage("login"));
        }
    }

    /**
     * The app listener is kept here while the module gets this manager, so results are adjusted in
     * OnLoginNotify before being passed on.
     */
    public void setUserListener(UserListener listener) {
        userListener = listener;
        CloudLoginService module = getFreeLoginModule();
        if (module != null) {
            module.setUserListener(this);
        } else {
            Logger2.error("YSDK_LOGIN_FREE", ValueUtils.initRequiredMessage("setUserListener"));
        }
    }

    public void loginWithLocalRecord(boolean isUseOnce) {
        CloudLoginService module = getFreeLoginModule();
        if (module != null) {
            module.loginWithLocalRecord(isUseOnce);
        } else {
            Logger2.error("YSDK_LOGIN_FREE", ValueUtils.initRequiredMessage("loginWithLocalRecord"));
        }
    }

    /**
     * Same check as validateLoginInfo, without sending a report.
     */
    public boolean isLoginInfoValid(int platform) {
        return validateLoginInfo(platform, false);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        CloudLoginService module = getFreeLoginModule();
        if (module != null) {
            return module.onActivityResult(requestCode, resultCode, data);
        }
        Logger2.error("YSDK_LOGIN_FREE", ValueUtils.initRequiredMessage("onActivityResult"));
        return false;
    }

    /**
     * Valid only when raw login info has been set and is non-empty and the platform is not Guest;
     * the string's content is not parsed here. For example, any login info with the Guest value
     * gives false.
     */
    public boolean validateLoginInfo(int platform, boolean needReport) {
        boolean isValid = true;
        if (TextUtils.isEmpty(loginInfo) || platform == ePlatform.Guest.val()) {
            isValid = false;
        }

        Logger2.debug("YSDK", "isLoginInfoVaild>>>isValid:" + isValid + ", mLoginInfo:" + loginInfo + ", platform:" + platform);
        if (needReport) {
            // The report always carries ret -1; its flag and message differ by validity, and its
            // timestamp is in seconds.
            FreeLoginRet ret = new FreeLoginRet();
            ret.ret = -1;
            ret.flag = isValid ? 103103 : 103102;
            ret.msg = isValid ? "login info is valid" : "login info is inValid, platform" + platform + ", loginInfo:" + loginInfo;
            FreeLoginUserModule.reportFreeLoginEvent(ret, System.currentTimeMillis() / 1000);
        }
        return isValid;
    }

    public void loginWithLaunchRecord() {
        CloudLoginService freeLoginModule = getFreeLoginModule();
        if (freeLoginModule != null) {
            freeLoginModule.loginWithLaunchRecord();
        } else {
            Logger2.error("YSDK_LOGIN_FREE", ValueUtils.initRequiredMessage("loginWithLaunchRecord"));
        }
    }

    /**
     * Works like loginWithPlatform but asks the module for a background login.
     */
    public void loginWithMemory(ePlatform platform) {
        loginPlatform = platform;
        CloudLoginService freeLoginModule = getFreeLoginModule();
        if (freeLoginModule != null) {
            freeLoginModule.scheduleBackgroundLogin();
        } else {
            Logger2.error("YSDK_LOGIN_FREE", ValueUtils.initRequiredMessage("loginWithMemory"));
        }
    }

    public void logout() {
        CloudLoginService module = getFreeLoginModule();
        if (module != null) {
            module.logout();
        } else {
            Logger2.error("YSDK_LOGIN_FREE", ValueUtils.initRequiredMessage("logout"));
        }
    }

    public boolean cgInnerLogin(ePlatform platform) {
        // platform is dereferenced for the log before anything else, so it must not be null.
        Logger2.info("YSDK_CG_LOGIN", "cgInnerLogin " + platform.pfStr());
        CgUserInterface cgUserInterface = getCgUserInterface();
        if (cgUserInterface == null) {
            Logger2.error("YSDK", "cgInnerLogin is null");
            return false;
        } else {
            return cgUserInterface.cgLogin(platform);
        }
    }

    /**
     * Without the module, a new result with ret 1 and flag 1005 is returned instead of null.
     */
    public UserLoginRet getLoginRecord() {
        UserLoginRet rst = null;
        CloudLoginService module = getFreeLoginModule();
        if (module != null) {
            rst = module.getLoginRecord();
        } else {
            Logger2.info("YSDK_LOGIN", "getLoginRecord>>>null");
            rst = new UserLoginRet();
            rst.ret = 1;
            rst.flag = 1005;

        }
        return rst;
    }


    public CgInfo getCgLoginInfo() {
        // Callers get a default CgInfo instead of null.
        return cgLoginInfo == null ? CgInfo.createDefault() : cgLoginInfo;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccountKey() {
        return accountKey;
    }

    @Override
    public String getCloudBizId() {
        // An empty string, not null, comes back when the interface is missing; the next two
        // getters behave the same way.
        CgUserInterface cgUserInterface = getCgUserInterface();
        if (cgUserInterface == null) {
            return "";
        }
        return cgUserInterface.getCloudBizId();
    }

    @Override
    public String getCloudChannelId() {
        CgUserInterface cgUserInterface = getCgUserInterface();
        if (cgUserInterface == null) {
            return "";
        }
        return cgUserInterface.getCloudChannelId();
    }

    @Override
    public String getCloudPlatformId() {
        CgUserInterface cgUserInterface = getCgUserInterface();
        if (cgUserInterface == null) {
            return "";
        }
        return cgUserInterface.getCloudPlatformId();
    }

    @Override
    public String getLoginInfo() {
        return loginInfo;
    }

    @Override
    public ePlatform getLoginPlatformFormInfo() {
        return platformFromInfo;
    }

    public int getLoginState() {
        return loginState;
    }

    @Override
    public boolean isCloudEnv() {
        CgUserInterface cgUserInterface = getCgUserInterface();
        if (cgUserInterface == null) {
            return false;
        }
        boolean b = cgUserInterface.isCloudGameEnv();
        Logger2.info("YSDK_CG_LOGIN", "isCloudEnv= " + b);
        return b;
    }

    @Override
    public boolean isCloudLaunchInfoValid() {
        // True only when the parsed info is valid and its platform passes the third platform
        // check. userCloudLoginRecord applies the first and second checks instead.
        return CgInfo.isValid(cgLoginInfo) && CloudValidator.isPlatformThree(cgLoginInfo.getPlatform());
    }

    @Override
    public boolean isDebug() {
        return com.tencent.ysdk.shell.framework.YSDKSystem.getInstance().isDebug();
    }

    @Override
    public int loginBeforeCheck(ePlatform platform, UserLoginRet loginRet) {
        // The copy below runs right after scheduling, so it holds whatever lastLoginRet contains
        // at that moment; that may be an earlier login's result unless the module's callback has
        // already run.
        loginWithMemory(platform);
        if (loginRet != null) {
            loginRet.copy(lastLoginRet);
        }
        Logger2.info("YSDK_LOGIN", "loginBeforeCheck return");
        // Returns 0 when no result object was passed, otherwise the platform of the copied result.
        return loginRet == null ? 0 : loginRet.platform;
    }

    @Override
    public void sendGameEvent(String msg) {
        CgUserInterface cgUserInterface = getCgUserInterface();
        if (cgUserInterface == null) {
            Logger2.error("YSDK", "sendGameEvent but cgUserInterface is null");
            return;
        }
        cgUserInterface.sendGameEvent(msg);
    }

    @Override
    public void setLoginInfo(String data) {
        Logger2.info("YSDK_LOGIN", "setLoginInfo>>>" + data);
        // The raw string is kept for validateLoginInfo and getLoginInfo. The parsed copy is saved
        // as JSON under "FreeLoginInfoActivity" before it is pushed to the cloud-game interface.
        // It is saved even when the interface is missing, and setupCGLoginInfo can push it later.
        loginInfo = data;
        CgInfoParser cgInfoParser = new CgInfoParser();
        cgLoginInfo = cgInfoParser.parse(data);
        InfoStore.save("FreeLoginInfoActivity", cgLoginInfo.toJsonString());
        Logger2.info("YSDK_CG_LOGIN", "cgInfo= " + cgLoginInfo.toString());
        CgUserInterface cgUserInterface = getCgUserInterface();
        if (cgUserInterface != null) {
            cgUserInterface.setCgInfo(cgLoginInfo);
        }
        Logger2.info("YSDK_CG_LOGIN", "fill cgInfo");
    }

    @Override
    public void setupCGLoginInfo() {
        CgUserInterface cgUserInterface = getCgUserInterface();
        if (cgUserInterface == null) {
            Logger2.error("YSDK", "setupCGLoginInfo but cgUserInterface is null");
            return;
        }
        cgUserInterface
                .setupCgInfo(cgLoginInfo);
    }

    @Override
    public boolean userCloudLoginRecord() {
        // True when the parsed info is valid and its platform passes either the first or the
        // second platform check.
        boolean b = CgInfo.isValid(cgLoginInfo) && (CloudValidator.isPlatformOne(cgLoginInfo.getPlatform())
                || CloudValidator.isPlatformTwo(cgLoginInfo.getPlatform()));
        DebugLog.log("userCloudLoginRecord= " + b);
        return b;
    }
}
