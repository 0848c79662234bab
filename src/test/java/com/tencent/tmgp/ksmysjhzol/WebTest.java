package com.tencent.tmgp.ksmysjhzol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.browser.WebBrowserView;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.framework.web.router.IntentRouter;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.immersiveicon.impl.ImmersiveIconModule;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/**
 * SDK browser windows and the jsb:// bridge, reached as the game does: the immersive icon's
 * "vplayer" feature opens its page (served by the backend stand-in) in a window of type 32.
 */
public class WebTest extends GameTestBase {
  private static final int IMMERSIVE = YSDKWebBrowserManager.IMMERSIVE_WEBVIEW_TYPE;

  /**
   * Guest login (ePlatform 1) with 2 s for the answer. The host is returned so calls can be
   * chained, as in openVplayer.
   */
  private static GameHost login(GameHost host) throws Exception {
    host.script("SDKLoginNative", "{\"ePlatform\":1}");
    host.idle(2);
    return host;
  }

  /**
   * Shows the immersive icon after the login, so the feature list is already there and the vplayer
   * window opens within the 1 s idle.
   */
  private GameHost openVplayer() throws Exception {
    GameHost host = login(startAgreed());
    host.script("SDKShowImmersiveIcon", "");
    host.idle(1);
    return host;
  }

  /**
   * Null when the manager holds no browser of that type, which the tests use as "window closed".
   */
  private static WebBrowserView browser(int type) {
    YSDKWebBrowser browser = YSDKWebBrowserManager.getInstance(type);
    return browser == null ? null : (WebBrowserView) browser.getView();
  }

  /** The system WebView inside the stand-in X5 WebView. */
  private static WebView page(int type) {
    // The window must be open: with no browser, browser(type) is null and this throws a
    // NullPointerException.
    return (WebView) ((ViewGroup) browser(type).getWebView()).getChildAt(0);
  }

  /** The page's script navigates to a jsb:// url; the answer comes back as a javascript: url. */
  private static JSONObject call(GameHost host, String url) throws Exception {
    WebView page = page(IMMERSIVE);
    assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
    host.idle(1);
    return answer(page);
  }

  private static JSONObject answer(WebView page) throws Exception {
    String js = shadowOf(page).getLastLoadedUrl();
    assertTrue(js, js.startsWith("javascript:"));
    // Cuts the JSON argument out of the callback script: indexOf("f({") + 2 points at "{" and
    // lastIndexOf(");}") at the closing ")". For example "javascript:...f({\"result\":0});}" gives
    // {"result":0}.
    return new JSONObject(js.substring(js.indexOf("f({") + 2, js.lastIndexOf(");}")));
  }

  private static View find(View root, String id) {
    return root.findViewById(Res.id(id));
  }

  @Test
  public void vplayerOpensInABrowserWindow() throws Exception {
    openVplayer();
    assertTrue(shadowOf(page(IMMERSIVE)).getLastLoadedUrl().contains("/icon/feature/vplayer.html?openid="));
    assertTrue(GameHost.roots().contains(browser(IMMERSIVE)));
  }

  @Test
  public void featureAskedBeforeTheListArrivesOpensWhenItArrives() throws Exception {
    GameHost host = startAgreed();
    host.script("SDKShowImmersiveIcon", "");
    // Before a login the feature list has not arrived, so asking for the feature opens nothing
    // yet. After the login the pending request opens the window.
    assertNull(browser(IMMERSIVE));
    login(host);
    host.idle(1);
    assertNotNull(browser(IMMERSIVE));
  }

  @Test
  public void aSwitchedOffImmersiveIconOpensNothing() throws Exception {
    startAgreed();
    setConfig("YSDK_IMMERSIVE_ICON_SWITCH", "false");
    // A fresh module is set up after the switch is set to "false", so its init reads the
    // switched-off value.
    ImmersiveIconModule module = new ImmersiveIconModule();
    module.init();
    module.performImmersiveIconAction("vplayer");
    assertNull(browser(IMMERSIVE));
  }

