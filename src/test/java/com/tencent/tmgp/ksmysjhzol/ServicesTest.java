package com.tencent.tmgp.ksmysjhzol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tencent.ysdk.framework.dynamic.manager.PluginFileInfo;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.shell.framework.dynamic.PluginConfigInfoResolver;
import com.tencent.ysdk.shell.libware.encrypt.MD5;
import com.tencent.ysdk.shell.module.launchgift.LaunchGiftInnerApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.backend.Backend;

/** The services that run by themselves: cloud config, plugin update, lite dex, ads, crash report, launch gift. */
public class ServicesTest extends GameTestBase {
  private static final String BASE = "http://127.0.0.1:" + GameHost.BACKEND_PORT;

  /**
   * Keeps every path, repeats included, in request order.
   */
  private static List<String> paths() {
    List<String> paths = new ArrayList<>();
    for (Backend.Request request : Backend.received()) {
      paths.add(request.path);
    }
    return paths;
  }

  private static PluginFileInfo pluginRecord(Context context) {
    // The downloaded plugin is recorded in the "sp_download_plugin" preferences file.
    return new PluginFileInfo().readFromSp(context.getSharedPreferences("sp_download_plugin", Context.MODE_PRIVATE));
  }

  @Test
  public void startPullsConfigsAndFetchesPluginLiteDexAndAdPictures() throws Exception {
    GameHost host = startAgreed();
    // Within three seconds, the config pull, plugin, lite dex and ad picture downloads must all be
    // done.
    host.idle(3);
    Context context = host.activity().getApplicationContext();
    List<String> paths = paths();
    for (String path : new String[] {"/conf/get_ysdk_update_conf", "/conf/get_ysdk_new_conf", "/ad/getadinfo",
        "/plugin/ysdk_plugin_2.apk", "/hades/litedex", "/ad/pic/ad_1.png", "/ad/pic/ad_2.png"}) {
      assertTrue(path + " in " + paths, paths.contains(path));
    }
    PluginFileInfo plugin = pluginRecord(context);
    assertNotNull(plugin);
    assertEquals(2, plugin.getVersionCode());
    assertTrue(new File(plugin.getFilePath()).isFile());
    // the lite dex is saved under its md5 and handed on decrypted as <md5>D
    File[] decrypted = new File(context.getApplicationInfo().dataDir).listFiles((dir, name) -> name.matches("[0-9a-f]{32}D"));
    assertEquals(1, decrypted.length);
    assertTrue(new String(Files.readAllBytes(decrypted[0].toPath()), StandardCharsets.UTF_8)
        .endsWith("lite dex of com.tencent.ysdk.hades.LiteMain"));
    // A non-empty file shows the picture was saved, not just requested.
    assertTrue(new File(context.getCacheDir(), MD5.toMD5(BASE + "/ad/pic/ad_1.png")).length() > 0);
  }

  @Test
  public void pluginWhoseBytesMissTheMd5IsNotRecorded() throws Exception {
    GameHost host = startAgreed();
    host.idle(3);
    Context context = host.activity().getApplicationContext();
    // The version 3 rule points at the version 2 file but carries a different md5, with a host
    // range of 1 to 2.
    JSONObject rule = new JSONObject().put("plugin_version", 3).put("download_url", BASE + "/plugin/ysdk_plugin_2.apk")
        .put("plugin_md5", "00000000000000000000000000000000").put("min_host_version", 1).put("max_host_version", 2);
    new PluginConfigInfoResolver().resolve(new JSONArray().put(rule));
    host.idle(2);
    // The record still names version 2, so the earlier plugin stays in place.
    assertEquals(2, pluginRecord(context).getVersionCode());
    // Nothing is written into the version 3 plugin folder.
    assertFalse(new File(PluginManager.makePluginDir(3, "apk"), "base.apk").exists());
  }

  @Test
  public void crashReportCarriesTheGameExtras() throws Exception {
    GameHost host = startAgreed();
    host.idle(1);
    // Calls the handler directly, so the test thread does not die.
    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
    // Reports go under files/bugly, and exactly one is expected.
    File[] reports = new File(host.activity().getFilesDir(), "bugly").listFiles();
    assertEquals(1, reports.length);
    String report = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
    assertTrue(report, report.contains("errorMessage=boom"));
    // The extra message ends with a varying part, so only its start is matched.
    assertTrue(report, report.contains("userData.extmsg=new Upload extra crashing message for bugly on "));
  }

  @Test
  public void aLaunchFromYybIsKeptForTheLaunchGift() throws Exception {
    GameHost host = startAgreed();
    // Before the intent arrives, no launch from YYB is known.
    assertFalse(LaunchGiftInnerApi.checkTorvaTec());
    Map<String, String> extras = new HashMap<>();
    extras.put("INTENT_LAUNCH_FROM_YYB", "true");
    extras.put("INTENT_LAUNCH_FROM_YYB_PARAM", "gift=1");
    // The extras are passed as strings, "true" included.
    host.intent(extras);
    assertTrue(LaunchGiftInnerApi.checkTorvaTec());
    assertEquals("gift=1", LaunchGiftInnerApi.getExtraData());
  }
}
