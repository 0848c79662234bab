/*
 * Static helpers about this app and other packages, all going through the PackageManager of the
 * given Context. Lookup failures are swallowed and turned into defaults, namely an empty string, 0
 * or false. compareVersion splits dotted version strings and walks them part by part through
 * compare, which ranks digit strings by length once leading zeros are dropped, then by character.
 */
package com.tencent.ysdk.shell.libware.apk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 对自己程序的一些简单处理功能包装接口
 */
public class PackageUtils {
    /**
     * Cache of this app's package name. Empty means not yet read, so the first call fills it from
     * its context and later calls ignore the context they pass.
     */
    private static String mPackageName = "";
    public static String getPackageName(Context context) {
        if (!TextUtils.isEmpty(mPackageName)) {
            return mPackageName;
        } else {
            mPackageName = context.getPackageName();
        }
        return mPackageName;
    }
    /**
     * 获取应用名字
     */
    public static String getAppName(Context context) {
        // Any Throwable, including a missing package, leaves the empty string as the result.
        String ret = "";
        try {
            ret = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo
                    .loadLabel(context.getPackageManager()).toString();
        } catch (Throwable t) {
        }
        return ret;
    }

    /**
     * 获取application的版本号
     */
    public static int getAppVersionCode(Context context) {
        return getAppVersionCode(context, context.getPackageName());
    }

    /**
     * Gives 0 when the package manager is null, the package is not found, or any exception occurs.
     */
    public static int getAppVersionCode(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = null;
            if (pm != null) {
                packageInfo = pm.getPackageInfo(packageName, 0);
            }
            return packageInfo != null ? packageInfo.versionCode : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取application的版本信息
     */
    public static String getAppVersionName(Context context) {
        return getAppVersionName(context, context.getPackageName());
    }

    /**
     * Gives an empty string on any exception or a null package manager; otherwise returns
     * versionName as the package reports it.
     */
    public static String getAppVersionName(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = null;
            if (pm != null) {
                packageInfo = pm.getPackageInfo(packageName, 0);
            }
            return packageInfo != null ? packageInfo.versionName : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 判断该应用是否安装
     */
    public static boolean isInstalledApp(Context context, String packageName) {
        boolean result = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * Strips leading '0' characters, so 007 gives 7, and an all-zero string such as 000 gives an
     * empty string.
     */
    private static String removeFrontZero(String str) {
        int num = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == '0') {
                num++;
                continue;
            }
            return str.substring(num);
        }
        return str.substring(num);
    }


    /**
     * Treats parts as digit strings. Once leading zeros are gone, the longer string is the larger
     * number and equal lengths compare by character, so 10 beats 9 without parsing and without
     * overflow on long parts. Non-digit characters compare by char code.
     */
    private static int compare(String major, String minor) {
        major = removeFrontZero(major);
        minor = removeFrontZero(minor);
        if (major.length() > minor.length()) {
            return 1;
        }
        if (major.length() < minor.length()) {
            return -1;
        }
        int i;
        int result;
        for (i = 0; i < major.length(); i++) {
            result = major.charAt(i) - minor.charAt(i);
            if (result > 0) {
                return 1;
            } else if (result < 0) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * 比较版本对应的值
     *
     * @return -1, 0, 1.
     */
    public static int compareVersion(String currentVersion, String newVersion) {
        // A null on either side counts as equal.
        if (null == currentVersion || null == newVersion) {
            return 0;
        }
        String[] current = currentVersion.split("\\.");
        String[] major = newVersion.split("\\.");
        int i = 0, j = 0;
        // Missing parts on the shorter side count as 0, so 1.0 equals 1. Example: 1.02.3 against
        // 1.2.10 matches 1 with 1 and 02 with 2, then 3 loses to 10 by length, giving -1.
        while (true) {
            String currentPart;
            String majorPart;
            if (i < current.length) {
                currentPart = current[i];
            } else if (j < major.length) {
                currentPart = "0";
            } else {
                // Both sides are used up with every part equal.
                return 0;
            }
            if (j < major.length) {
                majorPart = major[j];
            } else {
                majorPart = "0";
            }
            int result = compare(currentPart, majorPart);
            if (result != 0) {
                return result;
            }
            i++;
            j++;
        }
    }

}
