/*
 * Checks the wake-up conditions on the calling thread, then starts YYB's service on a worker
 * thread and records a success in shared preferences. The caller supplies everything through
 * WakeUpTaskParameter, including the last wake-up, so the counting here relies on that value being
 * current.
 */
package com.tencent.ysdk.shell.module.cloud.tasks.wakeup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.libware.util.CommonUtils;

/**
 * Wakes the app store YYB in the background by starting its YSDK communication service. Only
 * when the switch is on, YYB is installed at or above the minimum version, and fewer than the
 * daily limit of wake-ups happened today; a failed start is tried again up to the retry limit.
 * A wake-up is counted in sp_data (KEY_LAST_WAKE_TIME_STAMP, KEY_LAST_WAKE_COUNT).
 */
public class WakeUpManager {
    private static final String TAG = "YSDK_WAKE";
    private static final String YYB_PACKAGE = "com.tencent.android.qqdownloader";
    private static final String YYB_SERVICE_ACTION = "com.tencent.ysdk.framework.communicate.PipeService";
    private static volatile WakeUpManager instance;

    public static WakeUpManager getInstance() {
        if (instance == null) {
            synchronized (WakeUpManager.class) {
                if (instance == null) {
                    instance = new WakeUpManager();
                }
            }
        }
        return instance;
    }

    public void wakeUp(final WakeUpTaskParameter parameter) {
        if (!parameter.wakeSwitch) {
            Logger.d(TAG, "wake switch off");
            return;
        }
        // A missing YYB (null package info) and a version code below minYybVersion both stop here;
        // e.g. installed 8000 with minimum 8100 does not wake.
        if (parameter.yybPackageInfo == null || parameter.yybPackageInfo.versionCode < parameter.minYybVersion) {
            Logger.d(TAG, "YYB absent or below version " + parameter.minYybVersion);
            return;
        }
        LastWakeUpInfo last = parameter.lastWakeUpInfo;
        // The stored count only counts for the day of its time stamp. With maxWakeTimes 3, a count
        // of 3 from yesterday gives 0 and a wake-up goes ahead, while a count of 3 from today
        // stops it.
        final int todayCount = CommonUtils.isToday(last.timeStamp) ? last.count : 0;
        if (todayCount >= parameter.maxWakeTimes) {
            Logger.d(TAG, "woken " + todayCount + " times today");
            return;
        }
        YSDKThreadManager.getInstance().start(new Runnable() {
            @Override
            public void run() {
                Context context = YSDKSystem.getInstance().getApplicationContext();
                // At least one try is made even when maxRetryTimes is 0 or negative; tries follow
                // one another without a pause, and the first success ends the loop.
                for (int i = 0; i < Math.max(1, parameter.maxRetryTimes); i++) {
                    if (startYYBService(context)) {
                        AppSharePreferenceMgr.put("KEY_LAST_WAKE_TIME_STAMP", System.currentTimeMillis());
                        // todayCount was captured before the thread started, so the stored count
                        // is one more than the value checked above.
                        AppSharePreferenceMgr.put("KEY_LAST_WAKE_COUNT", todayCount + 1);
                        Logger.d(TAG, "YYB woken");
                        return;
                    }
                }
                Logger.d(TAG, "YYB wake failed");
            }
        });
    }

    private boolean startYYBService(Context context) {
        try {
            Intent intent = new Intent(YYB_SERVICE_ACTION);
            intent.setPackage(YYB_PACKAGE);
            ComponentName started = context.startService(intent);
            // startService returns null when no matching service is found. Thrown errors, such as
            // a refused background start, are caught below. Both count as a failed try.
            return started != null;
        } catch (Exception e) {
            Logger.d(TAG, "start YYB service: " + e);
            return false;
        }
    }
}
