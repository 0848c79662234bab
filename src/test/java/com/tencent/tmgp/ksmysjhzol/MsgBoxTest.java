package com.tencent.tmgp.ksmysjhzol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.tauth.Tencent;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.msgbox.impl.request.GetMsgListResponse;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import standin.backend.Backend;
import standin.backend.MsgPaths;

/**
 * The message box: the player's messages after a login (toast, tip, pop window, page) and after a
 * pay, their show counts, and the server switching pay off.
 */
public class MsgBoxTest extends GameTestBase {
  /**
   * Pay request as the game script sends it: server 7, amount 60, and "order-1" carried through as
   * extras.
   */
  private static final String PAY = "{\"serverId\":\"7\",\"amount\":\"60\",\"extrasParams\":\"order-1\"}";

  /** Logs in as a guest (ePlatform 1) or with QQ (2). */
  private static GameHost login(GameHost host, int ePlatform) throws Exception {
    // ePlatform is spliced in as a bare number, so 1 gives {"ePlatform":1}.
    host.script("SDKLoginNative", "{\"ePlatform\":" + ePlatform + "}");
    host.idle(2);
    // Reads and drops the changes so far, so the caller's next changes() holds only what follows
    // the login.
    host.changes();
    return host;
  }

  private static String shown() {
    // Writes one line per window root, so a test can search the text of every window at once,
    // dialogs included.
    StringBuilder out = new StringBuilder();
    for (View root : GameHost.roots()) {
      out.append(GameHost.texts(root)).append('\n');
    }
    return out.toString();
  }

  private static String lastMsgList() {
    // Stays null when no login-scene push was sent; with several pushes, the last one wins because
    // the loop keeps overwriting.
    String msgList = null;
    for (Backend.Request request : Backend.received()) {
      if (request.path.equals("/msg/msg_push") && "login".equals(request.param("scene"))) {
        msgList = request.param("msg_list");
      }
    }
    return msgList;
  }

  @Test
  public void loginMessagesShowEachInItsForm() throws Exception {
    GameHost host = login(startAgreed(), 1);
    // The toast must come within 3.5 seconds of the login.
    host.idle(3.5);
    assertTrue(ShadowToast.showedToast("今日登录奖励已发到邮箱"));
    // By 10.5 seconds in total, the tip and the pop window with its button are both up.
    host.idle(7);
    String later = host.changes();
    assertTrue(later, later.contains("新活动") && later.contains("限时活动开启，点击查看详情"));
    assertTrue(later, later.contains("公告 | 新版本内容已更新 | 去看看"));
    // The page message opens in the push-message webview, not the pop-window one.
    assertNotNull(YSDKWebBrowserManager.getInstance(YSDKWebBrowserManager.PUSH_MSG_WEBVIEW_TYPE));
  }

  @Test
  public void popWindowButtonOpensItsPageAndTheTipClosesAfterItsTime() throws Exception {
    GameHost host = login(startAgreed(), 1);
    host.idle(10.5);
    host.changes();
    // The pop window's page webview does not exist until its button is clicked.
    assertNull(YSDKWebBrowserManager.getInstance(YSDKWebBrowserManager.POP_WINDOW_WEBVIEW_TYPE));
    assertTrue(host.click("去看看"));
    assertTrue(host.changes().contains("window removed: [关闭] | 公告"));
    assertNotNull(YSDKWebBrowserManager.getInstance(YSDKWebBrowserManager.POP_WINDOW_WEBVIEW_TYPE));
    host.idle(10);
    // The tip is gone ten seconds after the click without any user action.
    assertFalse(shown().contains("限时活动开启"));
  }

