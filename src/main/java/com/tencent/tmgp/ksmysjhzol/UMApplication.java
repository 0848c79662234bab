/*
 * On Android P and later, gives WebView its own data directory suffix whenever the app runs in a
 * process other than the one named by PROCESS. onCreate calls initPieWebView, which finds the
 * current process name through getProcessName and falls back to a fixed suffix when that name is
 * null or blank.
 */
package com.tencent.tmgp.ksmysjhzol;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

public class UMApplication extends Application {

    private static final String PROCESS = "com.tencent.tmgp.ksmysjhzol";

    public boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    public String getString(String s, String def) {
        return isEmpty(s) ? def : s;
    }

    /**
     * Matches this process's pid against the running process list and returns null when the
     * context is null or no entry matches.
     */
    public String getProcessName(Context context) {
        if (context == null)
            return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    public void initPieWebView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(this);
            if (!PROCESS.equals(processName)) {//判断不等于默认进程名称
                // Android P does not let several processes share one WebView data directory, and
                // this call only works before any WebView is created in the process, so it runs
                // from onCreate.
                WebView.setDataDirectorySuffix(getString(processName, "ksmysjhzol"));
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initPieWebView();
    }
}
