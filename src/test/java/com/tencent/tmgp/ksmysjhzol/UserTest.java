/*
 * Tests the game's login flows end to end through GameHost. Each test starts the game, drives it
 * with script calls named after the native SDK entry points, and reads the JSON messages the game
 * gets back through lastMessage, keyed by call type. GameHost.resetStatics followed by a new
 * startAgreed stands for a second start of the game, so a test can check what that start still
 * knows from the first. The bare host.changes() calls before an action are there so that the next
 * changes() only reports what that action caused.
 */
package com.tencent.tmgp.ksmysjhzol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.tauth.Tencent;
import com.tencent.tmgp.ksmysjhzol.wxapi.WXEntryActivity;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.impl.wx.WXUserLoginRet;
import com.tencent.ysdk.shell.module.user.impl.wx.db.WXUserTableModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.backend.Backend;
import standin.backend.UserPaths;

/** Login from the game: guest, QQ, WX (app and QR code), auto login, logout, wake-up, free login. */
public class UserTest extends GameTestBase {
  /**
   * Asks for a login on the given platform code and returns the game's last "login" message. The
   * asserts below show the mapping: 1 answers as platform 7 (guest, open id starting "G"), 2 as
   * platform 1 (QQ) and 3 as platform 2 (WX).
   */
  private static JSONObject login(GameHost host, int ePlatform) throws Exception {
    host.script("SDKLoginNative", "{\"ePlatform\":" + ePlatform + "}");
    launchStarted(host);
    return host.lastMessage("login");
  }

  /**
   * Waits 0.5 s so queued work runs before the launch is reported as started, then 1 s so the
   * login answer can arrive before login reads it.
   */
  private static void launchStarted(GameHost host) throws Exception {
    host.idle(0.5);
    host.launchStarted();
    host.idle(1);
  }

  /**
   * Extras of a QQ wake-up for the given account, with access and pay tokens made by
   * UserPaths.platformToken for that open id. expiresAt is in epoch seconds: the tests pass now +
   * 3600 for a valid wake-up and now - 10 for an expired one.
   */
  private static Map<String, String> qqLaunch(String openId, long expiresAt) {
    Map<String, String> extras = new LinkedHashMap<>();
    extras.put("platform", "qq_m");
    extras.put("openid", openId);
    extras.put("atoken", UserPaths.platformToken("qq_atk", openId, expiresAt));
    extras.put("ptoken", UserPaths.platformToken("qq_ptk", openId, expiresAt));
    return extras;
  }

  @Test
  public void guestLoginThenLogoutLeavesNoRecordForTheNextStart() throws Exception {
    GameHost host = startAgreed();
    JSONObject ret = login(host, 1);
    assertEquals(0, ret.getInt("sdkcode"));
    assertEquals(7, ret.getInt("platform"));
    assertTrue(ret.getString("open_id").startsWith("G"));
    assertFalse(ret.getString("pay_token").isEmpty());
    host.script("SDKLogoutNative", "");
    assertNotNull(host.lastMessage("logout"));
    // Second start after the logout; auto login then answers -2, the same code it gives at the end
    // of the expiry test when no usable record is left.
    GameHost.resetStatics();
    host = startAgreed();
    host.script("SDKAutoLoginNative", "");
    assertEquals(-2, host.lastMessage("login").getInt("sdkcode"));
  }

  @Test
  public void qqLoginIsKeptAcrossStartsAndTheSameAccountWakesWith3302() throws Exception {
    GameHost host = startAgreed();
    JSONObject ret = login(host, 2);
    // The open id of the account that the QQ login uses for this QQ app id, so the answers can be
    // compared with it.
    String openId = Tencent.accountOpenId(YSDKSystem.getInstance().getQQAppId());
    assertEquals(0, ret.getInt("sdkcode"));
    assertEquals(1, ret.getInt("platform"));
    assertEquals(openId, ret.getString("open_id"));
    GameHost.resetStatics();
    host = startAgreed();
    host.idle(2);
    host.script("SDKAutoLoginNative", "");
    assertEquals(0, host.lastMessage("login").getInt("sdkcode"));
    assertEquals(openId, host.lastMessage("login").getString("open_id"));
    // With the same account as the one logged in, the wake-up below must neither log the game out
    // nor show the different-account prompt.
    host.changes();
    host.intent(qqLaunch(openId, System.currentTimeMillis() / 1000 + 3600));
    assertEquals(null, host.lastMessage("logout"));
    assertFalse(host.changes().contains("异账号提示"));
  }

  @Test
  public void anotherAccountsWakeupAsksAndSwitches() throws Exception {
    GameHost host = startAgreed();
    login(host, 2);
    host.changes();
    String other = "0123456789ABCDEF0123456789ABCDEF";
    // A 32-character id other than the logged-in one, so the wake-up is for a different account.
    host.intent(qqLaunch(other, System.currentTimeMillis() / 1000 + 3600));
    assertTrue(host.changes().contains("异账号提示"));
    // Choosing to take up the waking account logs in again with that account's open id.
    assertTrue(host.click("拉起账号"));
    host.idle(2);
    assertEquals(other, host.lastMessage("login").getString("open_id"));
    assertEquals(0, host.lastMessage("login").getInt("sdkcode"));
  }

