/*
 * Builds stat reports for in-app web windows and hands them to StatHelper. appendPushID writes
 * pushId and bussinessId query parameters into a URL, and fillParams reads them back, along with
 * scene and a window type, into a map that each report method extends. Most report methods return
 * early for preloaded pages. One static field carries load-finish state from reportWebViewClose
 * into the close report it triggers, which attaches the value and resets it.
 */
package com.tencent.ysdk.shell.framework.web;

import android.text.TextUtils;

import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 内部webview聚合页面统计上报
 */
public class WebViewStatHelper {
    public static final int CLOSE_BY_CLICK_BUTTON = 1;
    public static final int CLOSE_BY_CLICK_OUT = 2;
    public static final int CLOSE_BY_CLICK_BACK = 3;
    public static final int CLOSE_BY_OTHERS = 4;
    public static final int WINDOW_SCENE_LAUNCH = 1;
    public static final int WINDOW_SCENE_AFTER_LOGIN = 2;
    public static final int WINDOW_SCENE_AFTER_PAY = 3;
    public static final String WINDOW_TYPE_TRANCE = "1";
    public static final String WINDOW_TYPE_FORCE = "2";
    public static final String WINDOW_TYPE_H5 = "3";
    public static final String WINDOW_TYPE_TOP_BAR = "4";
    private static final String WEBVIEW_LOAD_FINISH = "loadFinish";
    private static final String WEBVIEW_ERROR_URL = "errorUrl";
    private static final String WEBVIEW_ERROR_CODE = "errorCode";
    private static final String WEBVIEW_ERROR_TYPE = "errorType";
    private static final String WINDOW_TYPE = "type";
    private static final String PUSH_ID = "pushId";
    private static final String BUSSINESS_ID = "bussinessId";
    private static final String SCENE = "scene";
    private static final String ID = "id";
    private static final String ID_TYPE = PUSH_ID + "=";
    private static final String BUSSINESS_ID_TYPE = BUSSINESS_ID + "=";
    private static final String SCENE_TYPE = SCENE + "=";
    private static final int WEBVIEW_LOAD_FINISH_CONSTANT = 1;
    private static final int WEBVIEW_LOAD_NOT_FINISH_CONSTANT = 0;
    /**
     * A value of -1 means no pending load-finish flag; otherwise it holds 1 or 0 until the next
     * close report consumes it.
     */
    private static int mWebviewLoadFinish = -1;

    //收到pushId后, 传给跳转页面
    public static String appendPushID(String url, String pushId, String bussinessId) {
        // Null or empty URLs are returned unchanged.
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        String split = "&";
        if (!url.contains("?")) {
            split = "?";
        }

        //加pushId与bussinessId
        if (!url.contains(ID_TYPE) && !TextUtils.isEmpty(pushId)) {
            // A parameter is skipped if its "key=" text already appears anywhere in the URL or its
            // value is empty.
            url = url + split + ID_TYPE + pushId;
            split = "&";
        }
        if (!url.contains(BUSSINESS_ID_TYPE) && !TextUtils.isEmpty(bussinessId)) {
            url = url + split + BUSSINESS_ID_TYPE + bussinessId;
        }
        return url;
    }

    /**
     * 填充需要ysdk上报的参数
     */
    private static Map fillParams(String url, String type) {
        // A null type is derived from the URL, while a caller-supplied type, even an empty one, is
        // kept.
        if (type == null) {
            type = getWindowTypeByUrl(url);
        }
        String scene = getWindowSceneByUrl(url);
        String id = getWindowIdByUrl(url);
        String bussinessId = getBussinessIdByUrl(url);

        // Missing parameters are stored as empty strings, not omitted, so every report carries the
        // same keys.
        Map item = new HashMap();
        item.put(WINDOW_TYPE, type);
        item.put(SCENE, scene);
        item.put(ID, id);
        item.put(BUSSINESS_ID, bussinessId);
        item.put("url", url);
        return item;
    }

    //获取bussinessId
    private static String getBussinessIdByUrl(String url) {
        if (TextUtils.isEmpty(url) || !url.contains(BUSSINESS_ID_TYPE)) {
            return "";
        }
        return subStringFromObject(url, BUSSINESS_ID_TYPE);
    }

    //获取push_id
    private static String getWindowIdByUrl(String url) {
        if (TextUtils.isEmpty(url) || !url.contains(ID_TYPE)) {
            return "";
        }
        return subStringFromObject(url, ID_TYPE);
    }

    //获取场景
    private static String getWindowSceneByUrl(String url) {
        if (TextUtils.isEmpty(url) || !url.contains(SCENE_TYPE)) {
            return "";
        }
        return subStringFromObject(url, SCENE_TYPE);
    }

