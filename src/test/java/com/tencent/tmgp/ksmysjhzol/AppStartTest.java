package com.tencent.tmgp.ksmysjhzol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.tmgp.ksmysjhzol.utils.SharedInfoService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The start: consent, SDK init, the engine's start, the handshake and the exit dialog. */
public class AppStartTest extends GameTestBase {
  @Test
  public void consentLinksAgreeAndNextStartShowsNoDialog() throws Exception {
    GameHost host = GameHost.launch();
    assertTrue(host.changes().contains("《用户协议》"));
    assertTrue(host.click("《用户协议》"));
    assertTrue(host.changes().contains("用户协议 | 一、协议的范围"));
    assertTrue(host.click("返回"));
    assertTrue(host.click("《隐私政策》"));
    assertTrue(host.changes().contains("隐私政策 | 我们收集的信息"));
    assertTrue(host.click("返回"));
    assertTrue(host.click("同意"));
    assertTrue(SharedInfoService.getInstance(RuntimeEnvironment.getApplication()).getIsAgreeProtocl());
    assertEquals("http://cdn.example/publish/hzyyb/index.html?pf=Yyb", host.engine().getUrl());
    assertTrue(GameHost.texts(host.activity().getWindow().getDecorView()).contains("加载中"));
    // Destroying the activity and clearing statics mimics a new process; only the stored consent
    // flag carries over, so the second launch must skip the dialog and go straight to loading.
    host.controller.pause().stop().destroy();
    GameHost.resetStatics();
    GameHost again = GameHost.launch();
    assertFalse(again.changes().contains("用户协议与隐私政策"));
    assertTrue(GameHost.texts(again.activity().getWindow().getDecorView()).contains("加载中"));
  }

  @Test
  public void decliningEndsTheGame() throws Exception {
    GameHost host = GameHost.launch();
    assertTrue(host.click("不同意"));
    assertTrue(host.activity().isFinishing());
    assertFalse(SharedInfoService.getInstance(RuntimeEnvironment.getApplication()).getIsAgreeProtocl());
    assertEquals(null, host.engine().getUrl());
  }

  @Test
  public void handshakeAndExitDialog() throws Exception {
    GameHost host = startAgreed();
    JSONObject init = host.lastMessage("init");
    assertEquals(1, init.getInt("appver"));
    // Drains the changes gathered since launch, so the next changes() call holds only the exit
    // dialog.
    host.changes();
    host.script("SDKExitNative", "");
    assertTrue(host.changes().contains("退出 | 是否退出游戏? | 取消 | 确定"));
    assertTrue(host.click("取消"));
    // Cancel only removes the dialog's window; the activity keeps running.
    assertTrue(host.changes().contains("window removed"));
    assertFalse(host.activity().isFinishing());
  }
}
