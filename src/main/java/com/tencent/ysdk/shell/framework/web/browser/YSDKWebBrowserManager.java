/*
 * Keeps at most one browser per webview type in a static concurrent map keyed by the type value,
 * creating it on demand and resizing it when it is asked for again. Closing from outside removes
 * the entry and then closes the view. The activity's result, pause and resume calls go out to
 * every registered browser. A preload browser can also be created once, when the calling thread's
 * looper is idle, to load a fixed page without being shown.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.Log;

import com.tencent.ysdk.shell.framework.YSDKSystem;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 按类型统一管理WebView实例及其生命周期
 */
public class YSDKWebBrowserManager {
    public static final String TAG = "YSDKWebBrowserManager";
    /**
     * The types are distinct powers of two.
     */
    public static final int FLOAT_MENU_WEBVIEW_TYPE = 1;
    public static final int LOAD_URL_WEBVIEW_TYPE = 2;
    public static final int POP_WINDOW_WEBVIEW_TYPE = 4;
    public static final int PUSH_MSG_WEBVIEW_TYPE = 8;
    //预加载WebView
    public static final int PUSH_PRE_WEBVIEW_TYPE = 16;
    public static final int IMMERSIVE_WEBVIEW_TYPE = 32;

    public @interface WebViewType {
    }

    /**
     * Keys are boxed type ints and values are YSDKWebBrowser. The creating getInstance overloads
     * are synchronized, so two callers cannot create two browsers for one type.
     */
    private static ConcurrentHashMap sInstanceMap = new ConcurrentHashMap();


    /**
     * Removes the entry before closing so the type is free for a new browser at once; returns
     * false when no browser of that type is registered.
     */
    public static boolean closeForOut(int webviewType) {
        YSDKWebBrowser webBrowser = (YSDKWebBrowser) sInstanceMap.remove(webviewType);
        if (null != webBrowser) {
            webBrowser.closeFromOuter();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only drops the map entry; the view is not closed here.
     */
    public static void destroyByType(@WebViewType int type) {
        sInstanceMap.remove(type);
    }

    /**
     * Lookup only; returns null if no browser of this type exists.
     */
    public static YSDKWebBrowser getInstance(@WebViewType int webviewType) {
        return (YSDKWebBrowser) sInstanceMap.get(webviewType);
    }

    /**
     * 获取WebView单例
     */
    public synchronized static YSDKWebBrowser getInstance(@WebViewType int webviewType, Context appContext,
                                                          float width, float height) {

        YSDKWebBrowser webBrowser = (YSDKWebBrowser) sInstanceMap.get(webviewType);
        if (null == webBrowser) {
            webBrowser = new YSDKWebBrowser(appContext, width, height, webviewType);
            sInstanceMap.put(webviewType, webBrowser);
        } else {
            // An existing browser keeps its view and only gets the new size percentages.
            webBrowser.setSize(width, height);
        }
        return webBrowser;
    }

    /**
     * An existing browser of this type is returned as it is, and currentWebView is then not used.
     */
    public synchronized static YSDKWebBrowser getInstance(@WebViewType int webviewType, WebBrowserView currentWebView) {

        YSDKWebBrowser webBrowser = (YSDKWebBrowser) sInstanceMap.get(webviewType);
        if (null == webBrowser) {
            webBrowser = new YSDKWebBrowser(currentWebView, webviewType);
            sInstanceMap.put(webviewType, webBrowser);
        }
        return webBrowser;
    }

    private static final String SW_URL = "https://sw.example/preload.html";
    private static volatile boolean isPreloaded = false;
    static YSDKWebBrowser swWebview;

    /**
     * Runs at most once per process, because the flag is set before the idle handler is queued, so
     * later calls return even before the preload has happened. The calling thread needs a Looper.
     */
    public synchronized static void initPreLoadSW() {
        if (isPreloaded) {
            return ;
        }
        Log.d(TAG, "initPreLoadSW start");
        isPreloaded = true;
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // A size of 1 by 1 means one percent of the screen each way, for example 10 pixels
                // wide on a 1080-pixel screen; buildWindow never adds the preload type to a
                // window.
                try {
                    swWebview = getInstance(
                        YSDKWebBrowserManager.PUSH_PRE_WEBVIEW_TYPE,
                        YSDKSystem.getInstance().getPluginContext(),
                        1, 1);
                    swWebview.loadURL(SW_URL);
                    Log.d(TAG, "initPreLoadSW executed");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning false removes the idle handler after this single run.
                return false;
            }
        });
        Log.d(TAG, "initPreLoadSW end");
    }

    public static boolean isHasWebView() {
        return sInstanceMap.size() > 0;
    }

    /**
     * The game activity's results; a browser takes its file chooser's (WebBrowserPresenter).
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Object key : sInstanceMap.keySet()) {
            YSDKWebBrowser browser = (YSDKWebBrowser) sInstanceMap.get(key);
            if (null != browser) {
                browser.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public static void onPause() {
        for (Object key : sInstanceMap.keySet()) {
            YSDKWebBrowser browser = (YSDKWebBrowser) sInstanceMap.get(key);
            if (null != browser) {
                browser.onPause();
            }
        }
    }

    public static void onResume() {
        for (Object key : sInstanceMap.keySet()) {
            YSDKWebBrowser browser = (YSDKWebBrowser) sInstanceMap.get(key);
            if (null != browser) {
                browser.onResume();
            }
        }
    }
}
