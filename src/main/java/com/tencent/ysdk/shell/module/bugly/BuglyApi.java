/*
 * Gives callers one process-wide entry point for crash reporting. getInstance lazily builds the
 * single BuglyApi, and setBuglyListener looks up the module registered under "bugly" in
 * ModuleManager and hands the listener to it. The lookup result is cached, so the manager is asked
 * again only while no matching module has been found. When none exists, the call only logs an
 * error.
 */
package com.tencent.ysdk.shell.module.bugly;


import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;

@YSDKSupportVersion("1.0.0")
public class BuglyApi
{
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile BuglyApi instance;
    private BuglyInterface buglyModule;
    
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
    
    /**
     * Returns null when ModuleManager is absent, or when the "bugly" entry is missing or is not a
     * BuglyInterface; null is not cached, so the next call retries the lookup.
     */
    private BuglyInterface findBuglyModule() {
        if (this.buglyModule != null) {
            return this.buglyModule;
        }
        final ModuleManager sdkModuleManager = ModuleManager.getInstance();
        if (sdkModuleManager != null) {
            final Module module = sdkModuleManager.getModuleByName("bugly");
            if (module instanceof BuglyInterface) {
                this.buglyModule = (BuglyInterface)module;
            }
        }
        return this.buglyModule;
    }
    
    public void setBuglyListener(final BuglyListener listener) {
        final BuglyInterface module = this.findBuglyModule();
        if (null != module) {
            module.setListener(listener);
        }
        else {
            Logger.e("YSDK.BuglyApi", CommonUtils.getCommonNotifyMsg("setBuglyListener"));
        }
    }
}
