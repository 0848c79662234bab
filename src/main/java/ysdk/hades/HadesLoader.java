package ysdk.hades;

import com.tencent.ysdk.hadeslib.HadesManager;
import com.tencent.ysdk.shell.framework.d;

import common.log.Logger2;
import common.thread.BackgroundExecutor;
import ysdk.hades.client.HadesCore;

import java.util.HashMap;
import java.util.Map;

public final class HadesLoader {
    private static HadesLoader instance;
    private static boolean initialized;
    
    private HadesLoader(final String url, final String fileName, final String key) {
        new HadesCore(url, fileName, key);
    }
    
    public static final synchronized HadesLoader getInstance(final String url, final String path, final String key) {
        if (HadesLoader.instance == null) {
            HadesLoader.instance = new HadesLoader(url, path, key);
        }
        return HadesLoader.instance;
    }
    
    public static final void initHades() {
        if (HadesLoader.initialized) {
            return;
        }
        HadesLoader.initialized = true;
        try {
            d.m().b("libhadeslib.so");
            HadesManager.getInstance().setHadesListener(new HadesListenerImpl());
        }
        catch (Throwable e) {
            e.printStackTrace();
            Logger2.error("YSDK_DOCTOR", "so\u6587\u4ef6\u52a0\u8f7d\u5f02\u5e38\uff0c\u7f3a\u5c11libhadeslib.so\u6587\u4ef6");
            BackgroundExecutor.getInstance().runOnMainThread(new ToastNotifier());
        }
    }
    
    public static void reportPayEvent(final String retDetail, final String fullurl) {
        final Map<String, String> eventMap = new HashMap<String, String>();
        eventMap.put("fullurl", fullurl);
        eventMap.put("retDetail", retDetail);
        HadesCore.reportEvent("event_PayReport_unsafe", 0, retDetail, eventMap);
    }
}
