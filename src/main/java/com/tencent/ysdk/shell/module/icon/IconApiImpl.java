package com.tencent.ysdk.shell.module.icon;

import android.app.Activity;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.user.UserApi;

/**
 * Forwards each call to the module registered as "icon". While that module is missing or is not an
 * IconInterface, every call does nothing and getIconVersion returns "".
 */
public class IconApiImpl {
    private static volatile IconApiImpl instance = null;
    protected IconInterface iconInterface = null;

    private IconApiImpl() {
    }

    public static IconApiImpl getInstance() {
        if (instance == null) {
            synchronized (IconApiImpl.class) {
                if (instance == null) {
                    instance = new IconApiImpl();
                }
            }
        }
        return instance;
    }

    /**
     * The module is cached once it is found; a failed lookup is tried again on the next call.
     */
    private IconInterface getOrLoadIconInterface() {
        if (iconInterface != null) {
            return iconInterface;
        }
        ModuleManager moduleManager = ModuleManager.getInstance();
        if (moduleManager != null) {
            Module module = moduleManager.getModuleByName("icon");
            if (module instanceof IconInterface) {
                iconInterface = (IconInterface) module;
            }
        }
        return iconInterface;
    }

    public String getIconVersion() {
        IconInterface icon = getOrLoadIconInterface();
        return icon != null ? icon.getIconVersion() : "";
    }

    /**
     * Tapping the menu head while logged out starts a login on the platform of the last login
     * record; a successful login then shows the icon again through the module's login listener.
     */
    public void loginByIcon() {
        UserApi.getInstance().login(ePlatform.getEnum(UserApi.getInstance().getLoginRecord().platform));
    }

    public void onResume(Activity activity) {
        IconInterface icon = getOrLoadIconInterface();
        if (icon != null) {
            icon.onResume();
        }
    }

    public void onPause(Activity activity) {
        IconInterface icon = getOrLoadIconInterface();
        if (icon != null) {
            icon.onPause();
        }
    }

    public void onDestroy(Activity activity) {
        IconInterface icon = getOrLoadIconInterface();
        if (icon != null) {
            icon.onDestroy();
        }
    }
}
