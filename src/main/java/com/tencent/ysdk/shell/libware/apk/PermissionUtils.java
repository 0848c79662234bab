/*
 * Static permission checks that report true only when each requested permission is granted to the
 * calling process or to this one.
 */
package com.tencent.ysdk.shell.libware.apk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

/**
 * 权限相关工具类，判断权限.
 */
public class PermissionUtils {

    private PermissionUtils() {

    }

    /**
     * 查询权限接口.
     * 
     * @return true，所有权限已授予；false，至少一个权限未授予
     */
    public static boolean checkPermissions(Context context, String... permissions) {
        // An empty request, or any empty permission name, counts as not granted rather than as
        // trivially satisfied.
        if (permissions == null || permissions.length == 0) {
            return false;
        }
        for (String permission : permissions) {
            if (TextUtils.isEmpty(permission)) {
                return false;
            }
            // checkCallingOrSelfPermission grants if either the caller of an incoming IPC or this
            // process holds the permission.
            boolean granted = (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
            if (!granted) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasReadPhoneStatePermission(Context context) {
        return checkPermissions(context, Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean hasAccessNetworkStatePermission(Context context) {
        if (context == null) {
            return false;
        }

        return checkPermissions(context, Manifest.permission.ACCESS_NETWORK_STATE);

    }
    public static boolean hasReadWriteExternalPermission(Context context) {
        if (context == null) {
            return false;
        }

        // Only API 16 through 28 check both storage permissions. Below 16, or from 29 on, the
        // method reports true without checking anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <Build.VERSION_CODES.Q) {
            return checkPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return true;
    }
}
