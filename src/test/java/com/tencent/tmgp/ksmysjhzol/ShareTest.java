package com.tencent.tmgp.ksmysjhzol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.shell.framework.web.browser.WebBrowserView;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.module.share.ShareApiImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.backend.Backend;

/**
 * Share: links from a page through the JS bridge, pictures through the share panel, and the results
 * back from QQ (activity result) and WX (the app's intent) to the registered ShareCallBack.
 */
public class ShareTest extends GameTestBase {
  /** The results the registered callback got, as "<kind> <shareType> <retCode>". */
  private final List<String> results = new ArrayList<>();
  /**
   * Entries read like "success QQFriend 0", so one toString comparison checks a whole run.
   */
  private final ShareCallBack callBack = new ShareCallBack() {
    @Override
    public void onSuccess(ShareRet ret) {
      results.add("success " + ret.shareType + " " + ret.retCode);
    }

    @Override
    public void onError(ShareRet ret) {
      results.add("error " + ret.shareType + " " + ret.retCode);
    }

    @Override
    public void onCancel(ShareRet ret) {
      results.add("cancel " + ret.shareType + " " + ret.retCode);
    }
  };

  /** Logged in with QQ, on a device that has WeChat. */
  private GameHost loggedIn() throws Exception {
    PackageInfo weChat = new PackageInfo();
    weChat.packageName = "com.tencent.mm";
    // Installing the package in the shadow package manager makes WeChat count as present; removing
    // it later makes WX shares fail.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    GameHost host = startAgreed();
    host.script("SDKLoginNative", "{\"ePlatform\":1}");
    host.idle(2);
    return host;
  }

  /** Starts the activities asked for (WeChat answering at WXEntryActivity), as Android would. */
  private static void launchStarted(GameHost host) throws Exception {
    host.idle(1);
    host.launchStarted();
    host.idle(1);
  }

  private static SendMessageToWX.Req lastWXShare() {
    List<?> sent = WXAPIFactory.sentRequests();
    // Throws if nothing has been sent to WeChat yet.
    return (SendMessageToWX.Req) sent.get(sent.size() - 1);
  }

  private static Bundle lastQQShare() {
    return Tencent.shares().get(Tencent.shares().size() - 1);
  }

