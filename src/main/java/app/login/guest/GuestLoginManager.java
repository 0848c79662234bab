package app.login.guest;

import app.sdk.plugin.core.common.log.Logger;
import app.util.ValueUtils;
import app.sdk.plugin.core.module.BaseLoginModule;
import app.sdk.plugin.core.module.ModuleManager;
import app.sdk.plugin.core.module.user.login.CloudLoginService;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * Facade over the "user_guest" module. When that module is absent or is not a CloudLoginService,
 * each call only logs.
 */
@YSDKSupportVersion("1.2.3")
public class GuestLoginManager {

    private static volatile GuestLoginManager instance;
    private CloudLoginService guestModule;

    /**
     * 构造函数
     */
    private GuestLoginManager() {
    }

    /**
     * 获取实例
     *
     * @return GuestLoginManager 实例
     */
    public static GuestLoginManager getInstance() {
        // Double-checked locking. volatile on instance lets the unlocked first read see a fully
        // constructed object.
        if (instance == null) {
            synchronized (GuestLoginManager.class) {
                if (instance == null) {
                    instance = new GuestLoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * @return GuestModule
     */
    private CloudLoginService findGuestModule() {
        // Only a found module is cached. A miss is looked up again on every call, so a module
        // registered later is still picked up.
        if (this.guestModule != null) {
            return this.guestModule;
        }

        ModuleManager moduleManager = ModuleManager.getInstance();
        if (moduleManager != null) {
            BaseLoginModule module = moduleManager.getModule("user_guest");
            if (module instanceof CloudLoginService) {
                this.guestModule = (CloudLoginService) module;
            }
        }

        return this.guestModule;
    }

    /**
     * 设置回调函数
     */
    public void setUserListener(UserListener listener) {
        CloudLoginService module = findGuestModule();
        if (module != null) {
            module.setUserListener(listener);
        } else {
            Logger.info(
                    "YSDK_LOGIN_GUEST",
                    ValueUtils.initRequiredMessage("setUserListener"));
        }
    }

    public void login() {
        CloudLoginService module = findGuestModule();
        if (module != null) {
            module.login();
        } else {
            String errMsg = ValueUtils.initRequiredMessage("login");
            Logger.error("YSDK_LOGIN_GUEST", errMsg);
        }
    }

    public void logout() {
        CloudLoginService module = findGuestModule();
        if (module != null) {
            module.logout();
        } else {
            String errMsg = ValueUtils.initRequiredMessage("logout");
            Logger.error("YSDK_LOGIN_GUEST", errMsg);
        }
    }

    public UserLoginRet getLoginRecord() {
        // Reads the field rather than calling findGuestModule. Until setUserListener, login or
        // logout has located the module, this returns ret 1, flag 1005.
        CloudLoginService guestModule = this.guestModule;
        UserLoginRet rsp;
        if (guestModule != null) {
            rsp = guestModule.getLoginRecord();
        } else {
            rsp = new UserLoginRet();
            rsp.ret = 1;
            rsp.flag = 1005;
        }
        return rsp;
    }
}
