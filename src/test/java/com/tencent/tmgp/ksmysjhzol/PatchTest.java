package com.tencent.tmgp.ksmysjhzol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.gameserver.GameServer;

/** Resource patches: the engine interfaces that MainActivity registers for PatchHandler. */
public class PatchTest extends GameTestBase {
  /**
   * Collects the payloads of engine messages with the given name, in arrival order.
   */
  private static List<String> replies(GameHost host, String name) throws Exception {
    List<String> out = new ArrayList<>();
    for (String[] message : host.engine().getReceived()) {
      if (message[0].equals(name)) {
        out.add(message[1]);
      }
    }
    return out;
  }

  @Test
  public void downloadsTheListedFilesIntoThePreloadFolderThenDeletesThem() throws Exception {
    GameHost host = startAgreed();
    byte[] skin = Files.readAllBytes(new File(GameServer.PATCHES, "resource/skin.json").toPath());
    // Three entries are listed, one of which climbs out of the folder with "../".
    host.script("patchDownStart", "{\"resource/skin.json\":3,\"resource/patchCfg.json\":3,\"../escape.json\":1}");
    host.idle(3);
    // Only two progress replies arrive, current 1 and 2 of total 3; the "../" entry gets none.
    assertEquals("[{\"current\":1,\"total\":3}, {\"current\":2,\"total\":3}]", replies(host, "patchDownProgress").toString());
    assertEquals(1, replies(host, "patchDownComplete").size());
    String preload = PatchHandler.getInstance().getPreloadDir();
    assertArrayEquals(skin, Files.readAllBytes(new File(preload + "resource/skin.json").toPath()));
    // The temp folder used while downloading is removed on completion.
    assertFalse(new File(preload + "temp").exists());
    host.script("patchDelete", "");
    // patchDelete removes the whole preload folder.
    assertFalse(new File(preload).exists());
  }

  @Test
  public void aFileTheServerLacksStopsTheDownloadAndInstallsNothing() throws Exception {
    GameHost host = startAgreed();
    // The missing file is listed first, so the download stops before any progress reply and before
    // the later files land.
    host.script("patchDownStart", "{\"resource/missing.json\":1,\"resource/skin.json\":3,\"resource/patchCfg.json\":3}");
    host.idle(3);
    assertEquals(0, replies(host, "patchDownProgress").size());
    assertEquals(1, replies(host, "patchDownComplete").size());
    assertFalse(new File(PatchHandler.getInstance().getPreloadDir() + "resource/patchCfg.json").exists());
  }
}
