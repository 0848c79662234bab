package com.tencent.ysdk.shell.module.share.impl;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.framework.web.router.IntentRouter;

import java.io.File;

/**
 * Shares to the game BBS: opens the BBS post page in the SDK browser and registers itself as the
 * browser's share scene manager, so that the page's JS bridge can reach it. Closing the page ends
 * the share; it is reported once, as a cancel, since the page did not post.
 */
public class ShareManagerBBS {
    private final ShareModule.BBSShareCallBack mCallBack;

    public ShareManagerBBS(ShareModule.BBSShareCallBack callBack) {
        mCallBack = callBack;
    }

    public void shareToBBS(File image, String title, String desc, String url) {
        IntentRouter.commonJump(YSDKSystem.getInstance().getPluginContext(), url, null,
                YSDKWebBrowserManager.LOAD_URL_WEBVIEW_TYPE, null, new YSDKWebBrowser.OnBrowserStateChangeListener() {
                    private boolean mEnded = false;

                    @Override
                    public void onClose(int closeType) {
                        if (!mEnded) {
                            mEnded = true;
                            mCallBack.onCancel();
                        }
                    }

                    @Override
                    public void onPageFinish() {
                    }

                    @Override
                    public void onPageStart() {
                    }
                });
        YSDKWebBrowser browser = YSDKWebBrowserManager.getInstance(YSDKWebBrowserManager.LOAD_URL_WEBVIEW_TYPE);
        if (browser != null) {
            browser.regOnShareSceneManager(this);
        }
    }
}
