/*
 * Keeps one HadesApi, whose construction sets up a HadesCore from the url, file name and key of
 * the first call. The security library is started at most once per process, with a toast when that
 * fails. Pay events are reported through HadesCore with their details in a map.
 */
package com.tencent.ysdk.shell.module.hades;

import com.tencent.ysdk.hadeslib.HadesManager;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.module.hades.client.HadesCore;

import java.util.HashMap;
import java.util.Map;

public final class HadesApi {
    private static HadesApi instance;
    private static boolean initialized;
    
    private HadesApi(final String url, final String fileName, final String key) {
        new HadesCore(url, fileName, key);
    }
    
    /**
     * Locks on the class, as startSCFPSDK does; the arguments of later calls are ignored once the
     * instance exists.
     */
    public static final synchronized HadesApi getInstance(final String url, final String fileName, final String key) {
        if (HadesApi.instance == null) {
            HadesApi.instance = new HadesApi(url, fileName, key);
        }
        return HadesApi.instance;
    }
    
    /**
     * Makes sure the security library was started before a lite dex is handed to it.
     */
    public static void checkEnv() {
        startSCFPSDK();
    }

    public static final synchronized void startSCFPSDK() {
        if (HadesApi.initialized) {
            return;
        }
        // Set before the load, so a failed load is not tried again and its toast appears once.
        HadesApi.initialized = true;
        try {
            YSDKSystem.getInstance().loadPluginSo("libhadeslib.so");
            HadesManager.getInstance().setHadesListener(new HadesListenerImpl());
        }
        catch (Throwable e) {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "so\u6587\u4ef6\u52a0\u8f7d\u5f02\u5e38\uff0c\u7f3a\u5c11libhadeslib.so\u6587\u4ef6");
            YSDKThreadManager.getInstance().runOnUIThread(new ToastNotifier());
        }
    }
    
    public static void reportPayEvent(final String retDetail, final String fullurl) {
        final Map<String, String> eventMap = new HashMap<String, String>();
        // retDetail goes both into the map and as its own argument of reportEvent; the event code
        // passed is 0.
        eventMap.put("fullurl", fullurl);
        eventMap.put("retDetail", retDetail);
        HadesCore.reportEvent("event_PayReport_unsafe", 0, retDetail, eventMap);
    }
}
