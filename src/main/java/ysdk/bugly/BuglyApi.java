package ysdk.bugly;

import common.log.Logger2;
import app.util.ValueUtils;
import ysdk.BaseLoginModule;
import ysdk.ModuleManager;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.bugly.BuglyListener;

@YSDKSupportVersion("1.0.0")
public class BuglyApi
{
    private static volatile BuglyApi instance;
    private BuglyHandler buglyModule;
    
    private BuglyApi() {
        this.buglyModule = null;
    }
    
    public static BuglyApi getInstance() {
        if (BuglyApi.instance == null) {
            synchronized (BuglyApi.class) {
                if (BuglyApi.instance == null) {
                    BuglyApi.instance = new BuglyApi();
                }
            }
        }
        return BuglyApi.instance;
    }
    
    private BuglyHandler findBuglyModule() {
        if (this.buglyModule != null) {
            return this.buglyModule;
        }
        final ModuleManager sdkModuleManager = ModuleManager.getInstance();
        if (sdkModuleManager != null) {
            final BaseLoginModule module = sdkModuleManager.getModule("bugly");
            if (module instanceof BuglyHandler) {
                this.buglyModule = (BuglyHandler)module;
            }
        }
        return this.buglyModule;
    }
    
    public void setBuglyListener(final BuglyListener listener) {
        final BuglyHandler module = this.findBuglyModule();
        if (null != module) {
            module.setListener(listener);
        }
        else {
            Logger2.error("YSDK.BuglyApi", ValueUtils.initRequiredMessage("setBuglyListener"));
        }
    }
}
