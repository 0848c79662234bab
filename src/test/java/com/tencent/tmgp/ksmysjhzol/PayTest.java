package com.tencent.tmgp.ksmysjhzol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayRet;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.gameserver.GameServer;

/** Pay from the game: recharge through the pay module, the billing stand-in, the pay notice. */
public class PayTest extends GameTestBase {
  private static final String PAY = "{\"serverId\":\"7\",\"amount\":\"60\",\"extrasParams\":\"order-1\"}";

  /** Logged in as guest (1) or, through the QR code, WX (3). */
  private GameHost loggedIn(int ePlatform) throws Exception {
    GameHost host = startAgreed();
    host.script("SDKLoginNative", "{\"ePlatform\":" + ePlatform + "}");
    host.idle(0.5);
    // Starts the activities the login asked for, which the WX QR login needs before it can finish.
    host.launchStarted();
    host.idle(1.5);
    // sdkcode 0 confirms the login succeeded before any pay is tried.
    assertEquals(0, host.lastMessage("login").getInt("sdkcode"));
    host.changes();
    return host;
  }

  private static APMidasResponse response(int resultCode, int payState) {
    APMidasResponse response = new APMidasResponse();
    response.resultCode = resultCode;
    response.payState = payState;
    // resultMsg is "r" plus the code, so code 3 gives "r3".
    response.resultMsg = "r" + resultCode;
    // Fixed at 60 to match the amount in PAY.
    response.realSaveNum = 60;
    return response;
  }

  @Test
  public void payBeforeLoginAnswersLoginExpired() throws Exception {
    GameHost host = startAgreed();
    host.changes();
    host.script("SDKPayNative", PAY);
    host.idle(1);
    String changes = host.changes();
    // Without a login, the pay is refused at once with the login-expired toast.
    assertTrue(changes, changes.contains("toast: 登录态过期，请重新登录"));
  }

  @Test
  public void aWxPlayersPayReachesTheGameAndItsServerSigned() throws Exception {
    GameHost host = loggedIn(3);
    // The next Midas call reports resultCode 0 and payState 0.
    APMidasPayAPI.setNextResponseForTest(response(0, 0));
    host.script("SDKPayNative", PAY);
    host.idle(2);
    JSONObject pay = host.lastMessage("pay");
    assertEquals(0, pay.getInt("sdkcode"));
    assertEquals(60, pay.getInt("realSaveNum"));
    assertEquals("order-1", pay.getString("ysdkExtInfo"));
    List<Map<String, String>> notices = GameServer.payNotices();
    assertEquals(1, notices.size());
    Map<String, String> notice = notices.get(0);
    assertEquals("order-1", notice.get("orderid"));
    // The notice maps serverId to zoneid, amount to saveValue and extrasParams to orderid.
    assertEquals("7", notice.get("zoneid"));
    assertEquals("60", notice.get("saveValue"));
    assertEquals(host.lastMessage("login").getString("open_id"), notice.get("openid"));
  }

  @Test
  public void midasResultMapping() throws Exception {
    GameHost host = loggedIn(1);
    Object[][] cases = {
        {response(3, 2), 1, 4002}, {response(-5, 2), 1, -5}, {null, 1, -1}};
    for (Object[] c : cases) {
      PayRet ret = rechargeWith(host, (APMidasResponse) c[0]);
      assertEquals(c[1], ret.ret);
      assertEquals(c[2], ret.flag);
      assertEquals("ext", ret.ysdkExtInfo);
    }
    assertEquals("APMidasResponse is null", rechargeWith(host, null).msg);
    // The message is resultMsg, then ";code:", then the code: "r3" with code 3 gives "r3;code:3".
    assertEquals("r3;code:3", rechargeWith(host, response(3, 2)).msg);
  }

  private static PayRet rechargeWith(GameHost host, APMidasResponse response) throws Exception {
    final List<PayRet> got = new ArrayList<>();
    APMidasPayAPI.setNextResponseForTest(response);
    // got::add records every callback, so the size check below catches a callback that fires twice
    // or never.
    YSDKApi.recharge("7", "60", false, null, "ext", got::add);
    host.idle(1);
    assertEquals(1, got.size());
    return got.get(0);
  }
}
