/*
 * Wires the Bugly crash reporter into the SDK and supplies its crash-time hooks. Unless the
 * "YSDK_BUGLY_SWITCH" config switch is off, init builds a UserStrategy with the SDK version,
 * channel and a CrashCallback, and starts crash reporting under the QQ app id. It also registers a
 * LoginCallback and writes SDK info on a background thread. At crash time CrashCallback calls
 * logCrash, getExtMessage and getExtData; the last two ask the listener given to setListener, or
 * the native listener while none is set.
 */
package com.tencent.ysdk.shell.module.bugly.impl;

import com.tencent.bugly.opengame.crashreport.CrashReport;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.bugly.BuglyInterface;
import com.tencent.ysdk.shell.module.user.UserApi;

public class BuglyModule extends Module implements BuglyInterface
{
    /**
     * Null until setListener is called; while null, getExtMessage and getExtData fall back to
     * BuglyNativeListener.
     */
    private BuglyListener listener;
    
    public BuglyModule() {
        this.listener = null;
        // BuglyApi passes this same name to ModuleManager.getModuleByName, so the two strings must
        // stay equal for the lookup to find this module.
        this.name = "bugly";
    }
    
    /**
     * Maps Bugly's numeric crash type to a label used only in the warning log; for example,
     * crashType 2 logs "TypeName:JAVA_NATIVE", and any value outside 0 to 3 logs "unknown".
     * Nothing is returned or reported.
     */
    final void logCrash(final int crashType, final String errorType, final String errorMessage, final String errorStack) {
        String crashTypeName;
        switch (crashType) {
            case 0: {
                crashTypeName = "JAVA_CRASH";
                break;
            }
            case 1: {
                crashTypeName = "JAVA_CATCH";
                break;
            }
            case 2: {
                crashTypeName = "JAVA_NATIVE";
                break;
            }
            case 3: {
                crashTypeName = "JAVA_U3D";
                break;
            }
            default: {
                crashTypeName = "unknown";
                break;
            }
        }
        Logger.w("YSDK_BUGLY", "Crash Happen Type:" + crashType + " TypeName:" + crashTypeName);
        Logger.w("YSDK_BUGLY", "errorType:" + errorType);
        Logger.w("YSDK_BUGLY", "errorMessage:" + errorMessage);
        Logger.w("YSDK_BUGLY", "errorStack:" + errorStack);
    }
    
    final String getExtMessage() {
        String extMsg = "";
        Logger.d("YSDK_DOCTOR", "OK-OnCrashExtMessageNotify");
        if (this.listener != null) {
            Logger.d("YSDK_BUGLY", "mBuglyListener.OnCrashExtMessageNotify");
            extMsg = this.listener.OnCrashExtMessageNotify();
        }
        else {
            // Without a Java listener, fall back to the native one
            try {
                Logger.d("YSDK_BUGLY", "BuglyNativeListener.OnCrashExtMessageNotify");
                extMsg = BuglyNativeListener.OnCrashExtMessageNotify();
            }
            catch (UnsatisfiedLinkError e) {
                Logger.w("YSDK_DOCTOR", "ERROR-BuglyListener not set");
            }
        }
        return extMsg;
    }
    
    final byte[] getExtData() {
        byte[] extData = null;
        Logger.d("YSDK_DOCTOR", "OK-OnCrashExtDataNotify");
        if (this.listener != null) {
            Logger.d("YSDK_BUGLY", "mBuglyListener.OnCrashExtDataNotify");
            extData = this.listener.OnCrashExtDataNotify();
        }
        else {
            try {
                Logger.d("YSDK_BUGLY", "BuglyNativeListener.OnCrashExtDataNotify");
                extData = BuglyNativeListener.OnCrashExtDataNotify();
            }
            catch (UnsatisfiedLinkError e) {
                // Unlike getExtMessage, which keeps its empty-string default, this path returns an
                // empty byte array rather than the null it started with.
                extData = "".getBytes();
                Logger.w("YSDK_DOCTOR", "ERROR-BuglyListener not set");
            }
        }
        return extData;
    }
    
    @Override
    public void init() {
        super.init();
        // When the switch is off, returning here skips every later step, so no crash handler,
        // login hook or info writer is set up.
        if (!Config.isSwitchEnabled("YSDK_BUGLY_SWITCH", true)) {
            Logger.w("YSDK_BUGLY", "bugly module is closed!");
            return;
        }
        CrashReport.setDeviceModel(YSDKSystem.getInstance().getApplicationContext(), DeviceUtils.getModel());
        final CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(YSDKSystem.getInstance().getApplicationContext());
        strategy.setAppPackageName("com.tencent.ysdk");
        strategy.setAppVersion(YSDKSystem.getInstance().getVersion());
        strategy.setAppChannel(YSDKSystem.getInstance().getChannelId());
        strategy.setAppReportDelay(5000L);
        // The callback must be on the strategy before initCrashReport, since the strategy is
        // passed into that call and later changes are not shown to reach it.
        strategy.setCrashHandleCallback(new CrashCallback(this));
        final String appid = YSDKSystem.getInstance().getQQAppId();
        CrashReport.initCrashReport(YSDKSystem.getInstance().getApplicationContext(), appid, false, strategy);
        // After each login, LoginCallback sets Bugly's user id to the player's open id.
        UserApi.setUserInnerLoginListener(new LoginCallback(this));
        // The version write runs through YSDKThreadManager rather than inside init itself.
        YSDKThreadManager.getInstance().start(new BuglySdkInfoWriter(this));
    }
    
    @Override
    public void setListener(final BuglyListener listener) {
        Logger.d("YSDK_DOCTOR", "OK-setBuglyListener");
        this.listener = listener;
    }
}
