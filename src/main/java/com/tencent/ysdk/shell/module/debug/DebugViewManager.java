/*
 * Keeps the debug panel for the current activity and writes the HTTP domain chosen on it to shared
 * preferences. It also builds the info text the panel shows and puts text on the clipboard.
 */
package com.tencent.ysdk.shell.module.debug;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.WindowManager;

import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.module.debug.view.DebugConfigView;
import com.tencent.ysdk.shell.module.debug.view.DebugIconView;
import com.tencent.ysdk.shell.module.user.UserApi;

/**
 * Owns the debug icon and the debug panel, both windows of the current activity. A domain chosen
 * on the panel is stored under key_debug_http_domain, which YSDKSystem.getDomain reads at the
 * next start.
 */
public class DebugViewManager {
    private static final String KEY_DEBUG_HTTP_DOMAIN = "key_debug_http_domain";
    private static final String TEST_DOMAIN = "https://ysdktest.qq.com";
    private static final String FORMAL_DOMAIN = "https://ysdk.qq.com";
    private static volatile DebugViewManager instance;

    private DebugIconView mIconView;
    private DebugConfigView mConfigView;

    public static DebugViewManager getInstance() {
        if (instance == null) {
            synchronized (DebugViewManager.class) {
                if (instance == null) {
                    instance = new DebugViewManager();
                }
            }
        }
        return instance;
    }

    public WindowManager getWindowManager() {
        return YSDKSystem.getInstance().getActivity().getWindowManager();
    }

    public void showDebugConfigView() {
        Activity activity = YSDKSystem.getInstance().getActivity();
        // A view is bound to the context it was built with, so a new panel is made when the
        // current activity differs from that of the cached view; otherwise the cached one is shown
        // again.
        if (mConfigView == null || mConfigView.getContext() != activity) {
            mConfigView = new DebugConfigView(activity);
        }
        mConfigView.showDebugConfigView();
    }

    public void closeDebugIconView() {
        if (mIconView != null) {
            mIconView.closeDebugIconView();
            // Dropping the reference after closing makes a second call do nothing.
            mIconView = null;
        }
    }

    public void switchToTestDomain() {
        // Both switches overwrite the same key, so the last choice wins; e.g. test then formal
        // leaves the formal domain stored.
        AppSharePreferenceMgr.put(KEY_DEBUG_HTTP_DOMAIN, TEST_DOMAIN);
    }

    public void switchToFormalDomain() {
        AppSharePreferenceMgr.put(KEY_DEBUG_HTTP_DOMAIN, FORMAL_DOMAIN);
    }

    public void clearConfig() {
        // Removing the key drops the choice entirely rather than storing an empty domain.
        AppSharePreferenceMgr.remove(KEY_DEBUG_HTTP_DOMAIN);
    }

    public String getDomain() {
        // Reads through YSDKSystem, not the preference key written above.
        return YSDKSystem.getInstance().getDomain();
    }

    /**
     * SDK, app and login facts, one per line.
     */
    public String getDebugInfo() {
        YSDKSystem system = YSDKSystem.getInstance();
        UserLoginRet ret = UserApi.getInstance().getLoginRecord();
        // Ten key:value lines with no trailing newline; platform and openId come from the login
        // record as it is stored when this runs.
        return "version:" + system.getVersion()
                + "\nplugin:" + PluginManager.getInstance().getLoadedPluginVersion()
                + "\nqqAppId:" + system.getQQAppId()
                + "\nwxAppId:" + system.getWXAppId()
                + "\nofferId:" + system.getOfferId()
                + "\nchannel:" + system.getChannelId()
                + "\ndomain:" + system.getDomain()
                + "\nplatform:" + ret.platform
                + "\nopenId:" + ret.open_id
                + "\nqimei36:" + DeviceUtils.getQImei36();
    }

    public void setClipBoard(String text) {
        ClipboardManager clipboard = (ClipboardManager) YSDKSystem.getInstance().getApplicationContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is labelled ysdk_debug and replaces whatever the primary clip held.
        clipboard.setPrimaryClip(ClipData.newPlainText("ysdk_debug", text));
    }
}
