package com.tencent.ysdk.shell.framework.web.browser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.verification.UserTips;
import com.tencent.ysdk.shell.framework.web.WebViewStatHelper;
import com.tencent.ysdk.shell.framework.web.jsbridge.BaseJsBridgeProxy;
import com.tencent.ysdk.shell.framework.web.jsbridge.YYBJsBridgeProxy;
import com.tencent.ysdk.shell.framework.web.router.IntentRouter;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.icon.IconApiImpl;
import com.tencent.ysdk.shell.module.launchgift.LaunchGiftInnerApi;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Set;

/**
 * Building a presenter registers it with its view. onResume, onPause and onBrowserClose call
 * mJsBridge without a null check, so start() must run before them.
 */
final class WebBrowserPresenter implements WebBrowserContract.Presenter {
	private static final String TAG = "WebBrowserPresenter";

	/**
	 * Passed to startActivityForResult when the picker opens. onActivityResult ignores results
	 * that carry any other code.
	 */
	protected static final int REQUEST_CODE_FILE_PICKER = 51426;

	/**
	 * Holds the single-Uri callback from openFileChooser, while the next field holds the Uri[]
	 * callback from onShowFileChooser. Each openFileInput call sets one and clears the other, and
	 * each is nulled once it has been answered.
	 */
	protected ValueCallback mFileUploadCallbackFirst;
	protected ValueCallback mFileUploadCallbackSecond;

	/**
	 * Read by the page client to decide whether to hide the view while loading. Every loadURL
	 * recomputes it from extraData.
	 */
	private boolean mIsShowedDelay = false;
	/**
	 * Only one listener is kept, so registering a new one replaces the old one.
	 */
	private YSDKWebBrowser.OnBrowserStateChangeListener listener;

	final WebBrowserContract.View mWebBrowserView;

	private Context mContext;

	private int mType;
    private YYBJsBridgeProxy mJsBridge;
    /**
     * Set by each loadURL and consumed by the next doUpdateVisitedHistory, so history is cleared
     * once, after the new page has been recorded.
     */
    private boolean needClearHistory;

    public YYBJsBridgeProxy getJsBridge() {
        return mJsBridge;
    }

    final class MyWebChromeClient extends WebChromeClient {
        public BaseJsBridgeProxy mJsBridgeProxy = null;
        public Context mContext;

        public MyWebChromeClient(BaseJsBridgeProxy mJsBridgeProxy, Context context) {
            this.mJsBridgeProxy = mJsBridgeProxy;
            this.mContext = context;
        }

        public boolean handleConsoleMessage(String msg) {
            if (YSDKTextUtils.ckIsEmpty(msg)) {
                return false;
            }

            if (msg.startsWith("http") || msg.startsWith("https")) {
                return false;
            }

            if (msg.startsWith("jsb://")) {
                if (this.mJsBridgeProxy != null) {
                    this.mJsBridgeProxy.invoke(msg);
                }

                return true;
            }

            if (msg.equals("about:blank;") || msg.equals("about:blank")) {
                return Build.VERSION.SDK_INT < 11;
            }

            return false;
        }


        @Override
        public boolean onConsoleMessage(ConsoleMessage msg) {
            if (msg == null) {
                return false;
            }

            // The result of handleConsoleMessage is not used. Every non-null message is reported
            // as handled.
            handleConsoleMessage(msg.message());

            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // The alert is confirmed at once and no dialog is shown, so the page script continues
            // straight away.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {

            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // The chooser params are not read, and the generic picker opens through the Uri[]
            // path.
            openFileInput(null, filePathCallback, false);
            return true;
        }

        /**
         * These openFileChooser overloads serve the single-Uri path and all lead into
         * openFileInput.
         */
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            openFileChooser(valueCallback, null);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            openFileChooser(valueCallback, acceptType, null);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            openFileInput(valueCallback, null, false);
        }