  @Test
  public void messagesShownTheirNumberOfTimesAreNotShownAfterARestart() throws Exception {
    GameHost host = login(startAgreed(), 1);
    host.idle(10.5);
    // The first session's push lists no shown messages.
    assertEquals("", lastMsgList());
    host.click("去看看");
    host.idle(10);
    // Tears the activity down and clears statics, so the second login sees only what was kept on
    // disk.
    host.controller.pause().stop().destroy();
    GameHost.resetStatics();

    GameHost again = login(startAgreed(), 1);
    boolean tip = false;
    boolean pop = false;
    // Polls every half second for twelve seconds, because the tip can show and close within that
    // span.
    for (int i = 0; i < 24; i++) {
      again.idle(0.5);
      tip |= shown().contains("限时活动开启");
      pop |= shown().contains("新版本内容已更新");
    }
    // The ids are joined with "_"; comparing them as sets ignores their order.
    assertEquals(new HashSet<>(Arrays.asList("login1", "login3", "login4")),
        new HashSet<>(Arrays.asList(lastMsgList().split("_"))));
    assertTrue(tip);
    // The pop window has used up its show count, so it stays hidden, while the tip shows again.
    assertFalse(pop);
  }

  @Test
  public void aFailedPayBringsItsAfterPayMessage() throws Exception {
    GameHost host = login(startAgreed(), 1);
    host.idle(10.5);
    host.click("去看看");
    host.changes();
    // No Midas response is primed, and the pay ends as a user cancel; its after-pay dialog reports
    // code 2.
    host.script("SDKPayNative", PAY);
    host.idle(3);
    assertTrue(host.changes().contains("toast: 用户取消支付"));
    assertTrue(shown(), shown().contains("充值未完成 | 本次充值没有完成（错误码 2） | 知道了"));
  }

  @Test
  public void paySwitchedOffByTheServerShowsItsMessageInsteadOfPaying() throws Exception {
    GameHost host = startAgreed();
    // The switch is keyed on the QQ open id, so it is set before logging in with platform 2.
    MsgPaths.switchPayOff(Tencent.accountOpenId(YSDKSystem.getInstance().getQQAppId()), "充值系统维护中");
    login(host, 2);
    host.idle(4);
    host.changes();
    host.script("SDKPayNative", PAY);
    host.idle(2);
    String changes = host.changes();
    assertTrue(changes, changes.contains("充值暂停 | 充值系统维护中 | 知道了"));
    // The pay never reaches the pay module, so no cancel toast follows.
    assertFalse(changes, changes.contains("用户取消支付"));
  }

  @Test
  public void replyParsingTakesDataAsTextAndTheActionTypeAlone() throws Exception {
    GameHost.launch();
    GetMsgListResponse response = new GetMsgListResponse();
    // The data field arrives as a JSON string holding an array of one message object and a bare 7;
    // only the object becomes an entry, keyed by message_id.
    response.parseSuccessResponse(0, new SafeJSONObject("{\"ret\":0,\"data\":\"[{\\\"message_id\\\":\\\"a\\\","
        + "\\\"message_type\\\":2,\\\"show_after_sec\\\":5,\\\"action_after_close\\\":{\\\"type\\\":1}},7]\","
        + "\"pay_data\":{\"message_type\":3,\"text\":\"off\"}}"));
    MsgItem item = (MsgItem) response.msgList.get("a");
    assertEquals(1, response.msgList.size());
    assertEquals(2, item.getMessageType());
    assertEquals(5, item.getShowAfterSec());
    // The action type comes from action_after_close.type alone.
    assertEquals(1, item.getMsgAction().getActionType());
    // A pay_data block with message_type 3 switches pay off and keeps its text as payMsg.
    assertFalse(response.isPayEnable);
    assertEquals("off", response.payMsg.getText());

    GetMsgListResponse failed = new GetMsgListResponse();
    // A nonzero ret drops the data and leaves pay enabled.
    failed.parseSuccessResponse(3, new SafeJSONObject("{\"ret\":3,\"data\":[{\"message_id\":\"b\"}]}"));
    assertTrue(failed.msgList.isEmpty());
    assertTrue(failed.isPayEnable);
  }
}
