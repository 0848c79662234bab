/*
 * Builds and serves an in-memory table of installed packages keyed by package name, plus static
 * helpers that look up one package and list foreground package names. The constructor scans right
 * away through scanInstalledApkInfos, which asks PackageManager for every installed package and
 * turns each into a LocalApkInfo. getLocalApkInfo and getLocalApkInfos then read that map.
 * getLocalApkInfos is gated by the static flags mLocalApkDataReady and mIsLoadInstalledRunning,
 * which all instances share and which are volatile so any thread sees the latest value.
 */
package com.tencent.ysdk.shell.libware.apk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.tencent.ysdk.shell.libware.file.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 扫描和存放已安装应用列表数据.
 */

public class APKListUtils {

    private Context context;


    /**
     * Maps package name to LocalApkInfo. The constructor replaces this initial synchronized map
     * with whatever scanInstalledApkInfos returns, which is null if the package list was null.
     */
    public Map mInstalledApks = Collections.synchronizedMap(new HashMap());

    /**
     * Static, so one readiness state covers every instance; getLocalApkInfos returns null while it
     * is false.
     */
    public static volatile boolean mLocalApkDataReady = false;

    public static volatile boolean mIsLoadInstalledRunning = false;

    public APKListUtils(Context ctx) {
        context = ctx;
        mInstalledApks = scanInstalledApkInfos();
    }

    /**
     * Returns null for a null or empty name, and also when getPackageInfo throws, for example for
     * a package that is not installed, so null means not found either way.
     */
    public static PackageInfo checkAppInstalled(Context context, String packName) {
        if (packName == null || packName.isEmpty()) {
            return null;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * Collects foreground package names without duplicates. On API 19 and below it reads the top
     * task. Above that it takes every process with foreground importance and keeps the part of the
     * name before the first colon, so com.a:push and com.a both give com.a. The list is empty if
     * nothing qualifies.
     */
    public static List getForGroundPkgName(Context mContext) {
        ArrayList<String> currentApp = new ArrayList<String>();
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT <= 19) {
            getForGroundPkgNameUnderJKitkat(currentApp, am);
        } else {
            List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
            if (appList != null && appList.size() > 0) {
                for (ActivityManager.RunningAppProcessInfo process : appList) {
                    if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        String processName;
                        if (process.processName.indexOf(":") == -1) {
                            processName = process.processName;
                        } else {
                            processName = process.processName.split(":")[0];
                        }
                        if (!currentApp.contains(processName)) {
                            currentApp.add(processName);
                        }
                    }
                }
            }
        }
        return currentApp;
    }

    /**
     * Adds at most one name, the package of the top activity of the most recent task; any
     * Throwable is logged and leaves the list unchanged.
     */
    private static void getForGroundPkgNameUnderJKitkat(ArrayList<String> currentApp, ActivityManager am) {
        try {
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            if (taskInfo != null && taskInfo.size() > 0) {
                currentApp.add(taskInfo.get(0).topActivity.getPackageName());
            }
        } catch (Throwable e) {
            Logger.e(e.getLocalizedMessage());
        }
    }


    public LocalApkInfo getLocalApkInfo(String pkg) {
        return mInstalledApks == null ? null : (LocalApkInfo) mInstalledApks.get(pkg);
    }


    /**
     * Returns null until mLocalApkDataReady is set; otherwise returns a new list copied from the
     * map values, so changing it does not touch the map. When the map is null or empty it rescans,
     * unless a load is flagged as running, and still returns null, so the new map is only seen on
     * a later call.
     */
    public List getLocalApkInfos(Context context) {
        if (this.context == null) {
            this.context = context;
        }
        if (!mLocalApkDataReady) {
            return null;
        }
        if (mInstalledApks != null && mInstalledApks.size() > 0) {
            return new ArrayList(mInstalledApks.values());
        } else {
            if (!mIsLoadInstalledRunning) {
                // run() is called directly, so the scan finishes on the calling thread before this
                // method returns.
                new Runnable() {
                    public void run() {
                        mInstalledApks = scanInstalledApkInfos();
                    }
                }.run();
            }
            return null;
        }
    }

    /**
     * Needs a non-null context. A null versionName is stored as empty, the label is trimmed, and
     * the manifest digest is taken from the APK at sourceDir; a later package with the same name
     * would overwrite the earlier entry.
     */
    public Map scanInstalledApkInfos() {
        PackageManager pm = context.getPackageManager();
        Map infos = new HashMap();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        if (packages == null) {
            return null;
        }
        for (PackageInfo packageInfo : packages) {
            LocalApkInfo info = new LocalApkInfo();
            info.mPackageName = packageInfo.packageName;
            info.mVersionName = (packageInfo.versionName == null) ? "" : packageInfo.versionName;
            info.mVersionCode = packageInfo.versionCode;
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            info.mLocalFilePath = applicationInfo.sourceDir;
            info.flags = applicationInfo.flags;
            info.mUid = applicationInfo.uid;
            info.mAppName = applicationInfo.loadLabel(pm).toString().trim();
            info.mIsEnabled = applicationInfo.enabled;
            info.mAppIconRes = applicationInfo.icon;
            info.manifestMd5 = ManifestMd5Generator.getMd5(info.mLocalFilePath);
            infos.put(info.mPackageName, info);
        }
        return infos;
    }



}