        /**
         * Any callback still pending is first answered with null, so an earlier page request does
         * not wait forever, and then the new pair is stored. The picker asks for any openable
         * content with an empty chooser title. It is started on the YSDKSystem activity, so that
         * activity must pass the result to onActivityResult. If an exception occurs, it is printed
         * and swallowed, and the new callbacks stay stored.
         */
        protected void openFileInput(ValueCallback<Uri> fileUploadCallbackFirst, ValueCallback<Uri[]> fileUploadCallbackSecond, boolean allowMultiple) {
            try {
                Logger.d(YSDKWebBrowser.TAG, "Open File for Select");
                if (mFileUploadCallbackFirst != null) {
                    mFileUploadCallbackFirst.onReceiveValue(null);
                }
                mFileUploadCallbackFirst = fileUploadCallbackFirst;

                if (mFileUploadCallbackSecond != null) {
                    mFileUploadCallbackSecond.onReceiveValue(null);
                }
                mFileUploadCallbackSecond = fileUploadCallbackSecond;

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");

                YSDKSystem.getInstance().getActivity().startActivityForResult(Intent.createChooser(i, ""), REQUEST_CODE_FILE_PICKER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class MyWebViewDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            // Downloads are not handled in the web view. The URL goes to whichever app handles
            // ACTION_VIEW. NEW_TASK lets the start work from a non-activity context, and a missing
            // handler is only logged.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                mWebBrowserView.getWebView().getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.d(TAG, "no activity for download:" + url);
            }

        }
    }

    /**
     * The context is taken from the view, and the type is kept for the page client, the bridge and
     * the close handling.
     */
    public WebBrowserPresenter(WebBrowserContract.View view, int type){
        this.mWebBrowserView = view;
        this.mContext = view.getContext();
		this.mType = type;
		this.mWebBrowserView.setPresenter(this);
    }

    class MyWebViewClient extends WebViewClient {
        /**
         * A value of -1 means no load is being timed. onPageStarted sets it, and onPageFinished
         * reports it once and resets it, so a repeated finish reports nothing.
         */
        long startLoadTime = -1;
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
			// The flag set by loadURL is used up here, so clearHistory runs only after the first
			// history update that follows a new load.
			if (needClearHistory) {
				needClearHistory = false;
                mWebBrowserView.getWebView().clearHistory();
			}
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // When loading finishes before the three-second fallback, the view is shown here. The
            // delayed runnable then finds it visible and does nothing.
            if (((mType == 8)|| mIsShowedDelay) && mWebBrowserView.getView().getVisibility() == View.GONE) {
                mWebBrowserView.getView().setVisibility(View.VISIBLE);
                mWebBrowserView.getView().requestFocus();
                Logger.d(TAG, "page show less than 3s:" + (SystemClock.elapsedRealtime() - startLoadTime));
            }

            if (startLoadTime > -1) {
                mWebBrowserView.pageLoadFinish(SystemClock.elapsedRealtime() - startLoadTime);
                startLoadTime = -1;
            }

