/*
 * Drives the game host through guest and QQ logins against the test backend and checks the
 * anti-addiction dialogs, the requests the SDK sends and the play-time task. Tests move time on by
 * idling the host and the main looper. They then read dialog texts through host.changes() and
 * recorded backend requests through received(). AntiPaths sets the identity and clock the backend
 * judges with. The last two tests call AntiAddictionApi and AntiAddictModule directly with built
 * judge JSON instead of logging in.
 */
package com.tencent.tmgp.ksmysjhzol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.tencent.tauth.Tencent;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.timertask.TaskManager;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.antiaddiction.impl.AntiAddictModule;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Clock;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import standin.backend.AntiPaths;
import standin.backend.Backend;

/**
 * Anti-addiction: the stand-in's judgement at login and during play, SDKHandler's instruction
 * dialogs and their report. The module's package is instrumented so that its play-time task reads
 * the loopers' clock.
 */
@org.robolectric.annotation.Config(instrumentedPackages = "com.tencent.ysdk.shell.module.antiaddiction.impl")
public class AntiAddictionTest extends GameTestBase {
  private GameHost guestLogin(GameHost host) throws Exception {
    host.script("SDKLoginNative", "{\"ePlatform\":1}");
    // Two seconds of idling let the login request and its answer finish before sdkcode is read.
    host.idle(2);
    assertEquals(0, host.lastMessage("login").getInt("sdkcode"));
    return host;
  }

  /** Minutes of play: TaskManager's ticks on the background looper, each answered by the stand-in. */
  private static void play(GameHost host, int minutes) throws Exception {
    for (int i = 0; i < minutes; i++) {
      // Moves the main looper's clock, which the scheduled ticks follow. The half-second idle
      // after it lets that tick's request and answer complete.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
      host.idle(0.5);
    }
  }

  /** Taps the close button of SDKHandler's web popup (a message box may show a 关闭 too). */
  private static void closeWebPopup(GameHost host) throws Exception {
    for (View root : GameHost.roots()) {
      View close = root.findViewById(R.id.pop_window_close);
      // performClick returns false for a view with no click listener, so such a close view is
      // skipped and the search goes on.
      if (close != null && close.performClick()) {
        host.idle(0.5);
        return;
      }
    }
    fail("no web popup");
  }

  private static String lastCallType(GameHost host) throws Exception {
    List<JSONObject> messages = host.gameMessages();
    // Reads the newest game message, and throws if the game has received none.
    return messages.get(messages.size() - 1).getString("callType");
  }

  private static List<Backend.Request> received(String path) {
    List<Backend.Request> out = new ArrayList<>();
    for (Backend.Request request : Backend.received()) {
      // Keeps arrival order, so get(0) in the tests is the first request to that path.
      if (request.path.equals(path)) {
        out.add(request);
      }
    }
    return out;
  }

  @Test
  public void guestLoginShowsTheVisitorTipAndReportsIt() throws Exception {
    GameHost host = guestLogin(startAgreed());
    // changes() gives the texts shown since its last call, with a dialog written as title |
    // message | button.
    assertTrue(host.changes().contains("游客模式 | 您当前为游客模式，可体验10分钟，剩余10分钟。 | 知道了"));
    List<Backend.Request> reports = received("/hope/reportExecute");
    // Exactly one report, for the visitor tip.
    assertEquals(1, reports.size());
    assertEquals("visitor_tip", reports.get(0).param("ruleName"));
    assertTrue(reports.get(0).param("instrTraceId").startsWith("HP"));
    assertTrue(host.click("知道了"));
    assertEquals(11, Integer.parseInt(received("/hope/judgeTiming").get(0).param("factType")));
  }

