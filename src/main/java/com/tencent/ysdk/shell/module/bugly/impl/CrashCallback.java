/*
 * Receives Bugly's crash-time callbacks and routes them into BuglyModule. Each callback first logs
 * the crash through logCrash. onCrashHandleStart then returns a string map with the SDK version
 * under "ysdkver" and the listener's message under "extmsg", while
 * onCrashHandleStart2GetExtraDatas returns the listener's byte data. Both methods are synchronized
 * on this object, so two crashes reported at once run one after the other.
 */
package com.tencent.ysdk.shell.module.bugly.impl;

import com.tencent.bugly.opengame.crashreport.CrashReport;
import com.tencent.ysdk.shell.framework.YSDKSystem;

import java.util.HashMap;
import java.util.Map;

class CrashCallback extends CrashReport.CrashHandleCallback
{
    final BuglyModule module;
    
    CrashCallback(final BuglyModule module) {
        this.module = module;
    }
    
    @Override
    public synchronized Map onCrashHandleStart(final int crashType, final String errorType, final String errorMessage, final String errorStack) {
        this.module.logCrash(crashType, errorType, errorMessage, errorStack);
        // The superclass result is reused when it is non-null, so its entries are kept; only
        // "ysdkver" and "extmsg" overwrite entries with the same keys.
        final Map<String, String> userDatas = (Map<String, String>)super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
        Map<String, String> datas;
        if (userDatas == null) {
            datas = new HashMap<String, String>();
        }
        else {
            datas = userDatas;
        }
        datas.put("ysdkver", YSDKSystem.getInstance().getVersion());
        datas.put("extmsg", this.module.getExtMessage());
        return datas;
    }
    
    @Override
    public synchronized byte[] onCrashHandleStart2GetExtraDatas(final int crashType, final String errorType, final String errorMessage, final String errorStack) {
        this.module.logCrash(crashType, errorType, errorMessage, errorStack);
        return this.module.getExtData();
    }
}