            //回调页面加载完成
            if (listener != null) {
                listener.onPageFinish();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Timing restarts at each page start, including redirects and links inside the page.
            startLoadTime = SystemClock.elapsedRealtime();
            Logger.d(TAG, "pageStart:" + startLoadTime);

            // The Handler posts to the looper of the thread running this callback. The view is
            // hidden again on each start, so every navigation gets its own fallback.
            if (mType == 8 || mIsShowedDelay) {
                mWebBrowserView.getView().setVisibility(View.GONE);

                // 若3秒内页面仍未加载完成，则直接显示
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Example: a page finishing after 1.2 s is already shown by
                        // onPageFinished, so this check skips it. A page still loading at 3 s is
                        // shown here and logged as over 3s.
                        if (mWebBrowserView.getView().getVisibility() == View.GONE) {
                            mWebBrowserView.getView().setVisibility(View.VISIBLE);

                            mWebBrowserView.getView().requestFocus();
                            Logger.d(TAG, "page show over 3s:" + (SystemClock.elapsedRealtime() - startLoadTime));

                        }
                    }
                }, 3000);
            }

            mWebBrowserView.pageLoadStart(url);

            //回调页面开始加载
            if (listener != null) {
                listener.onPageStart();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			// The older error callback shows the error page and records the failing URL before
			// reporting. The resource-error overload below only reports.
			mWebBrowserView.showErrorPage(true);

            mWebBrowserView.setFailingUrl(view, failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
            WebViewStatHelper.reportWebViewLoadError(view.getOriginalUrl(), String.valueOf(errorCode), description);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            // Only the error code is reported, with the fixed description "WebResourceError".
            WebViewStatHelper.reportWebViewLoadError(view.getOriginalUrl(), String.valueOf(error.getErrorCode()), "WebResourceError");

        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // 只有发生在主页面的错误（loadurl发生的错误）才上报
            if (request.isForMainFrame()) {
                WebViewStatHelper.reportWebViewLoadError(request.getUrl().toString(), String.valueOf(errorResponse.getStatusCode()), "HttpError");
            }

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

            // Default handling runs first, and then the primary SSL error code is reported.
            super.onReceivedSslError(view, handler, error);
            WebViewStatHelper.reportWebViewLoadError(view.getOriginalUrl(), String.valueOf(error.getPrimaryError()), "SslError");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each URL is recorded through setFailingUrl, even one that is then loaded normally.
            mWebBrowserView.setFailingUrl(view, url);

            if (YSDKTextUtils.ckIsEmpty(url)) {
                return false;
            }

            if (url.startsWith("http") || url.startsWith("https")) {
                return false;
            }

            if (url.startsWith("jsb://")) {
                if (mJsBridge != null) {
                    mJsBridge.invoke(url);
                }
                return true;
            }

            if (url.equals("about:blank;") || url.equals("about:blank")) {
                return Build.VERSION.SDK_INT < 11;
            }

            IntentRouter.tmastJump(mContext, url);
            return true;
        }

    }

    @Override
    public void start() {
        // initWebViewSettings installs the page client and download listener, and initJSBridge
        // creates the bridge and the chrome client that uses it.
        initWebViewSettings();
		initJSBridge();

    }

    @Override
    public void initWebViewSettings() {
        WebSettings webSettings = mWebBrowserView.getWebView().getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // File access is turned off here and again further down, after the cache settings.
        webSettings.setAllowFileAccess(false);
        webSettings.setDatabaseEnabled(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // The database lives in the app-private "database" directory. App cache uses the app cache
        // directory with an 8 MiB limit (1024 * 1024 * 8 = 8,388,608 bytes).
        webSettings.setDatabasePath(mWebBrowserView.getWebView().getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        String appCacheDir = mWebBrowserView.getWebView().getContext().getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCacheDir);
        webSettings.setAppCacheEnabled(true);
        mWebBrowserView.getWebView().setWebViewClient(new MyWebViewClient());
        mWebBrowserView.getWebView().setDownloadListener(new MyWebViewDownloadListener());

        // Above API 19, content debugging follows the config switch YSDK_ICON_WEBVIEW_DEBUG, which
        // defaults to false. When the switch is on, a tip is shown as well.
        if (Build.VERSION.SDK_INT > 19){
            if(Config.isSwitchEnabled("YSDK_ICON_WEBVIEW_DEBUG",false)){
                WebView.setWebContentsDebuggingEnabled(true);
                UserTips.showIconJSDebug();
            }else{
                WebView.setWebContentsDebuggingEnabled(false);
            }
        }
        mWebBrowserView.getWebView().getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebBrowserView.getWebView().getSettings().setAppCacheEnabled(true);
        mWebBrowserView.getWebView().getSettings().setAllowFileAccess(false);
        // The suffix is appended directly to the existing agent. Example: agent "UA", SDK version
        // 1.0 and icon version 2 give "UAYSDKVersion/1.0/GameIcon/2/JVersion/1.1.0". With an empty
        // agent, the suffix alone is used.
        String webAgent = mWebBrowserView.getWebView().getSettings().getUserAgentString();
        String YSDKVesion = "YSDKVersion/" + YSDKSystem.getInstance().getVersion();
        String IconVersion = "GameIcon/" + IconApiImpl.getInstance().getIconVersion();
        String JsBridgeVersion = "JVersion/" + "1.1.0";
        String webVieUserAgent;
        if (YSDKTextUtils.ckIsEmpty(webAgent)) {
            webVieUserAgent = YSDKVesion + "/" + IconVersion + "/" + JsBridgeVersion;
        } else {
            webVieUserAgent = webAgent + YSDKVesion + "/" + IconVersion + "/" + JsBridgeVersion;
        }
        mWebBrowserView.getWebView().getSettings().setUserAgentString(webVieUserAgent);
    }

	@Override
	public void initJSBridge(){
        // Each call creates a new bridge and hands the same instance to the new chrome client. On
        // API 11 and above, three named JavaScript interfaces are then removed from the web view.
        mJsBridge = new YYBJsBridgeProxy(mWebBrowserView.getWebView(), mContext, mType);
        mWebBrowserView.getWebView().setWebChromeClient(new MyWebChromeClient(mJsBridge, mContext));
        if (Build.VERSION.SDK_INT >= 11) {
            mWebBrowserView.getWebView().removeJavascriptInterface("searchBoxJavaBridge_");
            mWebBrowserView.getWebView().removeJavascriptInterface("accessibility");
            mWebBrowserView.getWebView().removeJavascriptInterface("accessibilityTraversal");
        }
	}


    @Override
    public void loadURL(String url) {
        // Both short overloads pass null for the missing cookies and extraData.
        loadURL(url, null);
    }

    @Override
    public void loadURL(String url, HashMap cookies) {
        loadURL(url, cookies, null);
    }

    /**
     * @param url
     * @param cookies
     * @param extraData extraData中允许设置webview_showed_delay，值为true时先隐藏webview，加载完成或3秒后再显示
     */

    @Override
    public void loadURL(String url, HashMap cookies, HashMap extraData) {
        int bgcolor = 1;

        boolean modal_or_alpha0 = (!TextUtils.isEmpty(url) && url.contains("alpha=0"));
        if (modal_or_alpha0) {
            bgcolor = 0;
            mWebBrowserView.setSize(-1, -1);
        }


        mWebBrowserView.buildWindow();
        // Cookies are written before loadUrl so the first request already carries them.
        synCookies(mWebBrowserView.getWebView().getContext(), url, cookies);

        if (YSDKSystem.getInstance().isDebug()) {
            Logger.d(YSDKWebBrowser.TAG, url);
        }

        mWebBrowserView.setExtraData(extraData);
        // The value is reset so a delay from an earlier load does not carry over. The map value
        // must be a String: "true" in any case gives true, any other string gives false, and a
        // non-String value throws ClassCastException.
        mIsShowedDelay = false;
        if (null != extraData && extraData.containsKey("webview_showed_delay")) {
            mIsShowedDelay = Boolean.valueOf((String)extraData.get("webview_showed_delay"));
        }

        mWebBrowserView.getWebView().setBackgroundColor(bgcolor == 0 ? Color.parseColor("#00000000") : Color.WHITE);

        // The view is hidden before loading starts. onPageStarted then schedules the three-second
        // fallback that shows it.
        if (mType == 8 || mIsShowedDelay) {
            mWebBrowserView.getView().setVisibility(View.GONE);
        }

        mWebBrowserView.getWebView().loadUrl(url);
        asyncClearHistory();
    }

    /**
     * Only sets the flag. The clear itself happens in the page client's doUpdateVisitedHistory.
     */
    private void asyncClearHistory (){
		this.needClearHistory = true;
	}



    /**
     * Example: key "pf", value "1" and domain ".qq.com" give "pf=1; path=/; domain=.qq.com". A
     * null domain gives just "pf=1", and a null value is written as "null".
     */
    private static String getSetCookieSring(String key, String value, String domain) {
        String cookieString = key + "=" + value;
        if (domain != null) {
            cookieString += "; path=/";
            cookieString += "; domain=" + domain;
        }
        return cookieString;
    }

    /**
     * An empty URL returns before the cookie manager is touched. A URL with no host returns after
     * cookies, including third-party ones, have been enabled. Only hosts ending in ".qq.com", in
     * any case, get cookies, so "a.qq.com" matches but "qq.com" does not.
     */
    private void synCookies(Context context, String url, HashMap cookies) {
        if (YSDKTextUtils.ckIsEmpty(url)) {
            return;
        }

        CookieSyncManager.createInstance(context);
        CookieManager manager = CookieManager.getInstance();

        manager.setAcceptCookie(true);
        manager.setAcceptThirdPartyCookies(mWebBrowserView.getWebView(),true);

        Uri uri = Uri.parse(url);
        if (null == uri.getHost()) {
            return;
        }

        if (uri.getHost().toLowerCase().endsWith(".qq.com")) {
            String pkgName = context.getPackageName();
            UserLoginRet userLoginRet = UserApi.getInstance().getLoginRecord();
            String logtype;
            String appid;

            // 平台 1: QQ, 2: 微信；其它平台按QQ处理
            if (1 == userLoginRet.platform || (1 != userLoginRet.platform && 2 != userLoginRet.platform)) {
                logtype = "MOBILEQ";
                appid = YSDKSystem.getInstance().getQQAppId();
            } else {
                logtype = "WX";
                appid = YSDKSystem.getInstance().getWXAppId();
            }

            // Caller cookies with an empty key or value are skipped. They are written before the
            // fixed cookies, so a caller cookie with the same name, such as "openid", is replaced
            // below.
            if (null != cookies) {
                for (String key : ((Set<String>) cookies.keySet())) {
                    String value = (String) cookies.get(key);

                    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                        continue;
                    }

                    String cookieString = getSetCookieSring(key, value, ".qq.com");

                    manager.setCookie(url, cookieString);
                }
            }


            // The fixed cookies are written on every load. A null open_id or access token is
            // written as the text "null".
            manager.setCookie(url, getSetCookieSring("yyb_guid", String.valueOf(LaunchGiftInnerApi.getYYB_GUID()), ".qq.com"));
            manager.setCookie(url, getSetCookieSring("game_uid", String.valueOf(LaunchGiftInnerApi.getGameUID()), ".qq.com"));
            manager.setCookie(url, getSetCookieSring("pf", String.valueOf(userLoginRet.platform), ".qq.com"));
            manager.setCookie(url, getSetCookieSring("logintype", logtype, ".qq.com"));
            manager.setCookie(url, getSetCookieSring("openid", userLoginRet.open_id, ".qq.com"));
            manager.setCookie(url, getSetCookieSring("access_token", userLoginRet.getAccessToken(), ".qq.com"));
            manager.setCookie(url, getSetCookieSring("pkg_name", pkgName, ".qq.com"));
            manager.setCookie(url, getSetCookieSring("appid", appid, ".qq.com"));

            // 同步cookie，使改动生效
            CookieSyncManager.getInstance().sync();
        } else {
            Logger.d("host is not qq.com");
        }
    }

    @Override
    public void removeCookie(Context context) {
        CookieSyncManager.createInstance(context);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();

        // 同步cookie，使移除生效
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void onResume() {
        // onResume and onPause are passed only to the bridge.
        mJsBridge.onResume();
    }

    @Override
    public void onPause() {
        mJsBridge.onPause();
    }

    /**
     * Only the picker's request code is handled. RESULT_OK delivers the picked files, any other
     * result answers with null, and exceptions are printed and swallowed.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger.d(YSDKWebBrowser.TAG, "onActivityResult");

        if (requestCode == REQUEST_CODE_FILE_PICKER) {
            try {
                if (resultCode == Activity.RESULT_OK) {
                    handleFilePickerSucc(intent);
                } else {
                    handleFilePickerFail();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void handleFilePickerSucc(Intent intent) {
        // With a null intent nothing is answered, and both callbacks stay stored until the next
        // openFileInput answers them with null.
        if (intent== null) {
            return;
        }

        // The single-Uri callback takes priority and receives getData.
        if (mFileUploadCallbackFirst != null) {
            mFileUploadCallbackFirst.onReceiveValue(intent.getData());
            mFileUploadCallbackFirst = null;
        } else if (mFileUploadCallbackSecond != null) {
            Uri[] dataUris = null;

            try {
                // A data string gives a one-element array. Otherwise, on API 16 and above, clip
                // data gives one Uri per item, so three picked files give three Uris. If neither
                // is present, null is delivered.
                if (intent.getDataString() != null) {
                    dataUris = new Uri[]{Uri.parse(intent.getDataString())};
                } else {
                    if (Build.VERSION.SDK_INT >= 16) {
                        if (intent.getClipData() != null) {
                            dataUris = new Uri[intent.getClipData().getItemCount()];
                            for (int i = 0; i < intent.getClipData().getItemCount(); i++) {
                                ClipData.Item item = intent.getClipData().getItemAt(i);
                                dataUris[i] = item.getUri();
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }

            mFileUploadCallbackSecond.onReceiveValue(dataUris);
            mFileUploadCallbackSecond = null;
        }
    }

    /**
     * Answers whichever callback is pending with null, the single-Uri one first, and then clears
     * it.
     */
    private void handleFilePickerFail() {
        if (mFileUploadCallbackFirst != null) {
            mFileUploadCallbackFirst.onReceiveValue(null);
            mFileUploadCallbackFirst = null;
        } else if (mFileUploadCallbackSecond != null) {
            mFileUploadCallbackSecond.onReceiveValue(null);
            mFileUploadCallbackSecond = null;
        }
    }

    @Override
    public void onBrowserClose(int code) {
        // The steps run in order inside one try block: destroy by type, close the bridge, then
        // notify the listener. An exception in an early step skips the later ones and is only
        // printed.
        try {
            YSDKWebBrowserManager.destroyByType(mType);
            mJsBridge.onWebViewClose();

            if (listener != null) {
                listener.onClose(code);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void regOnBrowserStateChangeListener(YSDKWebBrowser.OnBrowserStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getWebViewType() {
        // Returns the type given to the constructor, which stays fixed for the presenter's
        // lifetime.
        return mType;
    }

}
