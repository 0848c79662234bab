/*
 * Lazily finds the WX user module by name and hands out its platform object as an IWXAPI. The
 * instance is a double-checked singleton, and the module is cached only once it is found.
 */
package com.tencent.ysdk.shell.module.user.impl.wx;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.user.impl.UserInnerInterface;

/**
 * Facade over the "user_wx" module.
 */
public class WXUserApi {
    /**
     * volatile lets the unlocked first read in getInstance see a fully built object.
     */
    private static volatile WXUserApi instance;
    private UserInnerInterface mWXModule;

    private WXUserApi() {
    }

    public static WXUserApi getInstance() {
        if (instance == null) {
            synchronized (WXUserApi.class) {
                if (instance == null) {
                    instance = new WXUserApi();
                }
            }
        }
        return instance;
    }

    /**
     * The module's IWXAPI, or null when the module is absent or has no WX app id.
     */
    public IWXAPI getWXApi() {
        if (mWXModule == null) {
            Module module = ModuleManager.getInstance().getModuleByName("user_wx");
            // A module of another type is not cached, so the lookup is repeated on the next call.
            if (module instanceof UserInnerInterface) {
                mWXModule = (UserInnerInterface) module;
            }
        }
        // The platform object is cast to IWXAPI. If the module returns null, the result is null
        // too.
        return mWXModule == null ? null : (IWXAPI) mWXModule.getPlatformObject();
    }
}