  @Test
  public void wxWithoutWeChatLogsInThroughTheQRCodeAndWithWeChatThroughItsAnswer() throws Exception {
    GameHost host = startAgreed();
    JSONObject ret = login(host, 3);
    assertEquals(0, ret.getInt("sdkcode"));
    assertEquals(2, ret.getInt("platform"));
    assertFalse(ret.getString("refresh_token").isEmpty());
    host.script("SDKLogoutNative", "");
    // Installing a package named com.tencent.mm through Robolectric's package manager shadow makes
    // WeChat count as present for the second login.
    PackageInfo weChat = new PackageInfo();
    weChat.packageName = "com.tencent.mm";
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    JSONObject again = login(host, 3);
    assertEquals(0, again.getInt("sdkcode"));
    assertEquals(ret.getString("open_id"), again.getString("open_id"));
    int qrRequests = 0;
    // Exactly one QR-code request reached the backend, so the first login used the QR code and the
    // second one did not, although both give the same open id.
    for (Backend.Request request : Backend.received()) {
      qrRequests += request.path.equals("/auth/wx_scan_code_login") ? 1 : 0;
    }
    assertEquals(1, qrRequests);
  }

  @Test
  public void personInfoAnswersNicknameAndPictures() throws Exception {
    GameHost host = startAgreed();
    login(host, 2);
    // One-element array, because the lambda may only capture an effectively final local.
    UserRelationRet[] answer = new UserRelationRet[1];
    UserApi.getInstance().queryUserInfo(ePlatform.QQ, ret -> answer[0] = ret);
    host.idle(2);
    assertEquals(0, answer[0].flag);
    String openId = Tencent.accountOpenId(YSDKSystem.getInstance().getQQAppId());
    // The nickname is "QQ" plus the open id from index 28 on, which is its last four characters
    // for a 32-character id.
    assertEquals("QQ" + openId.substring(28), answer[0].persons.get(0).nickName);
    assertTrue(answer[0].persons.get(0).pictureMiddle.endsWith(openId + "/100"));
  }

  @Test
  public void refusedOrExpiredLoginsEndInSdkcodeMinusOneWithTheGamesToast() throws Exception {
    GameHost host = startAgreed();
    // Expiry 10 s in the past, so this wake-up login fails with sdkcode -1.
    host.intent(qqLaunch("0123456789ABCDEF0123456789ABCDEF", System.currentTimeMillis() / 1000 - 10));
    assertEquals(-1, host.lastMessage("login").getInt("sdkcode"));
    host.changes();
    // A WeChat answer that denies the auth (ERR_AUTH_DENIED, -4) for the login transaction,
    // delivered by starting WXEntryActivity with these extras.
    Intent denied = new Intent().putExtra("_wx_errcode", BaseResp.ErrCode.ERR_AUTH_DENIED)
        .putExtra("_wx_transaction", "YSDKAuthLogin").putExtra("_wx_auth_code", "");
    Robolectric.buildActivity(WXEntryActivity.class, denied).setup();
    host.idle(2);
    assertTrue(host.changes().contains("toast: 用户拒绝了授权，请重试"));
    assertEquals(-1, host.lastMessage("login").getInt("sdkcode"));
    login(host, 3);
    WXUserLoginRet stored = WXUserTableModel.readLastUserLoginRet();
    // Setting the stored refresh-token expiry to now makes the record expired for the next start,
    // which then shows the expired-login toast.
    stored.refresh_token_expire = System.currentTimeMillis() / 1000;
    WXUserTableModel.saveUserLoginRet(stored);
    GameHost.resetStatics();
    host = startAgreed();
    host.idle(2);
    assertTrue(host.changes().contains("toast: 您尚未登录或者之前的登录已过期"));
    host.script("SDKAutoLoginNative", "");
    assertEquals(-2, host.lastMessage("login").getInt("sdkcode"));
  }

  @Test
  public void freeLoginInfoLogsInThroughTheFreeLoginPath() throws Exception {
    // Starts without startAgreed: it accepts the agreement and calls SDKInitNative itself before
    // the free-login view arrives.
    GameHost host = GameHost.launch();
    host.click("同意");
    host.script("SDKInitNative", "");
    host.changes();
    host.intent(freeLoginView(null));
    host.idle(2);
    JSONObject ret = host.lastMessage("login");
    // Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus one is
    // the number of login messages, even when one ends the text. Exactly one is expected.
    assertEquals(1, host.changes().split("\"callType\":\"login\"", -1).length - 1);
    assertEquals(0, ret.getInt("sdkcode"));
    assertEquals("CLOUD1", ret.getString("open_id"));
    assertEquals(1, ret.getInt("platform"));
  }

  @Test
  public void freeLoginInfoWithACutOffDataFieldStillLogsIn() throws Exception {
    GameHost host = startAgreed();
    // A data value that the test name calls cut off must not stop the login.
    host.intent(freeLoginView("eyJhIjoxf"));
    host.idle(2);
    assertEquals("CLOUD1", host.lastMessage("login").getString("open_id"));
  }

  /**
   * The view's "data" URL uses a scheme of "tencentysdk" plus the package name and carries the
   * URL-encoded login info as loginInfo. With data null, org.json's put removes the key, so that
   * info has no "data" field.
   */
  private static Map<String, String> freeLoginView(String data) throws Exception {
    long expiresAt = System.currentTimeMillis() / 1000 + 3600;
    JSONObject info = new JSONObject().put("cloudUserID", "CLOUD1")
        .put("cloudToken", UserPaths.platformToken("cloudgame_", "CLOUD1", expiresAt))
        .put("cloudPayToken", "cloudpay").put("loginMode", 1).put("isAutoLogin", "1")
        .put("loginChannel", 1).put("loginPlatform", "1").put("hostAppid", 1).put("hostUserID", "host1")
        .put("data", data);
    Map<String, String> view = new LinkedHashMap<>();
    view.put("data", "tencentysdkcom.tencent.tmgp.ksmysjhzol://?loginInfo=" + URLEncoder.encode(info.toString(), "UTF-8"));
    return view;
  }
}
