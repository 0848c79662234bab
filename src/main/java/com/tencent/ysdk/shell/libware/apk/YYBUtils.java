package com.tencent.ysdk.shell.libware.apk;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.tencent.ysdk.shell.framework.YSDKSystem;

/**
 * The app store YYB (package com.tencent.android.qqdownloader) on this device.
 */
public class YYBUtils {

    public static final String YYB_PACKAGE_NAME = "com.tencent.android.qqdownloader";

    /**
     * The installed YYB's package info, or null when it is not installed.
     */
    public static PackageInfo getInstalledYYBInfo() {
        Context context = YSDKSystem.getInstance().getApplicationContext();
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(YYB_PACKAGE_NAME, 0);
        } catch (Exception e) {
            return null;
        }
    }
}
