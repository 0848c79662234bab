package com.tencent.ysdk.shell.framework.web.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.framework.web.router.IntentRouter;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.icon.impl.IconManager;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseJsBridgeProxy {
  /**
   * Status strings returned to the page for yes/no answers such as isMyAPPInstalled.
   */
  public final static String STATUS_OK = "1";
  public final static String STATUS_NO = "0";
  
  protected WebView webView;
  /**
   * Browser window type passed to YSDKWebBrowserManager; the two-argument constructor uses 2.
   */
  protected int windowType;
  protected Context context;
  public JsBridge mJsBridge;
  /**
   * Values of pageControl's "type" parameter; any other value, including a missing one, reloads.
   */
  public static final int PAGE_CONTROL_RELOAD = 0;
  public static final int PAGE_CONTROL_GO_BACK = 1;
  public static final int PAGE_CONTROL_GO_FORWARD = 2;
  
  public BaseJsBridgeProxy(WebView webView, Context context) {
    this.webView = webView;
    this.context = context;
    mJsBridge = new JsBridge(webView, context);
    windowType = 2;
  }
  
  public BaseJsBridgeProxy(WebView webView, Context context, int type) {
    this.webView = webView;
    this.context = context;
    mJsBridge = new JsBridge(webView, context);
    windowType = type;
  }
  
  private void handleBatch(Uri uri) throws JSONException {
    
    String param = uri.getQueryParameter("param");
    
    JSONArray array = new JSONArray(param);
    int len = array.length();
    
    for (int i = 0; i < len; i++) {
      JSONObject obj = array.getJSONObject(i);
      String methodName = obj.getString("method");
      int seq = obj.getInt("seqid");
      String callbackId = null;
      
      if (obj.has("callback")) {
        callbackId = obj.optString("callback");
      }
      
      StringBuilder sb = new StringBuilder();
      sb.append("jsb://");
      sb.append(methodName);
      sb.append("/");
      sb.append(seq);
      sb.append("/");
      
      if (!YSDKTextUtils.ckIsEmpty(callbackId)) {
        sb.append(callbackId);
      } else {
        sb.append("");
      }
      
      sb.append("?");
      
      if (obj.has("args")) {
        JSONObject args = obj.getJSONObject("args");
        if (args != null) {
          Iterator iter = args.keys();
          while (iter.hasNext()) {
            String key = (String) iter.next();
            // Values are decoded before being encoded, so a value the page sent already
            // percent-encoded is not encoded twice.
            String rawValue = args.getString(key);
            String value = Uri.decode(rawValue);
            sb.append(key);
            sb.append("=");
            sb.append(Uri.encode(value));
            sb.append("&");
          }
        }
      }
      
      String url = sb.toString();
      uri = Uri.parse(url);
      // The rebuilt uri only supplies query parameters; the method, seq and callback come straight
      // from the JSON entry.
      invokeMethod(uri, methodName, seq, callbackId);
    }
  }
  
  /**
   * Writes "content" (or "" when it is absent) to the system clipboard, using the content
   * ClipboardManager on API 11 and later and the older text one before that. Replies "" on success
   * and -2 when no clipboard service is available.
   */
  private void copyToClipboard(Uri uri, int seqid, String methodName, String callbackId) {
    String text = uri.getQueryParameter("content");
    
    if (Build.VERSION.SDK_INT > 10) {
      android.content.ClipboardManager clipboard =
          (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
      if (clipboard != null) {
        android.content.ClipData clip =
            android.content.ClipData.newPlainText(null, YSDKTextUtils.ckIsEmpty(text) ? "" : text);
        clipboard.setPrimaryClip(clip);
        mJsBridge.respond(callbackId, seqid, methodName, "");
        return;
      }
    } else {
      android.text.ClipboardManager clipboard =
          (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
      if (clipboard != null) {
        clipboard.setText(YSDKTextUtils.ckIsEmpty(text) ? "" : text);
        mJsBridge.respond(callbackId, seqid, methodName, "");
        return;
      }
    }
    mJsBridge.respond(callbackId, seqid, methodName, -2);
    return;
  }
  
  /**
   * Looks up a public method with the signature (Uri, int, String, String) on the runtime class,
   * so subclasses add handlers by declaring such methods; non-public ones such as
   * setErrorPageVisible cannot be reached this way. An empty name replies -2. A missing method, or
   * a handler that throws, replies -3. Both replies are sent only when the page supplied a
   * callback id.
   */
  private void invokeMethod(Uri uri, String methodName, int seq, String callbackId) {
    try {
      if (!YSDKTextUtils.ckIsEmpty(methodName)) {
        Method method =
            this.getClass().getMethod(methodName, Uri.class, int.class, String.class, String.class);
        method.invoke(this, uri, seq, methodName, callbackId);
      } else {
        if (!YSDKTextUtils.ckIsEmpty(callbackId)) {
          mJsBridge.respond(callbackId, seq, methodName, -2);
        }
      }
    } catch (Exception e) {
      Logger.e("JSBridge method has error");
      Logger.w(e.toString());
      if (!YSDKTextUtils.ckIsEmpty(callbackId)) {
        mJsBridge.respond(callbackId, seq, methodName, -3);
      }
    }
  }
  
  private void dispatch(String url) {
    String methodName;
    String callbackId = null;
    int seq = 0;
    Uri uri = Uri.parse(url);
    methodName = uri.getHost();
    
    if (TextUtils.isEmpty(methodName)) {
      return;
    }
    
    List paths = uri.getPathSegments();
    if (paths != null && paths.size() > 0) {
      try {
        seq = Integer.parseInt((String) paths.get(0));
      } catch (Exception e) {
        e.printStackTrace();
      }
      
      if (paths.size() > 1) {
        callbackId = (String) paths.get(1);
      }
    }
    
    // A failed batch is only logged; no callback is answered for it.
    if (methodName.equals("callBatch")) {
      
      try {
        handleBatch(uri);
      } catch (Exception e) {
        Logger.w(e.toString());
        e.printStackTrace();
      }
    } else {
      invokeMethod(uri, methodName, seq, callbackId);
    }
  }
  
  /**
   * Takes the full jsb URL despite the parameter name and dispatches it on another thread, so
   * handlers cannot assume they run on the UI thread.
   */
  public void invoke(String methodName) {
    
    YSDKThreadManager.getInstance().start(new Runnable() {
      @Override
      public void run() {
        dispatch(methodName);
      }
    });
  }
  
  /**
   * Closes the browser of this proxy's window type; no reply is sent.
   */
  public void closeWebView(Uri uri, int seq, String methodName, String callbackId) {
    YSDKWebBrowserManager.closeForOut(windowType);
  }
  
  public void visitorLogin(Uri uri, int seq, String methodName, String callbackId) {
    AntiAddictionApi.getInstance().visitorLogin();
  }
  
  public void registerRealName(Uri uri, int seq, String methodName, String callbackId) {
    AntiAddictionApi.getInstance().registerRealName();
  }
  
  public void getChannel(Uri uri, int seq, String methodName, String callbackId) {
    String channelID = YSDKSystem.getInstance().getChannelId();
    mJsBridge.respond(callbackId, seq, methodName, channelID);
  }
  
  /**
   * The clipboard is accessed on the main thread; when this is called from elsewhere, the copy is
   * posted there and the reply comes from that later run.
   */
  public void setClipboard(Uri uri, int seq, String methodName, String callbackId) {
    if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
      YSDKSystem.getInstance().runOnUIThread(new Runnable() {
        @Override
        public void run() {
          copyToClipboard(uri, seq, methodName, callbackId);
        }
      });
    } else {
      copyToClipboard(uri, seq, methodName, callbackId);
    }
  }
  
  /**
   * A "duration" of 1 gives a long toast; any other number, or a missing or unparseable value,
   * gives a short one. No reply is sent.
   */
  public void toast(Uri uri, int seq, String methodName, String callbackId) {
    int duration = Toast.LENGTH_SHORT;
    
    try {
      String durationStr = uri.getQueryParameter("duration");
      if (!YSDKTextUtils.ckIsEmpty(durationStr)) {
        duration = Integer.parseInt(durationStr);
      }
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }
    
    final String text = uri.getQueryParameter("text");
    final int durationMod = duration;
    
    if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
      YSDKSystem.getInstance().runOnUIThread(new Runnable() {
        @Override
        public void run() {
          Toast.makeText(YSDKSystem.getInstance().getApplicationContext(), text,
              durationMod == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
      });
    } else {
      Toast.makeText(YSDKSystem.getInstance().getApplicationContext(), text,
          durationMod == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
  }
  
  /**
   * A "flag" of 1 shows the error page and 0 hides it, while other numbers do nothing. A missing
   * or unparseable flag counts as 0, so it hides the page.
   */
  final void setErrorPageVisible(Uri uri, int seq, String methodName, String callbackId) {
    int status = 0;
    
    try {
      String statusStr = uri.getQueryParameter("flag");
      
      if (!YSDKTextUtils.ckIsEmpty(statusStr)) {
        status = Integer.parseInt(statusStr);
      }
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }
    
    // The error page of this page's own browser (the float menu's for windowType 1).
    YSDKWebBrowser browser = YSDKWebBrowserManager.getInstance(windowType);
    if (null == browser) {
      return;
    }
    switch (status) {
      case 1:
        browser.showErrorPage(true);
        break;
      case 0:
        browser.showErrorPage(false);
        break;
      default:
        break;
    }
  }
  
  /**
   * Runs setErrorPageVisible on the main thread, posting it there when called from another thread;
   * no reply is sent.
   */
  public void showErrorPage(Uri uri, int seq, String methodName, String callbackId) {
    if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
      YSDKSystem.getInstance().runOnUIThread(new Runnable() {
        @Override
        public void run() {
          setErrorPageVisible(uri, seq, methodName, callbackId);
        }
      });
    } else {
      setErrorPageVisible(uri, seq, methodName, callbackId);
    }
  }
  
  /**
   * Always replies -3, the same code invokeMethod uses for a failed call.
   */
  public void setShake(Uri uri, int seq, String methodName, String callbackId) {
    mJsBridge.respond(callbackId, seq, methodName, -3);
  }
  
  /**
   * Replies STATUS_OK or STATUS_NO according to whether the MyApp platform app is installed.
   */
  public void isMyAPPInstalled(Uri uri, int seq, String methodName, String callbackId) {
    boolean isMyappInstalled = YSDKSystem.getInstance().isPlatformInstalled(ePlatform.MyApp);
    
    String status = isMyappInstalled ? STATUS_OK : STATUS_NO;
    mJsBridge.respond(callbackId, seq, methodName, status);
  }
  
  public void getYSDKVersion(Uri uri, int seq, String methodName, String callbackId) {
    String version = YSDKSystem.getInstance().getVersion();
    
    mJsBridge.respond(callbackId, seq, methodName, version);
  }
  
  public void getGameScreenDir(Uri uri, int seq, String methodName, String callbackId) {
    // Replies with the numeric value of the game's screen direction, sent as a string.
    String result = String.valueOf(YSDKSystem.getInstance().getGameScreenDir().val());
    mJsBridge.respond(callbackId, seq, methodName, result);
  }
  
  /**
   * Does nothing when no browser of this window type exists.
   */
  public void hideH5CloseBtn(Uri uri, int seq, String methodName, String callbackId) {
    YSDKWebBrowser mBrowserView = YSDKWebBrowserManager.getInstance(windowType);
    if (null != mBrowserView) {
      mBrowserView.hideCloseButton();
    }
  }
  
  public void jumpFloatWindowTab(Uri uri, int seq, String methodName, String callbackId) {
    try {
      final String url = uri.getQueryParameter("url");
      // A tab's url opens that tab of the float menu, any other a browser window of type 8; views
      // are built on the UI thread.
      YSDKSystem.getInstance().runOnUIThread(new Runnable() {
        @Override
        public void run() {
          if (!IconManager.getInstance().openTab(url)) {
            IntentRouter.commonJump(YSDKSystem.getInstance().getActivity(), url, 8);
          }
        }
      });
    } catch (Exception e) {
      Logger.e("YSDK", "jumpFloatWindowTab");
    }
  }
  
  public void getYYBLiteVersion(Uri uri, int seq, String methodName, String callbackId) {
    // The version name of the installed app store (YYB), "" when it is not installed.
    String version = YSDKSystem.getInstance().getPlatformAppVersion(ePlatform.MyApp);

    mJsBridge.respond(callbackId, seq, methodName, version);
  }
  
  /**
   * The "" reply is sent right after posting, before the navigation has run on the UI thread. A
   * missing "type" makes parseInt throw and leaves 0, which reloads the page.
   */
  public void pageControl(Uri uri, int seq, String methodName, String callbackId) {
    int type = 0;
    
    try {
      String typeStr = uri.getQueryParameter("type");
      
      type = Integer.parseInt(typeStr);
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    final int control = type;
    // WebView methods must run on the UI thread; invoke runs the handlers on a worker.
    YSDKSystem.getInstance().runOnUIThread(new Runnable() {
      @Override
      public void run() {
        if (webView != null) {
          if (control == PAGE_CONTROL_GO_BACK) {
            webView.goBack();
          } else if (control == PAGE_CONTROL_GO_FORWARD) {
            webView.goForward();
          } else {
            webView.reload();
          }
        }
      }
    });
    
    mJsBridge.respond(callbackId, seq, methodName, "");
  }
  
  /**
   * On the UI thread, reports a logout event, logs out, then notifies login listeners with a
   * UserLoginRet carrying ret 1, login type 3 and the message "user logout". No reply goes to the
   * page.
   */
  public void userLogout(Uri uri, int seq, String methodName, String callbackId) {
    Logger.w("YSDK_LOGIN_ANTI_ADDICTION", "logout");
    YSDKSystem.getInstance().runOnUIThread(new Runnable() {
      @Override
      public void run() {
        StatHelper.reportEventData("YSDK_User_Logout", 0,
            "user logout", null, System.currentTimeMillis(), true,
            StatConstants.EventType.Click, "");
        
        YSDKApi.logout();
        
        UserLoginRet userLoginRet = new UserLoginRet();
        userLoginRet.setLoginType(3);
        userLoginRet.ret = 1;
        userLoginRet.setLoginType(3);
        userLoginRet.flag = 3105;
        userLoginRet.msg = "user logout";
        
        UserApi.getInstance().notifyLoginResult(userLoginRet);
      }
    });
  }
  
  /**
   * Sends the page result "onResume" with seq 0 and data state=1 on the fixed callback
   * "activityStateCallback"; onPause sends "onPause" on that callback without data.
   */
  public void onResume() {
    HashMap<String, String> data = new HashMap<String, String>();
    data.put("state", "1");
    mJsBridge.respond("activityStateCallback", 0, null, "onResume", data);
  }
  
  public void onPause() {
    mJsBridge.respond("activityStateCallback", 0, null, "onPause");
  }
  
  /**
   * Does the same close as the closeWebView handler, for callers that do not go through a jsb URL.
   */
  public void closeWebViewFromJavascriptInterface() {
    YSDKWebBrowserManager.closeForOut(windowType);
  }
  
  /**
   * Does nothing here; a subclass can override it.
   */
  public void onWebViewClose() {}
  
  
}
