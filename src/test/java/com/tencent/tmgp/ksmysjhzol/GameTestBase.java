package com.tencent.tmgp.ksmysjhzol;

import org.robolectric.RuntimeEnvironment;

import com.tencent.tmgp.ksmysjhzol.utils.SharedInfoService;
import com.tencent.ysdk.shell.framework.config.Config;

import org.junit.runner.RunWith;

import java.lang.reflect.Field;
import java.util.Properties;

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

  /** Sets a key of the SDK's config (ysdkconf.ini), as a game that ships another value does. */
  protected static void setConfig(String key, String value) throws Exception {
    Field field = Config.class.getDeclaredField("sConfig");
    field.setAccessible(true);
    ((Properties) field.get(null)).setProperty(key, value);
  }
}