    //获取消息框类型
    private static String getWindowTypeByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // This is a substring test, so "alpha=0.5" also yields type "1"; any other non-empty URL
        // yields "3".
        if (url.contains("alpha=0")) {
            return WINDOW_TYPE_TRANCE;
        } else {
            return WINDOW_TYPE_H5;
        }
    }

    //上报打点耗时
    private static void reportDuration(String eventId, long duration, Map item) {
        // The caller's map is modified in place before reporting.
        item.put("duration", String.valueOf(duration));
        StatHelper.reportApiEventWithDeviceInfo(eventId, 0, "", item,
                System.currentTimeMillis(), true);
    }

    /*
    以下为聚合页关闭上报事件
     */
    public static void reportOtherWindowClose(String url, int closeType, String type) {
        //1:“点击按钮关闭”，2：“点击空白关闭”，3：“返回键退出”
        if (closeType > CLOSE_BY_CLICK_BACK) {
            // Values above 3 collapse to 4; values of 3 or less, including 0 or negatives, are
            // kept as they are.
            closeType = CLOSE_BY_OTHERS;
        }
        Map item = fillParams(url, type);
        item.put("closeType", String.valueOf(closeType));

        // The flag is read and reset here, so it attaches to only one close report.
        if (mWebviewLoadFinish != -1) {
            item.put("loadFinish", String.valueOf(mWebviewLoadFinish));
            mWebviewLoadFinish = -1;
        }

        // The window type is passed again as the event's extra argument, taken from the map so a
        // URL-derived type is used when none was given.
        StatHelper.reportEventData("ysdkMsgBoxExposure", 0, "", item,
                System.currentTimeMillis(), true, StatConstants.EventType.Click, (String) item.get("type"));
    }

    /**
     * 用户WebView时间
     * 用户WebView时长统计事件
     *
     * @param duration  时长
     * @param url       跳转链接
     * @param isPreLoad 是否预加载
     */
    public static void reportWebViewDurationTime(long duration, String url, boolean isPreLoad) {
        if (isPreLoad) {
            return;

        }
        // A null type makes fillParams derive the type from the URL.
        reportDuration("ysdkMsgBoxDuration", duration, fillParams(url, null));
    }

    public static void reportOtherWindowLoadTime(long duration, String url, String type) {
        reportDuration("ysdkMsgBoxLoadDuration", duration, fillParams(url, type));
    }

    /**
     * 上报加载时长
     *
     * @param duration  加载时长
     * @param isPreLoad 是否是预加载
     */
    public static void reportWebViewLoadTime(long duration, String url, boolean isPreLoad) {
        if (isPreLoad) {
            return;
        }

        // reportOtherWindowLoadTime itself has no preload check, so the filtering happens only
        // here.
        reportOtherWindowLoadTime(duration, url, null);
    }


    //WebView开始load上报
    public static void reportWebviewLoadStart(String url, boolean isPreLoad, String type) {
        if (isPreLoad) {
            return;
        }

        StatHelper.reportApiEventWithDeviceInfo("ysdkMsgBoxLoadStart", 0, "webview load start",
                fillParams(url, type), System.currentTimeMillis(), true);
    }

    public static void reportWebViewClose(String url, boolean isPreLoad, int closeType, boolean isLoadfinish) {
        if (isPreLoad) {
            return;
        }
        // Setting the field right before the call lets reportOtherWindowClose add "loadFinish" as
        // "1" or "0".
        mWebviewLoadFinish =
                isLoadfinish ? WEBVIEW_LOAD_FINISH_CONSTANT : WEBVIEW_LOAD_NOT_FINISH_CONSTANT;
        reportOtherWindowClose(url, closeType, null);
    }

    /**
     * 上报Webview请求错误回调
     */
    public static void reportWebViewLoadError(String url, String errorCode, String errorType) {
        Map item = new HashMap();
        item.put(WEBVIEW_ERROR_URL, url);
        item.put(WEBVIEW_ERROR_CODE, errorCode);
        item.put(WEBVIEW_ERROR_TYPE, errorType);
        // The error fields use different keys from fillParams, so the URL appears under both
        // "errorUrl" and "url". This report has no preload check.
        item.putAll(fillParams(url, null));
        StatHelper.reportApiEventWithDeviceInfo("YSDK_WEBVIEW_LOAD_ERROR", 0, "", item, System.currentTimeMillis(), true);
    }

    //预加载时间上报
    public static void reportWebViewPreLoadTime(long duration, String url, String type, boolean isPreLoad) {
        if (isPreLoad) { //预加载逻辑,不上报
            return;
        }
        Map item = fillParams(url, type);
        item.put("duration", String.valueOf(duration));

        // Each call makes a fresh 32-character page id by dropping the dashes from a random UUID.
        String pageId = UUID.randomUUID().toString().replace("-", "");
        StatHelper.reportPageData("ysdkMsgBoxPreLoadDuration", 0, "",
                item, System.currentTimeMillis(), true,
                StatConstants.PageType.PopWindow, (String) item.get("type"),
                pageId, StatConstants.EventType.Show, (String) item.get("type"));
    }

    /**
     * 通过包含关系截取字符串
     *
     * @param object 需要截取的对象
     * @param key    字符串关键字
     * @return 关键字之后到下一个 & 之前的字符串
     */
    private static String subStringFromObject(String object, String key) {
        int keyLen = key.length();
        // Callers check that the key is present first; without it indexOf returns -1 and the
        // substring would start at the wrong offset.
        int startIdx = object.indexOf(key);
        String tmp = object.substring(startIdx + keyLen);
        if (!tmp.contains("&")) {
            return tmp;
        }
        int lastIdx = tmp.indexOf("&");
        tmp = tmp.substring(0, lastIdx);
        return tmp;
    }
}
