/*
 * Checks the WX login setup in two independent steps: the app id from config, then the entry
 * activity in the manifest. Each problem is logged on its own, so one run can report both.
 */
package com.tencent.ysdk.shell.module.user.impl.wx;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.BaseModuleSelfCheck;

/**
 * Checks the WX login setup: WX_APP_ID in ysdkconf.ini and the exported
 * <package>.wxapi.WXEntryActivity that WeChat answers to. Problems are only logged.
 */
public class WXUserModuleSelfCheck extends BaseModuleSelfCheck {
    public static void checkSDKConfig() {
        if (YSDKTextUtils.ckIsEmpty(YSDKSystem.getInstance().getWXAppId())) {
            printConfigErrorInfo("ysdkconf.ini: WX_APP_ID is empty, WX login is not possible");
        }
        // Needs YSDKSystem's application context, and the expected package name comes from it.
        Context context = YSDKSystem.getInstance().getApplicationContext();
        // For package com.example.game the expected activity is
        // com.example.game.wxapi.WXEntryActivity.
        String entry = context.getPackageName() + ".wxapi.WXEntryActivity";
        try {
            // Flags 0 asks for no extra metadata, because only the exported bit is read.
            ActivityInfo info = context.getPackageManager()
                    .getActivityInfo(new ComponentName(context.getPackageName(), entry), 0);
            if (!info.exported) {
                printConfigErrorInfo("AndroidManifest: " + entry + " must be exported");
            }
        } catch (PackageManager.NameNotFoundException e) {
            printConfigErrorInfo("AndroidManifest: activity " + entry + " is not declared");
        }
    }
}
