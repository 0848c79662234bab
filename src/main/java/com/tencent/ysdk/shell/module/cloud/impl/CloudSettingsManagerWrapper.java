/*
 * Wraps the CloudSettingsManager singleton and decides what to do after a cloud settings pull for
 * each scene. Creating the wrapper registers a login listener, so a successful login calls
 * pullCloudSettings(1) on this same instance. For scene 0 it first asks CloudSettingsManager to
 * pull, then reads the wake-up limits from Config and the last wake-up record from shared
 * preferences, and hands them to WakeUpManager. Scene 1 only logs, and any other scene does
 * nothing.
 */
package com.tencent.ysdk.shell.module.cloud.impl;

import android.content.pm.PackageInfo;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.libware.apk.APKListUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.module.cloud.tasks.wakeup.LastWakeUpInfo;
import com.tencent.ysdk.shell.module.cloud.tasks.wakeup.WakeUpManager;
import com.tencent.ysdk.shell.module.cloud.tasks.wakeup.WakeUpTaskParameter;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.UserInnerLoginListener;

public class CloudSettingsManagerWrapper {

    private static final String TAG = "YSDK Settings Wrapper";

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a half-built wrapper.
     */
    private static volatile CloudSettingsManagerWrapper instance;

    private CloudSettingsManager cloudSettingsManager;

    private CloudSettingsManagerWrapper() {
        cloudSettingsManager = CloudSettingsManager.getInstance();
        // The listener is registered only when the singleton is first built, so login-triggered
        // pulls start only after the first getInstance call.
        UserApi.setUserInnerLoginListener(new UserInnerLoginListenerImp());
    }

    public static CloudSettingsManagerWrapper getInstance() {
        if (instance == null) {
            synchronized (CloudSettingsManagerWrapper.class) {
                if (instance == null) {
                    instance = new CloudSettingsManagerWrapper();
                }
            }
        }
        return instance;
    }

    public String getSoMd5() {
        return cloudSettingsManager.getSoMd5();
    }

    public void pullCloudSettings(int scene) {
        Logger.d(TAG, "pullCloudSettings：" + scene);
        // Scene values: 0 is start and 1 is login; any other value falls through to default and is
        // ignored.
        switch (scene) {
            case 0: // start
                cloudSettingsManager.pullCloudSettings(0);
                pullCloudSettingsAfterStart();
                break;

            case 1: // login
                pullCloudSettingsAfterLogin();
                break;

            default:
                break;
        }
    }

    private void pullCloudSettingsAfterStart() {
        Logger.d(TAG, "pullCloudSettingsAfterStart");

        // The switch is on only when the configured value is exactly 1; a missing key reads as 0,
        // so it is off.
        boolean wakeSwitch =  Config.readConfig("YSDK_WAKE_SWITCH", 0) == 1;
        int maxWakeTimes = Config.readConfig("YSDK_WAKE_TIMES", 3);
        int maxRetryTimes = Config.readConfig("YSDK_WAKE_RETRY_TIMES", 3);
        // If the key is missing or its value fails to parse, the minimum version falls back to
        // Long.MAX_VALUE.
        long minYybVersion = CommonUtils.parseLong(Config.readConfig("YSDK_WAKE_YYB_MIN_VER", Long.toString(Long.MAX_VALUE)), Long.MAX_VALUE);
        // The casts expect the stored values to be Long and Integer; the defaults 0L and 0 stand
        // for no earlier wake-up.
        long lastWakeTimeStamp = (Long) AppSharePreferenceMgr.get("KEY_LAST_WAKE_TIME_STAMP", 0L);
        int lastWakeCount = (Integer) AppSharePreferenceMgr.get("KEY_LAST_WAKE_COUNT", 0);
        PackageInfo yybPackageInfo = APKListUtils.checkAppInstalled(YSDKSystem.getInstance().getApplicationContext(), "com.tencent.android.qqdownloader");

        LastWakeUpInfo lastWakeUpInfo = new LastWakeUpInfo(lastWakeTimeStamp, lastWakeCount);
        WakeUpTaskParameter parameter = new WakeUpTaskParameter(wakeSwitch, maxWakeTimes, maxRetryTimes, minYybVersion, yybPackageInfo, lastWakeUpInfo);

        WakeUpManager.getInstance().wakeUp(parameter);
    }

    private void pullCloudSettingsAfterLogin() {
        Logger.d(TAG, "pullCloudSettingsAfterLogin");
    }

    /**
     * login 监听器
     */
    private class UserInnerLoginListenerImp implements UserInnerLoginListener {

        @Override
        public void OnLoginNotify(UserLoginRet userLoginRet) {
            // Only ret 0 together with flag 0 counts as a successful login; every other result is
            // ignored.
            if (userLoginRet.ret == 0 && (userLoginRet.flag == 0)) { //登陆成功
                pullCloudSettings(1);
            }
        }
    }
}
