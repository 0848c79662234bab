/*
 * Gives lazy, singleton access to the QQ user module, found by name through ModuleManager.
 * loginWithCloudRecord forwards to that module or only logs when it is missing. getQQApi returns
 * the module's platform object as a Tencent, or null.
 */
package com.tencent.ysdk.shell.module.user.impl.qq;

import com.tencent.tauth.Tencent;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.user.impl.UserInnerInterface;

/**
 * Facade over the "user_qq" module. When that module is absent, each call only logs.
 */
public class QQUserApi {
    /**
     * volatile lets the unlocked first read in getInstance see a fully built object.
     */
    private static volatile QQUserApi instance;
    /**
     * Written only by getOrLoadQQModule, without a lock. Two threads racing may both look the
     * module up, and the last store wins.
     */
    private UserInnerInterface mQQModule;

    private QQUserApi() {
    }

    public static QQUserApi getInstance() {
        if (instance == null) {
            synchronized (QQUserApi.class) {
                if (instance == null) {
                    instance = new QQUserApi();
                }
            }
        }
        return instance;
    }

    /**
     * Only a found module is cached, so a module loaded later is still picked up.
     */
    private UserInnerInterface getOrLoadQQModule() {
        if (mQQModule == null) {
            Module module = ModuleManager.getInstance().getModuleByName("user_qq");
            // A module registered under the name but of another type is not cached and counts as
            // absent.
            if (module instanceof UserInnerInterface) {
                mQQModule = (UserInnerInterface) module;
            }
        }
        return mQQModule;
    }

    public void loginWithCloudRecord(UserLoginRet cloudRecord) {
        UserInnerInterface module = getOrLoadQQModule();
        if (module != null) {
            module.loginWithCloudRecord(cloudRecord);
        } else {
            Logger.e("YSDK_USER_QQ", CommonUtils.getCommonNotifyMsg("loginWithCloudRecord"));
        }
    }

    public Tencent getQQApi() {
        UserInnerInterface module = getOrLoadQQModule();
        // The platform object is cast to Tencent. If the module returns null, the result is null
        // too.
        return module == null ? null : (Tencent) module.getPlatformObject();
    }
}
