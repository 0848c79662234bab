/*
 * Forwards guest login calls (listener, login, logout, login record) to the "user_guest" module
 * through one shared instance. The module is looked up by name on first use and cached in
 * guestModule. Until a lookup succeeds, every call looks it up again, so a module that is
 * registered later is still found. Without the module, getLoginRecord answers ret 1 with flag
 * 1005.
 */
package com.tencent.ysdk.shell.module.user.impl.guest;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.user.impl.UserInnerInterface;

/**
 * Facade over the "user_guest" module. When that module is absent or is not a UserInnerInterface,
 * each call only logs.
 */
@YSDKSupportVersion("1.2.3")
public class GuestUserApi {

    private static volatile GuestUserApi instance;
    /**
     * Stays null until a lookup finds a UserInnerInterface; once set, it is never looked up again.
     */
    private UserInnerInterface guestModule;

    /**
     * 构造函数
     */
    private GuestUserApi() {
    }

    /**
     * 获取实例
     *
     * @return GuestUserApi 实例
     */
    public static GuestUserApi getInstance() {
        // Double-checked locking: the volatile field lets the unsynchronized first check see a
        // fully built object, and the second check inside the lock stops two threads from each
        // creating one.
        if (instance == null) {
            synchronized (GuestUserApi.class) {
                if (instance == null) {
                    instance = new GuestUserApi();
                }
            }
        }
        return instance;
    }

    /**
     * @return GuestModule
     */
    private UserInnerInterface findGuestModule() {
        // A cached module is returned without asking ModuleManager again.
        if (this.guestModule != null) {
            return this.guestModule;
        }

        ModuleManager moduleManager = ModuleManager.getInstance();
        if (moduleManager != null) {
            Module module = moduleManager.getModuleByName("user_guest");
            // A module under this name that is not a UserInnerInterface is ignored, and the cache
            // stays null.
            if (module instanceof UserInnerInterface) {
                this.guestModule = (UserInnerInterface) module;
            }
        }

        return this.guestModule;
    }

    /**
     * 设置回调函数
     */
    public void setUserListener(UserListener listener) {
        UserInnerInterface module = findGuestModule();
        if (module != null) {
            module.setUserListener(listener);
        } else {
            Logger.d("YSDK_LOGIN_GUEST", CommonUtils.getCommonNotifyMsg("setUserListener"));
        }
    }

    public void login() {
        UserInnerInterface module = findGuestModule();
        if (module != null) {
            module.login();
        } else {
            String errMsg = CommonUtils.getCommonNotifyMsg("login");
            Logger.e("YSDK_LOGIN_GUEST", errMsg);
        }
    }

    public void logout() {
        UserInnerInterface module = findGuestModule();
        if (module != null) {
            module.logout();
        } else {
            String errMsg = CommonUtils.getCommonNotifyMsg("logout");
            Logger.e("YSDK_LOGIN_GUEST", errMsg);
        }
    }

    public UserLoginRet getLoginRecord() {
        UserInnerInterface guestModule = findGuestModule();
        UserLoginRet rsp;
        if (guestModule != null) {
            rsp = guestModule.getLoginRecord();
        } else {
            // Without the module the method returns a failure record (ret 1, flag 1005) rather
            // than null, so callers can read its fields directly.
            rsp = new UserLoginRet();
            rsp.ret = 1;
            rsp.flag = 1005;
        }
        return rsp;
    }
}
