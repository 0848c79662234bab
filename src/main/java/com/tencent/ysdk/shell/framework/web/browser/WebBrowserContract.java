package com.tencent.ysdk.shell.framework.web.browser;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.shell.framework.mvp.BasePresenter;
import com.tencent.ysdk.shell.framework.mvp.BaseView;

import java.util.HashMap;

/**
 * MVP contract that pairs the browser view with its presenter.
 */
public interface WebBrowserContract {
    interface View extends BaseView {
        /**
         * This WebView is com.tencent.smtt.sdk.WebView, not android.webkit.WebView.
         */
        WebView getWebView();

        Context getContext();

        // 页面构造
        /**
         * 构造 webview 的窗口的主界面，也就是构造 activity 的样子。
         */
        void buildWindow();

        void initView();

        /**
         * 调整窗口的大小
         *
         * @param w webview的宽度
         * @param h webview的高度
         */
        void setSize(float w, float h);

        void closeH5(int closeType);

        /******web事件回调******/

        /**
         * 开始加载
         *
         * @param url url地址
         */
        void pageLoadStart(String url);

        /**
         * 加载完成
         *
         * @param loadTime 加载时间
         */
        void pageLoadFinish(long loadTime);

        /**
         * 显示错误页面
         *
         * @param loadError 是否加载错误
         */
        void showErrorPage(boolean loadError);

        /**
         * 设置加载错误的 url 地址
         *
         * @param webView    WebView 的实例
         * @param failingUrl 错误的 url 地址
         */
        void setFailingUrl(WebView webView, String failingUrl);

        void setExtraData(HashMap map);

        /**
         * Fully qualified because the nested interface named View hides android.view.View.
         */
        android.view.View getView();
    }

    interface Presenter extends BasePresenter {
        void loadURL(String url);

        void loadURL(String url, HashMap spMap);

        void loadURL(String url, HashMap bridgeMap, HashMap spMap);

        int getWebViewType();

        void initWebViewSettings();

        void initJSBridge();

        void onBrowserClose(int reason);

        void onPause();

        void onResume();

        void removeCookie(Context context);

        /**
         * The listener is of the type declared in YSDKWebBrowser.
         */
        void regOnBrowserStateChangeListener(YSDKWebBrowser.OnBrowserStateChangeListener listener);
    }

}
