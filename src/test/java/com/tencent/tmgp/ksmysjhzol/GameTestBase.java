package com.tencent.tmgp.ksmysjhzol;

import org.robolectric.RuntimeEnvironment;

import com.tencent.tmgp.ksmysjhzol.utils.SharedInfoService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test starts from a new process's state, with the stand-in servers up and empty. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
  @Before
  public void freshState() throws Exception {
    GameHost.resetStatics();
  }

  /** Starts the game as a player who agreed to the protocols before. */
  protected GameHost startAgreed() throws Exception {
    SharedInfoService.getInstance(RuntimeEnvironment.getApplication()).setIsAgreeProtocl(true);
    GameHost host = GameHost.launch();
    host.script("SDKInitNative", "");
    return host;
  }
}
