/*
 * Hosts a web page inside a panel window added directly through the window manager, not through
 * the activity's layout. Constructors inflate the layout and turn screen percentages into a pixel
 * size and margins. buildWindow then adds or updates the window from those numbers and the scene.
 * The presenter reports page start and finish back here, and these feed the load and duration
 * statistics. closeH5 tears everything down on the UI thread after reporting how the page was
 * closed, with type 1 for the close button, 2 for a tap outside the content and 3 for the back
 * key.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.WebViewStatHelper;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.ui.res.Res;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class WebBrowserView extends RelativeLayout
    implements View.OnClickListener, WebBrowserContract.View {
    private static final String UI_LAYOUT_SAMPLE = "com_tencent_ysdk_icon_sample";
    private static final String UI_ID_WEBVIEW = "com_tencent_ysdk_icon_webView";
    private static final String UI_ID_H5_CLOSE = "com_tencent_ysdk_icon_h5_xx";
    private static final String UI_ID_ERROR_PAGE = "com_tencent_ysdk_icon_errorpage";
    private static final String UI_ID_H5_CONTAINER = "com_tencent_ysdk_icon_h5_container";
    /**
     * Sentinel for full screen: setSize treats a percentage of -1 as full screen, and in window
     * layout params -1 is the platform's MATCH_PARENT value.
     */
    protected static final int FULL_SCREEN_WEBVIEW_SIZE = -1;

    /**
     * Content box holding the WebView; it is sized in buildWindow and has its own click listener,
     * so taps inside it never reach the outside-tap close branch of onClick.
     */
    private RelativeLayout mContainer;
    private int mStatusBarHeight;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Pixel size of the content box, computed by setSize; a float-menu window also takes this
     * width.
     */
    private int width;
    private int height;
    public WebView mWebView;
    protected Button mCloseBtn;
    private ErrorPageView mErrorPageView;
    /**
     * FLOAT_MENU selects a side panel window and is sent as a flag with every statistics report;
     * any other scene gets a full-screen window with the close button shown.
     */
    YSDKWebBrowser.BrowserScene mScene;
    protected WebBrowserContract.Presenter mPresenter;
    /**
     * Optional caller values: pushId and businessId are appended to reported URLs, and
     * webview_outer_close controls closing on an outside tap. Cleared in onWebViewClose.
     */
    private HashMap mExtraData;
    WindowManager mWindowManager;
    /**
     * Window offsets written into the layout params in buildWindow; both are zero when full
     * screen.
     */
    private int mMarginLeft;
    private int mMarginTop;
    //是否已经全屏显示
    private boolean isFullScreen = false;

    private Context mContext;

    /**
     * The width and height fields are still 0 here, so setSize falls back to its orientation-based
     * default percentages.
     */
    public WebBrowserView(Context context) {
        super(context);
        this.mContext = context;
        initView();
        setSize(width, height);

    }

    /**
     * Here width and height are the parameters, percentages of the screen, and not the fields.
     */
    public WebBrowserView(Context context, float width, float height) {
        super(context);
        this.mContext = context;
        initView();
        setSize(width, height);

    }

    public WebBrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
        setSize(width, height);
    }

    public WebBrowserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initView();
        setSize(width, height);
    }

    private int getNavigationBarHeight() {
        int navigationBarHeight = 0;
        try {
            Resources resources = getContext().getResources();
            int resourceId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
            boolean mHasNavBar = false;
            if (resourceId > 0) {
                mHasNavBar = resources.getBoolean(resourceId);
            }
            try {
                Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
                Method m = systemPropertiesClass.getMethod("get", String.class);
                String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
                if ("1".equals(navBarOverride)) {
                    mHasNavBar = false;
                } else if ("0".equals(navBarOverride)) {
                    mHasNavBar = true;
                }
            } catch (Exception e) {
                Logger.w("Browser", e.toString());
            }

            if (mHasNavBar) {
                int resourceHeight = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                navigationBarHeight = resources.getDimensionPixelSize(resourceHeight);
                Logger.w("Browser", "navigation_bar_height:" + navigationBarHeight);
            } else {
                Logger.w("Browser", "No Navigation Bar");
            }
        } catch (Exception e) {
            Logger.e("Browser", e.toString());
        }
        return navigationBarHeight;
    }

    private int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    private int getScreenWidth() {
        int width = 0;
        if (mContext instanceof Activity) {
            width = ViewUtils.getScreenWindowWidth((Activity) mContext);
        } else {
            width = ViewUtils.getScreenWidth(mContext);
        }
        return width;
    }

    /**
     * Reads the platform status bar height, then reports 0 if the activity window has the
     * full-screen flag. If mContext is not an Activity the cast throws, the catch only logs, and
     * the height already read is returned.
     */
    private int getStatusBarHeight() {
        int result = 0;
        try {
            Resources resources = getContext().getResources();
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            result = resources.getDimensionPixelSize(resourceId);
            int flag = ((Activity)mContext).getWindow().getAttributes().flags;
            // 全屏时状态栏不占高度
            if ((flag & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                result = 0;
            }
            Logger.w("Browser", "status_bar_height:" + result);
        } catch (Exception e) {
            Logger.e("Browser", e.toString());
        }
        return result;
    }

    /**
     * Returns the WebView's original URL, with push and business IDs appended when extra data is
     * present, or an empty string once closeH5 has destroyed the WebView. Statistics reports rely
     * on this, so it must be read before the extra data is cleared.
     */
    final String getUrl() {
        if (mWebView == null) {
            return "";
        }

        String url = mWebView.getOriginalUrl();
        if (mExtraData != null) {
            String pushId = (String) mExtraData.get("pushId");
            String businessId = (String) mExtraData.get("businessId");
            url = WebViewStatHelper.appendPushID(url, pushId, businessId);
        }
        return url;
    }

    /**
     * Fetched lazily from the current game activity, not from mContext, and cached for the later
     * add, update and remove calls.
     */
    private WindowManager getWindowManager() {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) YSDKSystem.getInstance().getActivity().getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    /**
     * Reads the size, margins and scene, so it must run after setSize and setScene. Calling it
     * again on an attached view updates the existing window instead of adding a second one.
     */
    @Override
    public void buildWindow() {
        boolean isSuccess = true;
        try {
            this.mWindowManager = getWindowManager();

            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
            if (YSDKWebBrowser.BrowserScene.FLOAT_MENU == mScene) {
                params.width = this.width;
                params.height = FULL_SCREEN_WEBVIEW_SIZE;
                // Not-touch-modal lets touches outside this panel reach the window behind it;
                // no-limits lets the panel extend past the screen bounds.
                params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            } else {
                params.width = FULL_SCREEN_WEBVIEW_SIZE;
                params.height = FULL_SCREEN_WEBVIEW_SIZE;
                mCloseBtn.setVisibility(View.VISIBLE);
            }
            params.format = PixelFormat.TRANSLUCENT;
            params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            params.x = mMarginLeft;
            params.y = mMarginTop;

            // Not attached yet, so a new window is added, except for the preload type, which stays
            // off screen while it loads.
            if (null == getParent()) {
                // 预加载的WebView不添加到窗口
                if (mPresenter.getWebViewType() == YSDKWebBrowserManager.PUSH_PRE_WEBVIEW_TYPE) {
                    isSuccess = false;
                }
                if (isSuccess) {
                    mWindowManager.addView(this, params);
                }
            } else {
                mWindowManager.updateViewLayout(this, params);
            }
            RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) mContainer.getLayoutParams();
            contentLayoutParams.width = width;
            contentLayoutParams.height = height;
            // Full screen (height equal to the screen height from setSize) places the box at the
            // top; otherwise it is centered vertically in the window.
            if(height == mScreenHeight) {
                contentLayoutParams.topMargin = 0;
            } else {
                contentLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            }
            contentLayoutParams.addRule(RelativeLayout.ALIGN_LEFT);
            mContainer.setLayoutParams(contentLayoutParams);

            // Taking focus lets dispatchKeyEvent receive the back key.
            setVisibility(View.VISIBLE);
            setFocusable(true);
            setFocusableInTouchMode(true);
            requestFocus();

        } catch (Throwable t) {
            // Any failure, including one after addView, detaches the view again if it is attached.
            Logger.e("Browser", t.toString());
            if (null != mWindowManager && null != getParent()) {
                mWindowManager.removeView(this);
            }
        }
    }

    /**
     * The work is posted to the WebView so the teardown runs on the UI thread. Order matters: the
     * close report goes first because onWebViewClose clears the load-finished flag and the extra
     * data that getUrl uses. The presenter is told before the window is removed. destroy comes
     * last and mWebView is then null, so later calls return early.
     */
    @Override
    public void closeH5(final int mClickType) {
        if(null == mWebView){
            return;
        }

        final WebBrowserView that = this;
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    WebViewStatHelper.reportWebViewClose(getUrl(), YSDKWebBrowser.BrowserScene.FLOAT_MENU == mScene, mClickType, mIsWebviewLoadFinished);
                    onWebViewClose();
                    mWebView.stopLoading();
                    mWebView.clearHistory();
                    Class<?> clazz;
                    // 清除静态回调引用，避免WebView内存泄漏
                    if (Build.VERSION.SDK_INT < 16) {
                        Field mWebViewCoreField;
                        try {
                            Class<?> mWebViewCoreClass;
                            mWebViewCoreField = WebView.class
                                .getDeclaredField("mWebViewCore");
                            mWebViewCoreClass = mWebViewCoreField.getType();

                            Field mBrowserFrameField = mWebViewCoreClass
                                .getDeclaredField("mBrowserFrame");
                            Class<?> mBrowserFrameClass = mBrowserFrameField
                                .getType();
                            Field sConfigCallbackField = mBrowserFrameClass
                                .getDeclaredField("sConfigCallback");
                            sConfigCallbackField.setAccessible(true);
                            sConfigCallbackField.set(null, null);
                        } catch (NoSuchFieldException e) {
                            // ignored
                        } catch (IllegalAccessException e) {
                            // ignored
                        }

                    } else {
                        try {
                            clazz = Class.forName("android.webkit.BrowserFrame");
                            Field sConfigCallbackField = clazz
                                .getDeclaredField("sConfigCallback");
                            if (null != sConfigCallbackField) {
                                sConfigCallbackField.setAccessible(true);
                                sConfigCallbackField.set(null, null);
                            }
                        } catch (ClassNotFoundException e) {
                            // ignored
                        } catch (NoSuchFieldException e) {
                            // ignored
                        } catch (IllegalAccessException e) {
                            // ignored
                        }
                    }

                    mPresenter.onBrowserClose(mClickType);
                    mWindowManager.removeView(that);
                    mWebView.destroy();
                    mWebView = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * On key-down of the back key, goes back in the WebView history if possible, otherwise closes
     * with type 3. The event is consumed only while a WebView exists; after close it gets the
     * default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            try {
                if (null != mWebView) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        closeH5(3);
                    }
                    return true;
                }
            } catch(Exception e) {
                e.printStackTrace();
            }

        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Posted to the button, so this can be called from any thread while the hide itself runs on
     * the UI thread.
     */
    public void hideCloseButton() {
        mCloseBtn.post(new Runnable() {
            @Override
            public void run() {
                mCloseBtn.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Inflates the layout through the plugin context into this view. It sets click listeners on
     * both this view and the content box so onClick can tell a tap outside the content from one
     * inside it.
     */
    @Override
    public void initView() {
        LayoutInflater factory = LayoutInflater.from(YSDKSystem.getInstance().getPluginContext());
        factory.inflate(Res.layout(UI_LAYOUT_SAMPLE), this);
        mContainer = (RelativeLayout) findViewById(Res.id(UI_ID_H5_CONTAINER));
        mErrorPageView = (ErrorPageView) findViewById(Res.id(UI_ID_ERROR_PAGE));
        mCloseBtn = (Button) findViewById(Res.id(UI_ID_H5_CLOSE));
        mCloseBtn.setOnClickListener(this);
        this.setOnClickListener(this);
        mContainer.setOnClickListener(this);
        mWebView = (WebView) findViewById(Res.id(UI_ID_WEBVIEW));

    }

    /**
     * The whole view is clickable, so a click from any source other than the close button or the
     * content box is a tap outside the content.
     */
    @Override
    public void onClick(View v) {
        if (v == mCloseBtn) {
            // 处于活动状态时,更改按钮的透明度
            if (android.os.Build.VERSION.SDK_INT > 10) {
                mCloseBtn.setAlpha(0.6f);
                closeH5(1);
            }
        } else if (v == mContainer) {
            // ignore
        } else {
            boolean outerclose = true;
            // Closing on an outside tap is on by default. The webview_outer_close string is parsed
            // with Boolean.valueOf, so "false", or any value other than a case-insensitive "true",
            // turns it off.
            if (mExtraData != null && mExtraData.containsKey("webview_outer_close")) {
                outerclose = Boolean.valueOf((String) mExtraData.get("webview_outer_close"));
            }
            if (outerclose) {
                closeH5(2);
            }
        }
    }

    /**
     * Reports how long the page stayed open after it finished loading; for example, finished at
     * 10000 ms elapsed time and closed at 25000 ms gives 15000 ms. If no load has finished since
     * the last close, nothing is reported and no state is reset.
     */
    protected void onWebViewClose() {
        if (webviewLoadFinishTime == -1) {
            return;
        }
        long during = SystemClock.elapsedRealtime() - webviewLoadFinishTime;
        WebViewStatHelper.reportWebViewDurationTime(during, getUrl(), YSDKWebBrowser.BrowserScene.FLOAT_MENU == mScene);
        webviewLoadFinishTime = -1;
        mIsWebviewLoadFinished = false;
        mExtraData = null;
    }

    /**
     * Elapsed-realtime timestamp of the latest finished load; -1 when none has finished since the
     * last close.
     */
    private long webviewLoadFinishTime = -1;

    /**
     * Records the finish time for the duration report and sets the flag that the close report
     * sends.
     */
    @Override
    public void pageLoadFinish(long loadTime) {
        webviewLoadFinishTime = SystemClock.elapsedRealtime();
        mIsWebviewLoadFinished = true;
        WebViewStatHelper.reportWebViewLoadTime(loadTime, getUrl(), YSDKWebBrowser.BrowserScene.FLOAT_MENU == mScene);
    }

    /**
     * Reports the load start with push and business IDs appended, the same way getUrl does.
     */
    @Override
    public void pageLoadStart(String url) {
        if (mExtraData != null) {
            String pushId = (String) mExtraData.get("pushId");
            String businessId = (String) mExtraData.get("businessId");
            url = WebViewStatHelper.appendPushID(url, pushId, businessId);
        }
        WebViewStatHelper.reportWebviewLoadStart(url, YSDKWebBrowser.BrowserScene.FLOAT_MENU == mScene, "3");

    }

    @Override
    public void setExtraData(HashMap extraData) {
        this.mExtraData = extraData;
    }

    /**
     * True between a finished load and the next close; sent with the close report to tell whether
     * the page ever finished loading.
     */
    boolean mIsWebviewLoadFinished = false;

    @Override
    public void setFailingUrl(final WebView webView, final String url) {
        mErrorPageView.setFailingUrl(webView, url);
    }

    @Override
    public void setPresenter(Object presenter) {
        setPresenter((WebBrowserContract.Presenter) presenter);
    }

    /**
     * Starts the presenter at once, so it must be fully built before it is set here.
     */
    public void setPresenter(WebBrowserContract.Presenter presenter) {
        this.mPresenter = presenter;
        mPresenter.start();
    }

    public void setScene(YSDKWebBrowser.BrowserScene scene) {
        mScene = scene;
    }

    /**
     * Turns screen percentages into a pixel size and centering margins. A 0 in either value picks
     * the defaults, 90 by 70 in portrait or 70 by 85 in landscape; a -1 in either gives full
     * screen. Example: a 1080 by 1920 portrait screen with 0 gives width 972, height 1344, left
     * margin 1080*10/2/100 = 54 and top margin 1920*30/2/100 = 288.
     */
    @Override
    public void setSize(float widthPercent, float heightPercent) {
        this.mScreenWidth = getScreenWidth();
        mStatusBarHeight = getStatusBarHeight();
        this.mScreenHeight = ViewUtils.getScreenWindowHeightByActivity(YSDKSystem.getInstance().getActivity());

        if (widthPercent == 0 || heightPercent == 0) {
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                widthPercent = 90;
                heightPercent = 70;
            } else {
                heightPercent = 85;
                widthPercent = 70;
            }
        }
        if (widthPercent == FULL_SCREEN_WEBVIEW_SIZE || heightPercent == FULL_SCREEN_WEBVIEW_SIZE) {
            this.width = this.mScreenWidth;
            this.height = this.mScreenHeight;
            this.isFullScreen = true;
            this.mMarginLeft = 0;
            this.mMarginTop = 0;
        } else {
            this.width = (int) (this.mScreenWidth * widthPercent / 100);

            this.height = (int) (this.mScreenHeight * heightPercent / 100);

            this.isFullScreen = false;

            this.mMarginLeft = (int) (this.mScreenWidth * (100 - widthPercent) / 2 / 100);
            this.mMarginTop = (int) (this.mScreenHeight * (100 - heightPercent) / 2 / 100);
        }
    }

    /**
     * The WebView becomes invisible, not gone, so it keeps its layout space; the error page is
     * taken out of layout when hidden.
     */
    @Override
    public void showErrorPage(boolean isVisible) {
        if (mWebView != null) {
            mWebView.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
        }
        if (mErrorPageView != null) {
            mErrorPageView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }
}