  @Test
  public void playingUsesUpTheVisitorTime() throws Exception {
    GameHost host = startAgreed();
    // the play-time task counts its five minutes from the login, not from the SDK's earlier tasks
    host.idle(30);
    guestLogin(host);
    host.click("知道了");
    // Drains the texts so the next check sees only what shows after five minutes.
    host.changes();
    // 302 seconds passes the five-minute mark and leaves two seconds for the request.
    host.idle(302);
    assertTrue(host.changes().contains("游客模式 | 您当前为游客模式，可体验10分钟，剩余5分钟。 | 知道了"));
    host.click("知道了");
    // Five more one-minute ticks use up the rest of the ten minutes.
    play(host, 5);
    assertTrue(host.changes().contains("游客体验时间已用完 | 游客模式下可体验10分钟，您的体验时间已用完，请实名认证后继续游戏。 | 知道了"));
    assertTrue(host.click("知道了"));
    assertEquals("logout", lastCallType(host));
    assertNull(TaskManager.getInstance().getTaskByName("YSDKGameDuration"));
    // Three reports: the first visitor tip, the five-minute tip and the time-used-up notice.
    assertEquals(3, received("/hope/reportExecute").size());
    // the same device's guest account comes back, its time used up
    host.script("SDKLoginNative", "{\"ePlatform\":1}");
    host.idle(2);
    assertTrue(host.changes().contains("游客体验时间已用完"));
  }

  @Test
  public void backgroundStopsTheTimingAndForegroundRestartsIt() throws Exception {
    GameHost host = guestLogin(startAgreed());
    host.click("知道了");
    host.controller.pause().stop();
    host.idle(1);
    assertNull(TaskManager.getInstance().getTaskByName("YSDKGameDuration"));
    host.controller.start().resume();
    host.idle(1);
    assertNotNull(TaskManager.getInstance().getTaskByName("YSDKGameDuration"));
    StringBuilder facts = new StringBuilder();
    for (Backend.Request request : received("/hope/judgeTiming")) {
      facts.append(request.param("factType")).append(' ');
    }
    // One timing request at login, one on going to the background and one on returning, in that
    // order.
    assertEquals("11 13 11 ", facts.toString());
  }

  @Test
  public void aMinorPlaysOnlyInTheEveningHour() throws Exception {
    GameHost host = guestLogin(startAgreed());
    String openId = host.lastMessage("login").getString("open_id");
    host.click("知道了");
    // The backend now judges this open id as a minor, so the next login of the same device account
    // is treated as one.
    AntiPaths.setIdentity(openId, AntiPaths.MINOR);
    ZoneId zone = ZoneId.systemDefault();
    // 20:30 local time, thirty minutes before the 21:00 limit that the dialog names.
    AntiPaths.setClock(Clock.fixed(ZonedDateTime.of(2026, 12, 18, 20, 30, 0, 0, zone).toInstant(), zone));
    host.changes();
    guestLogin(host);
    assertTrue(host.changes().contains("未成年人游戏时间提醒 | 今日可游戏至21:00，剩余30分钟。 | 知道了"));
    host.click("知道了");
    // A morning time on another day, which the backend answers with a no-play web popup that has a
    // 关闭 button.
    AntiPaths.setClock(Clock.fixed(ZonedDateTime.of(2026, 12, 16, 10, 0, 0, 0, zone).toInstant(), zone));
    guestLogin(host);
    assertTrue(host.changes().contains("window added: 关闭"));
    closeWebPopup(host);
    assertEquals("logout", lastCallType(host));
    // Index 2 is the third report, after the visitor tip and the minor's time reminder.
    assertEquals("minor_no_play", received("/hope/reportExecute").get(2).param("ruleName"));
  }

  @Test
  public void withoutARealNameTheRegisterPageThenVisitorPlay() throws Exception {
    GameHost host = startAgreed();
    // The QQ open id for the configured app id is marked as having no real name.
    AntiPaths.setIdentity(Tencent.accountOpenId(YSDKSystem.getInstance().getQQAppId()), AntiPaths.NO_REAL_NAME);
    host.changes();
    host.script("SDKLoginNative", "{\"ePlatform\":2}");
    host.idle(2);
    // The login reports -1 while the register page is open. Closing it with × continues as a
    // visitor, and the login then reports 0.
    assertEquals(-1, host.lastMessage("login").getInt("sdkcode"));
    assertEquals("real_name_register", received("/hope/reportExecute").get(0).param("ruleName"));
    assertTrue(host.click("×"));
    host.idle(2);
    assertEquals(0, host.lastMessage("login").getInt("sdkcode"));
    assertTrue(host.changes().contains("游客模式 | 您当前为游客模式，可体验10分钟，剩余10分钟。 | 知道了"));
    assertTrue(AntiAddictionApi.getInstance().isVisitorState());
  }