  @Test
  public void bridgeCallsAreAnsweredAndTakeEffect() throws Exception {
    GameHost host = openVplayer();
    JSONObject version = call(host, "jsb://getYSDKVersion/1/cb");
    assertEquals(YSDKSystem.getInstance().getVersion(), version.getString("data"));
    assertEquals(0, version.getInt("result"));
    assertEquals(1, version.getInt("seqid"));

    call(host, "jsb://setClipboard/2/cb?content=" + Uri.encode("copied text"));
    ClipboardManager clipboard = (ClipboardManager) host.activity().getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals("copied text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

    // the console carries the bridge too
    WebView page = page(IMMERSIVE);
    shadowOf(page).getWebChromeClient().onConsoleMessage(
        new ConsoleMessage("jsb://toast/3/cb?text=hello", "", 0, ConsoleMessage.MessageLevel.LOG));
    host.idle(1);
    assertEquals("hello", ShadowToast.getTextOfLatestToast());

    call(host, "jsb://showErrorPage/4/cb?flag=1");
    assertEquals(View.VISIBLE, find(browser(IMMERSIVE), "com_tencent_ysdk_icon_errorpage").getVisibility());

    // The reference is kept now because browser() returns null once the window is closed, and the
    // roots check still needs it.
    WebBrowserView window = browser(IMMERSIVE);
    shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "jsb://closeWebView/5/cb");
    host.idle(1);
    assertNull(browser(IMMERSIVE));
    assertFalse(GameHost.roots().contains(window));
  }

  @Test
  public void jsbUrlsAreParsedIntoMethodSeqAndCallback() throws Exception {
    GameHost host = openVplayer();
    // An unknown method answers result -3.
    assertEquals(-3, call(host, "jsb://noSuchMethod/8/cb").getInt("result"));
    String batch = "[{\"method\":\"getChannel\",\"seqid\":9,\"callback\":\"second\"}]";
    // callBatch is sent with seqid 0, but its answer carries the inner call's seqid 9, method and
    // callback name "second".
    JSONObject answer = call(host, "jsb://callBatch/0/?param=" + Uri.encode(batch));
    assertEquals(9, answer.getInt("seqid"));
    assertEquals("getChannel", answer.getString("method"));
    assertTrue(shadowOf(page(IMMERSIVE)).getLastLoadedUrl().contains("window[\"second\"]"));
    assertEquals(YSDKSystem.getInstance().getChannelId(), answer.getString("data"));
  }

  @Test
  public void userLogoutFromThePageLogsTheGameOut() throws Exception {
    GameHost host = openVplayer();
    shadowOf(page(IMMERSIVE)).getWebViewClient().shouldOverrideUrlLoading(page(IMMERSIVE), "jsb://userLogout/6/");
    host.idle(1);
    assertEquals(0, host.lastMessage("logout").getInt("sdkcode"));
    assertEquals("您已退出登录，请重新登录", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void backGoesBackInHistoryThenCloses() throws Exception {
    GameHost host = openVplayer();
    WebBrowserView window = browser(IMMERSIVE);
    // While the page can go back, Back only calls goBack once and the window stays open. Once it
    // can't, Back closes the window.
    shadowOf(page(IMMERSIVE)).setCanGoBack(true);
    window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertEquals(1, shadowOf(page(IMMERSIVE)).getGoBackInvocations());
    shadowOf(page(IMMERSIVE)).setCanGoBack(false);
    window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    host.idle(1);
    assertNull(browser(IMMERSIVE));
  }

  @Test
  public void closeButtonCloses() throws Exception {
    GameHost host = openVplayer();
    assertTrue(host.click("×"));
    host.idle(1);
    assertNull(browser(IMMERSIVE));
  }

  /** Size rules: the url's percentages, else the extras', else 90 x 70 (portrait); alpha=0 is full screen. */
  @Test
  public void windowSizeComesFromUrlThenExtrasThenDefaults() throws Exception {
    GameHost host = startAgreed();
    // Expected sizes are percentages of the screen width and window height in integer arithmetic.
    // For a 1000 px width: 800 from the URL's 80, 950 from the extras' 95, 900 by default, and
    // 1000 for alpha=0.
    int width = ViewUtils.getScreenWidth(host.activity());
    int height = ViewUtils.getScreenWindowHeightByActivity(host.activity());
    HashMap<String, String> extra = new HashMap<>();
    extra.put("webview_portrait_width", "95");
    extra.put("webview_portrait_height", "40");
    int[][] expected = {{width * 80 / 100, height * 60 / 100}, {width * 95 / 100, height * 40 / 100},
        {width * 90 / 100, height * 70 / 100}, {width, height}};
    String[] urls = {"http://127.0.0.1/p?portrait_width=80&portrait_height=60", "http://127.0.0.1/p",
        "http://127.0.0.1/p", "http://127.0.0.1/p?alpha=0"};
    for (int i = 0; i < urls.length; i++) {
      // Each case opens a window of type 2, and only case 1 passes the extras. browser(2) then
      // returns the window just opened.
      IntentRouter.commonJump(host.activity(), urls[i], null, 2, i == 1 ? extra : null);
      host.idle(0.5);
      ViewGroup.LayoutParams size = find(browser(2), "com_tencent_ysdk_icon_h5_container").getLayoutParams();
      // The URL is the assert message, so a failure names the case.
      assertEquals(urls[i], expected[i][0], size.width);
      assertEquals(urls[i], expected[i][1], size.height);
    }
  }
}
