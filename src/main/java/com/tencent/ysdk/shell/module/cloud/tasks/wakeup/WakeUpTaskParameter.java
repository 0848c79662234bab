package com.tencent.ysdk.shell.module.cloud.tasks.wakeup;

import android.content.pm.PackageInfo;

/**
 * Settings of one YYB wake-up: the switch, the daily limit, the tries per wake-up, the lowest YYB
 * version code to wake, the installed YYB (null when absent) and the last wake-up.
 */
public class WakeUpTaskParameter {
    final boolean wakeSwitch;
    final int maxWakeTimes;
    final int maxRetryTimes;
    final long minYybVersion;
    final PackageInfo yybPackageInfo;
    final LastWakeUpInfo lastWakeUpInfo;

    public WakeUpTaskParameter(boolean wakeSwitch, int maxWakeTimes, int maxRetryTimes, long minYybVersion,
            PackageInfo yybPackageInfo, LastWakeUpInfo lastWakeUpInfo) {
        this.wakeSwitch = wakeSwitch;
        this.maxWakeTimes = maxWakeTimes;
        this.maxRetryTimes = maxRetryTimes;
        this.minYybVersion = minYybVersion;
        this.yybPackageInfo = yybPackageInfo;
        this.lastWakeUpInfo = lastWakeUpInfo;
    }
}