  /** Records the login-side outcomes. */
  private static final class Outcomes implements LoginAntiAddictCallBack {
    /**
     * Callbacks append in call order, so the final string checks order as well as outcome.
     */
    final StringBuilder seen = new StringBuilder();

    public void onRegisterRealName() {
      seen.append("register ");
    }

    public void onVisitorLogin() {
      seen.append("visitor ");
    }

    public void onRealNameCheckFailed() {
      seen.append("failed ");
    }

    public void onRequestLogin(int visitorSwitch) {
      seen.append("relogin").append(visitorSwitch).append(' ');
    }

    public void onExecuteInstruction(AntiAddictRet ret) {
      seen.append("execute:").append(ret.ruleFamily).append(' ');
    }
  }

  private static JSONObject judge(String family) throws Exception {
    // One type 1 instruction in the given rule family. Every other field is the same in each
    // branch.
    return new JSONObject("{\"ret\":0,\"traceId\":\"T1\",\"instructions\":[{\"type\":1,\"modal\":0,\"ruleFamily\":\""
        + family + "\",\"ruleName\":\"r1\",\"title\":\"规则\",\"msg\":\"规则内容\",\"url\":\"\"}]}");
  }

  @Test
  public void loginRuleBranches() throws Exception {
    GameHost host = startAgreed();
    host.changes();
    AntiAddictionApi anti = AntiAddictionApi.getInstance();
    JSONObject visitorOpen = new JSONObject("{\"visitorSwitch\":1,\"visitorLoginState\":0}");
    Outcomes outcomes = new Outcomes();
    // With visitors allowed and unused, false leads to register, while true on the next line leads
    // to visitor login and sets visitor state.
    assertTrue(anti.checkAntiAddictionLoginRules(judge("xg_smrz"), visitorOpen, outcomes, false));
    assertTrue(anti.checkAntiAddictionLoginRules(judge("xg_smrz"), visitorOpen, outcomes, true));
    assertTrue(anti.isVisitorState());
    JSONObject visitorUsed = new JSONObject("{\"visitorSwitch\":1,\"visitorLoginState\":1}");
    // Visitor time already used, so the check fails.
    assertTrue(anti.checkAntiAddictionLoginRules(judge("xg_smrz"), visitorUsed, outcomes, true));
    // Any other rule family is handed to onExecuteInstruction.
    assertTrue(anti.checkAntiAddictionLoginRules(judge("xg_work_tip"), null, outcomes, false));
    // An empty instruction list returns false and adds nothing to the record.
    assertFalse(anti.checkAntiAddictionLoginRules(new JSONObject("{\"ret\":0,\"instructions\":[]}"), null, outcomes, false));
    assertFalse(anti.isVisitorState());
    // Idling lets the xg_work_tip dialog show and its report reach the backend.
    host.idle(1);
    assertEquals("register visitor failed execute:xg_work_tip ", outcomes.seen.toString());
    assertTrue(host.changes().contains("规则 | 规则内容 | 知道了"));
    assertEquals("r1", received("/hope/reportExecute").get(0).param("ruleName"));
  }

  @Test
  public void switchOffLeavesTheLoginToTheUserModule() throws Exception {
    startAgreed();
    // The switch is off only while init runs. finally turns it back on so later tests see it
    // enabled.
    setConfig("YSDK_ANTIADDICTION_SWITCH", "false");
    AntiAddictModule module = new AntiAddictModule();
    try {
      module.init();
    } finally {
      setConfig("YSDK_ANTIADDICTION_SWITCH", "true");
    }
    Outcomes outcomes = new Outcomes();
    // A module initialised with the switch off answers false and calls no callback, leaving the
    // login to the user module.
    assertFalse(module.checkAntiAddictionLoginRules(judge("xg_work_noplay"), null, outcomes, false));
    assertFalse(module.setGameStart());
    assertEquals("", outcomes.seen.toString());
  }
}
