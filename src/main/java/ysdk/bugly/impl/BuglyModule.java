package ysdk.bugly.impl;

import common.device.DeviceInfo2;
import common.log.Logger2;
import common.thread.BackgroundExecutor;
import ysdk.BaseLoginModule;
import ysdk.user.UserManager;

import com.tencent.bugly.opengame.crashreport.CrashReport;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.shell.framework.d;
import com.tencent.ysdk.shell.framework.g.a_2;

import ysdk.bugly.BuglyHandler;
import ysdk.bugly.BuglyNativeListener;

public class BuglyModule extends BaseLoginModule implements BuglyHandler
{
    private BuglyListener listener;
    
    public BuglyModule() {
        this.listener = null;
        this.moduleName = "bugly";
    }
    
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
        Logger2.warn("YSDK_BUGLY", "Crash Happen Type:" + crashType + " TypeName:" + crashTypeName);
        Logger2.warn("YSDK_BUGLY", "errorType:" + errorType);
        Logger2.warn("YSDK_BUGLY", "errorMessage:" + errorMessage);
        Logger2.warn("YSDK_BUGLY", "errorStack:" + errorStack);
    }
    
    final String getExtMessage() {
        String extMsg = "";
        Logger2.info("YSDK_DOCTOR", "OK-OnCrashExtMessageNotify");
        if (this.listener != null) {
            Logger2.info("YSDK_BUGLY", "mBuglyListener.OnCrashExtMessageNotify");
            extMsg = this.listener.OnCrashExtMessageNotify();
        }
        else {
            // Without a Java listener, fall back to the native one
            try {
                Logger2.info("YSDK_BUGLY", "BuglyNativeListener.OnCrashExtMessageNotify");
                extMsg = BuglyNativeListener.b();
            }
            catch (UnsatisfiedLinkError e) {
                Logger2.warn("YSDK_DOCTOR", "ERROR-BuglyListener not set");
            }
        }
        return extMsg;
    }
    
    final byte[] getExtData() {
        byte[] extData = null;
        Logger2.info("YSDK_DOCTOR", "OK-OnCrashExtDataNotify");
        if (this.listener != null) {
            Logger2.info("YSDK_BUGLY", "mBuglyListener.OnCrashExtDataNotify");
            extData = this.listener.OnCrashExtDataNotify();
        }
        else {
            try {
                Logger2.info("YSDK_BUGLY", "BuglyNativeListener.OnCrashExtDataNotify");
                extData = BuglyNativeListener.a();
            }
            catch (UnsatisfiedLinkError e) {
                extData = "".getBytes();
                Logger2.warn("YSDK_DOCTOR", "ERROR-BuglyListener not set");
            }
        }
        return extData;
    }
    
    @Override
    public void init() {
        super.init();
        if (!a_2.a("YSDK_BUGLY_SWITCH", true)) {
            Logger2.warn("YSDK_BUGLY", "bugly module is closed!");
            return;
        }
        CrashReport.setDeviceModel(d.m().g(), DeviceInfo2.getModel());
        final CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(d.m().g());
        strategy.setAppPackageName("com.tencent.ysdk");
        strategy.setAppVersion(d.m().t());
        strategy.setAppChannel(d.m().h());
        strategy.setAppReportDelay(5000L);
        strategy.setCrashHandleCallback(new CrashCallback(this));
        final String appid = d.m().q();
        CrashReport.initCrashReport(d.m().g(), appid, false, strategy);
        UserManager.addLoginListener(new LoginCallback(this));
        BackgroundExecutor.getInstance().execute(new BuglySdkInfoWriter(this));
    }
    
    @Override
    public void setListener(final BuglyListener listener) {
        Logger2.info("YSDK_DOCTOR", "OK-setBuglyListener");
        this.listener = listener;
    }
}
