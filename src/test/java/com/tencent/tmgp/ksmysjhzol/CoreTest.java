/*
 * Checks the SDK core after an agreed start. Every named module must be registered with
 * ModuleManager, and BeaconReport must hold one provider-init event, one system-init event and
 * exactly one launch event of type cold. The play-time event appears only once the main looper has
 * been advanced past 61 seconds.
 */
package com.tencent.tmgp.ksmysjhzol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.ydkbeacon.event.open.BeaconEvent;
import com.tencent.ydkbeacon.event.open.BeaconReport;
import com.tencent.ysdk.shell.module.ModuleManager;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** SDK core: start by the init provider, the modules, the stat pipeline, the play-time task. */
public class CoreTest extends GameTestBase {
  /** The launchType field of each recorded event with that code. */
  private static List<String> reported(String code) {
    List<String> values = new ArrayList<>();
    for (BeaconEvent event : BeaconReport.getInstance().getReportedEvents()) {
      if (event.getCode().equals(code)) {
        // String.valueOf turns a missing launchType into "null", so events without that field
        // still count toward size().
        values.add(String.valueOf(event.getParams().get("launchType")));
      }
    }
    return values;
  }

  @Test
  public void startLoadsModulesAndReportsLaunchInitAndPlayTime() throws Exception {
    GameHost host = startAgreed();
    host.idle(1);
    for (String name : new String[] {"stat", "user_qq", "user_wx", "user_guest", "user_free_login",
        "pay", "share", "icon", "msgBox", "immersiveIcon", "antiAddiction", "bugly"}) {
      assertNotNull(name, ModuleManager.getInstance().getModuleByName(name));
    }
    assertEquals(1, reported("YSDK_Init_Provider").size());
    assertEquals("[cold]", reported("YSDK_System_Launch").toString());
    assertEquals(1, reported("YSDK_System_Init").size());
    assertTrue(reported("YSDK_Game_GameTime").isEmpty());
    // No play-time event exists before this; moving the main looper 61 seconds runs its delayed
    // task, and the half-second idle gives worker threads real time to record the event.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    host.idle(0.5);
    assertEquals(1, reported("YSDK_Game_GameTime").size());
  }
}