  @Test
  public void pageSharesItsLinkToQQAndGetsTheResultOnce() throws Exception {
    GameHost host = loggedIn();
    host.script("SDKShowImmersiveIcon", "");
    host.idle(1);
    // The browser view wraps the real WebView as child 0 of its view group, and
    // shouldOverrideUrlLoading is called on that inner view.
    WebView page = (WebView) ((ViewGroup) ((WebBrowserView) YSDKWebBrowserManager
        .getInstance(YSDKWebBrowserManager.IMMERSIVE_WEBVIEW_TYPE).getView()).getWebView()).getChildAt(0);
    // The path carries the share kind, 7 and the callback name cb; a true return means the client
    // took the URL instead of loading it.
    assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "jsb://shareURLToQQFriend/7/cb"
        + "?thumbURL=" + Uri.encode("http://127.0.0.1/t.png") + "&pageURL=" + Uri.encode("http://127.0.0.1/p")
        + "&title=" + Uri.encode("页面标题") + "&description=" + Uri.encode("页面描述") + "&extInfo=e1"));
    host.idle(2);
    assertEquals("页面标题", lastQQShare().getString("title"));
    // The page's description goes to QQ as summary, and pageURL goes as targetUrl.
    assertEquals("页面描述", lastQQShare().getString("summary"));
    assertEquals("http://127.0.0.1/p", lastQQShare().getString("targetUrl"));
    String js = shadowOf(page).getLastLoadedUrl();
    // The answer is JavaScript calling f({...}). The slice from after "f(" to before ");}" is a
    // JSON object whose data field is itself a JSON string, so it is parsed twice.
    JSONObject answer = new JSONObject(new JSONObject(js.substring(js.indexOf("f({") + 2, js.lastIndexOf(");}")))
        .getString("data"));
    assertEquals("QQFriendURL", answer.getString("shareType"));
    assertEquals(ShareRet.SUCCESS, answer.getInt("retCode"));

    // A later QQ activity result for this share must not call the page back again.
    YSDKApi.onActivityResult(10103, Activity.RESULT_OK, new Intent().putExtra("key_response", "{\"ret\":0}"));
    host.idle(1);
    // The last loaded URL is unchanged, so the page was answered only once.
    assertEquals(js, shadowOf(page).getLastLoadedUrl());
  }

  @Test
  public void wxLinkShareAnswersThroughTheAppIntent() throws Exception {
    GameHost host = loggedIn();
    File thumb = File.createTempFile("thumb", ".png");
    // Three bytes, which come back as a thumbData length of 3 below.
    Files.write(thumb.toPath(), new byte[] {1, 2, 3});
    ShareApiImpl.getInstance().regShareCallBack(callBack);
    ShareApiImpl.getInstance().shareURLToWXTimeline(thumb.toURI().toString(), "http://127.0.0.1/p", "t", "d", "e1");
    host.idle(2);
    // WeChat answers at WXEntryActivity only after its start has been run.
    launchStarted(host);
    assertEquals("http://127.0.0.1/p", ((WXWebpageObject) lastWXShare().message.mediaObject).webpageUrl);
    assertEquals(SendMessageToWX.Req.WXSceneTimeline, lastWXShare().scene);
    assertEquals(3, lastWXShare().message.thumbData.length);
    assertEquals("[success WXTimeLineURL 0]", results.toString());

    // With WeChat gone, the friend share fails at send time with ERR_WX_ERR_SENT_FAILED under its
    // own share type.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.tencent.mm");
    ShareApiImpl.getInstance().shareURLToWXFriend(thumb.toURI().toString(), "http://127.0.0.1/p", "t", "d", "e2");
    host.idle(2);
    assertEquals("[success WXTimeLineURL 0, error WXFriendURL " + ShareRet.ERR_WX_ERR_SENT_FAILED + "]",
        results.toString());
  }

  @Test
  public void panelChannelsUploadThePictureAndShareIt() throws Exception {
    GameHost host = loggedIn();
    ShareApiImpl.getInstance().regShareCallBack(callBack);
    Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    ShareApiImpl.getInstance().share(picture, "标题", "描述", "ext_1");
    host.idle(1);
    String panel = host.changes();
    // The panel lists four channels and no forum entry.
    assertTrue(panel, panel.contains("微信好友 | 朋友圈 | QQ好友 | QQ空间"));
    assertFalse(panel, panel.contains("论坛"));

    assertTrue(host.click("QQ好友"));
    host.idle(2);
    // The QQ share points at a local file copy of the picture.
    assertTrue(lastQQShare().getString("imageUrl").startsWith("file:"));
    assertEquals("标题", lastQQShare().getString("title"));

    ShareApiImpl.getInstance().share(picture, "标题", "描述", "ext_1");
    host.idle(1);
    assertTrue(host.click("朋友圈"));
    host.idle(2);
    launchStarted(host);
    assertTrue(new File(((WXImageObject) lastWXShare().message.mediaObject).imagePath).exists());
    assertEquals(SendMessageToWX.Req.WXSceneTimeline, lastWXShare().scene);

    // Counts uploads that carried a non-empty pic: one per channel used, so two.
    int uploads = 0;
    for (Backend.Request request : Backend.received()) {
      uploads += request.path.equals("/share/upload_pic") && !request.param("pic").isEmpty() ? 1 : 0;
    }
    assertEquals(2, uploads);
    assertEquals("[success QQFriend 0, success WXTimeLine 0]", results.toString());
  }

  @Test
  public void resultsMapToSuccessCancelAndErrorAndOnlyWXShareTransactionsCount() throws Exception {
    GameHost host = loggedIn();
    ShareApiImpl.getInstance().regShareCallBack(callBack);
    // the thumbnail cannot be fetched, so nothing goes to WeChat; the share is started
    ShareApiImpl.getInstance().shareURLToWXFriend("http://127.0.0.1:17780/none.png", "http://127.0.0.1/p", "t", "d", "");
    host.idle(2);
    // WX codes are fed in order: 0 gives success, -2 cancel, -4 auth denied, -3 sent failed, and
    // 42 falls to unknown.
    int[] codes = {0, -2, -4, -3, 42};
    for (int code : codes) {
      // All five intents carry the same transaction "WXShare1", and each one reaches the callback.
      YSDKApi.handleIntent(new Intent().putExtra("wx_transaction", "WXShare1").putExtra("wx_share_err_code", code));
    }
    // A login transaction is not taken as a share result.
    assertFalse(ShareApiImpl.getInstance().checkWXCallBack(new Intent().putExtra("wx_transaction", "YSDKAuthLogin")
        .putExtra("wx_share_err_code", 0)));
    assertEquals("[success WXFriendURL 0, cancel WXFriendURL " + ShareRet.ERR_WX_ERR_USER_CANCEL
        + ", error WXFriendURL " + ShareRet.ERR_WX_ERR_AUTH_DENIED + ", error WXFriendURL "
        + ShareRet.ERR_WX_ERR_SENT_FAILED + ", error WXFriendURL " + ShareRet.ERR_WX_ERR_UNKNOWN + "]",
        results.toString());

    results.clear();
    // QQ results reuse the last share's type, WXFriendURL; a cancel with no intent maps to
    // ERR_QQ_ERR_USER_CANCEL.
    YSDKApi.onActivityResult(10104, Activity.RESULT_CANCELED, null);
    // A key_response that is not JSON maps to ERR_QQ_ERR_COMM.
    YSDKApi.onActivityResult(10103, Activity.RESULT_OK, new Intent().putExtra("key_response", "not json"));
    assertEquals("[cancel WXFriendURL " + ShareRet.ERR_QQ_ERR_USER_CANCEL + ", error WXFriendURL "
        + ShareRet.ERR_QQ_ERR_COMM + "]", results.toString());
  }
}
