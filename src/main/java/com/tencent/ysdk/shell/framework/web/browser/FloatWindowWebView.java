package com.tencent.ysdk.shell.framework.web.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * The browser view embedded in the float menu's layout: it lives inside the menu's window, so it is
 * never added to or removed from the WindowManager, and its page fills the size the menu gives it.
 */
public class FloatWindowWebView extends WebBrowserView {

    public FloatWindowWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void buildWindow() {
        ViewGroup container = (ViewGroup) mWebView.getParent();
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        container.setLayoutParams(params);
        setVisibility(VISIBLE);
    }

    /**
     * The page stays in the menu for its next showing, so nothing is taken down here: the presenter
     * tells the menu's listener, which hides the menu. removeView releases the page.
     */
    @Override
    public void closeH5(final int closeType) {
        post(new Runnable() {
            @Override
            public void run() {
                mPresenter.onBrowserClose(closeType);
            }
        });
    }

    /**
     * Releases the page when the menu is taken down.
     */
    public void removeView() {
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
    }
}
