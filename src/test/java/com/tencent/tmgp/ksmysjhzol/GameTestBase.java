package com.tencent.tmgp.ksmysjhzol;

import org.robolectric.RuntimeEnvironment;

import com.tencent.tmgp.ksmysjhzol.utils.SharedInfoService;

import org.junit.runner.RunWith;

/** Each test starts from a new process's state (its own sandbox), with the stand-in servers up and empty. */
@RunWith(FreshSandboxRunner.class)
public abstract class GameTestBase {
  /** Starts the game as a player who agreed to the protocols before. */
  protected GameHost startAgreed() throws Exception {
    SharedInfoService.getInstance(RuntimeEnvironment.getApplication()).setIsAgreeProtocl(true);
    GameHost host = GameHost.launch();
    host.script("SDKInitNative", "");
    return host;
  }
}
