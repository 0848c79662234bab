/*
 * Forwards plugin configuration and download events to StatHelper.reportApiEventWithDeviceInfo,
 * stamping each with the current time and passing true as the last argument. Configuration events
 * always carry code 0 and a fixed description, while reportDownloadEvent turns success into 0 and
 * failure into -1 and uses the caller's event name as the description.
 */
package com.tencent.ysdk.shell.framework.dynamic;

import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.util.Map;

/**
 * 插件类统计信息上报
 *
 */
public class PluginStatHelper {

    private static final String EVENT_PLUGIN_CONFIG_REQUEST = "YSDK_PLUGIN_CONFIG_REQUEST";
    private static final String EVENT_PLUGIN_CONFIG_RESOLVE = "YSDK_PLUGIN_CONFIG_RESOLVE";
    private static final String EVENT_PLUGIN_CONFIG_RESPONSE = "TSDK_PLUGIN_CONFIG_RESPONSE";

    private static final String EVENT_PLUGIN_DOWNLOAD = "YSDK_PLUGIN_DOWNLOAD";


    /**
     * 动态更新请求
     */
    public static void reportConfigRequestEvent() {
        // Request events carry no extra map.
        StatHelper.reportApiEventWithDeviceInfo(EVENT_PLUGIN_CONFIG_REQUEST, 0,
                "config request", null, System.currentTimeMillis(), true);
    }

    /**
     * 动态配置解析
     */
    public static void reportConfigResolve(Map<String, String> map) {
        StatHelper.reportApiEventWithDeviceInfo(EVENT_PLUGIN_CONFIG_RESOLVE, 0,
                "config resolve", map, System.currentTimeMillis(), true);

    }

    /**
     * 插件更新返回
     */
    public static void reportConfigResponse(Map<String, String> map) {
        StatHelper.reportApiEventWithDeviceInfo(EVENT_PLUGIN_CONFIG_RESPONSE, 0,
                "config response", map, System.currentTimeMillis(), true);
    }


    /**
     * PluginDownloadManager calls this with its start, success and failure names; the extra map,
     * holding plugin version and sometimes cost time, is passed on as given.
     */
    public static void reportDownloadEvent(boolean isSuccess, String eventName, Map<String, String> extraValue) {
        long curTime = System.currentTimeMillis();
        StatHelper.reportApiEventWithDeviceInfo(EVENT_PLUGIN_DOWNLOAD,
                isSuccess ? 0 : -1, eventName, extraValue,
                curTime, true);


    }


}
