/*
 * Pairs one WebBrowserView with a WebBrowserPresenter built for a given webview type. Loading,
 * lifecycle and listener calls go to the presenter, while sizing, scene, visibility and error-page
 * calls go to the view. Constructors are package-private, so instances come from
 * YSDKWebBrowserManager, which keeps one per type.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.tencent.ysdk.shell.module.share.impl.ShareManagerBBS;

import java.util.HashMap;

public class YSDKWebBrowser {
    public enum BrowserScene {
        NORMAL, FLOAT_MENU
    }

    public static String TAG = "YSDK_Browser";

    /**
     * Callbacks for page start, page finish and close, where closeType is the click type given to
     * closeH5.
     */
    public interface OnBrowserStateChangeListener {
        public void onClose(int closeType);

        public void onPageFinish();

        public void onPageStart();
    }

    private WebBrowserView mView;
    private WebBrowserPresenter mPresenter;

    YSDKWebBrowser(Context appContext, float widthP, float heightP, int webviewType) {
        mView = new WebBrowserView(appContext, widthP, heightP);
        mPresenter = new WebBrowserPresenter(mView, webviewType);
    }

    YSDKWebBrowser(final WebBrowserView view, int webviewType) {
        mView = view;
        mPresenter = new WebBrowserPresenter(mView, webviewType);
    }

    /**
     * Close type 4 marks a close requested from outside the browser's own UI.
     */
    public void closeFromOuter() {
        if (null != mView) {
            mView.closeH5(4);
        }
    }

    public View getView() {
        return mView;
    }

    public void hideCloseButton() {
        mView.hideCloseButton();
    }

    public void loadURL(String url) {
        loadURL(url, null);
    }

    public void loadURL(String url, HashMap extraData) {
        loadURL(url, extraData, null);
    }

    /**
     * The shorter overloads pass null for the extra data and the options.
     */
    public void loadURL(String url, HashMap extraData, HashMap options) {
        mPresenter.loadURL(url, extraData, options);
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    void onPause() {
        mPresenter.onPause();
    }

    void onResume() {
        mPresenter.onResume();
    }

    public void regOnBrowserStateChangeListener(OnBrowserStateChangeListener onWebStateListener) {
        mPresenter.regOnBrowserStateChangeListener(onWebStateListener);
    }

    public void regOnShareSceneManager(ShareManagerBBS manager) {
        mPresenter.getJsBridge().regShareManagerBBS(manager);
    }

    public void setScene(BrowserScene scene) {
        if (null != mView) {
            mView.setScene(scene);
        }
    }

    /**
     * Only recomputes size and margins in the view; the window picks them up the next time
     * buildWindow runs.
     */
    public void setSize(float widthP, float heightP) {
        if (null != mView) {
            mView.setSize(widthP, heightP);
        }
    }

    public void setVisibility(int visibility) {
        mView.setVisibility(visibility);
    }

    /**
     * 手动触发网络错误界面.
     */
    public void showErrorPage(boolean isVisible) {
        mView.showErrorPage(isVisible);
    }
}
