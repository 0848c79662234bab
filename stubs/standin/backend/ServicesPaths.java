/*
 * Stand-in for the SDK backend's self-running services (not the real service): the SDK update
 * config (/conf/get_ysdk_update_conf, carrying the security lite dex), the new config with the
 * plugin rules (/conf/get_ysdk_new_conf), the ad info (/ad/getadinfo), and the files they name:
 * the plugin apk, the encrypted lite dex and the ad pictures. The files are made once when the
 * server starts; every MD5 the configs give is computed from the bytes served.
 */
package standin.backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

final class ServicesPaths {
  /** The stand-in server, as assets/ysdkconf.ini names it (YSDK_URL). */
  private static final String BASE = "http://127.0.0.1:17780";
  /** The plugin on offer; it fits host versions 1 to 2 (this SDK is host version 2). */
  private static final int PLUGIN_VERSION = 2;
  private static final String PLUGIN_PATH = "/plugin/ysdk_plugin_" + PLUGIN_VERSION + ".apk";
  private static final String DEX_PATH = "/hades/litedex";
  /** Main class named with the lite dex; the dex is encrypted under MD5 of this name. */
  private static final String DEX_MAIN = "com.tencent.ysdk.hades.LiteMain";
  /** The ads: id and picture colour. */
  private static final Object[][] ADS = {{"ad_1", new Color(0x2E7D32)}, {"ad_2", new Color(0x1565C0)}};
  /** Time of each app id's last update-config pull. */
  private static final Map<String, Long> LAST_PULL = new ConcurrentHashMap<>();
  private static byte[] pluginApk;
  private static byte[] liteDex;

  private ServicesPaths() {
  }

  static void register() {
    try {
      pluginApk = makePluginApk();
      liteDex = makeLiteDex();
    } catch (Exception e) {
      throw new IllegalStateException("services stand-in files", e);
    }
    Backend.register("/conf/get_ysdk_update_conf", ServicesPaths::updateConf);
    Backend.register("/conf/get_ysdk_new_conf", ServicesPaths::newConf);
    Backend.register("/ad/getadinfo", ServicesPaths::adInfo);
    Backend.registerFile(PLUGIN_PATH, request -> latin1(pluginApk));
    Backend.registerFile(DEX_PATH, request -> latin1(liteDex));
    for (Object[] ad : ADS) {
      final byte[] png = png((Color) ad[1], 64);
      Backend.registerFile("/ad/pic/" + ad[0] + ".png", request -> latin1(png));
    }
    Backend.onReset(LAST_PULL::clear);
  }

  /**
   * The update config of an app (appid required): the time of its previous pull ("" on the first)
   * and the lite dex (url, md5 of the served bytes, main class).
   */
  private static String updateConf(Backend.Request request) throws Exception {
    String appId = request.param("appid");
    if (appId.isEmpty()) {
      return "{\"ret\":1001,\"msg\":\"appid is required\"}";
    }
    Long last = LAST_PULL.put(appId, System.currentTimeMillis());
    String dexInfo = "{\"main\":\"" + DEX_MAIN + "\",\"md5\":\"" + md5(liteDex) + "\",\"url\":\"" + BASE + DEX_PATH + "\"}";
    return "{\"ret\":0,\"msg\":\"success\",\"time\":\"" + (last == null ? "" : last) + "\",\"data\":{"
        + "\"patch_info\":\"\",\"sdk_conf\":\"\",\"dex_info\":" + quote(dexInfo) + "}}";
  }

  /**
   * The new config: a plugin rule while the caller's loaded plugin (ysdk_plugin_version) is older
   * than the one on offer, no rule otherwise.
   */
  private static String newConf(Backend.Request request) throws Exception {
    if (request.param("appid").isEmpty()) {
      return "{\"ret\":1001,\"msg\":\"appid is required\"}";
    }
    int loaded;
    try {
      loaded = Integer.parseInt(request.param("ysdk_plugin_version"));
    } catch (NumberFormatException e) {
      loaded = 0;
    }
    String rules = loaded >= PLUGIN_VERSION ? "" : "{\"plugin_version\":" + PLUGIN_VERSION
        + ",\"download_url\":\"" + BASE + PLUGIN_PATH + "\",\"plugin_md5\":\"" + md5(pluginApk)
        + "\",\"random_time\":0,\"min_host_version\":1,\"max_host_version\":2}";
    return "{\"ret\":0,\"msg\":\"success\",\"sdk_conf\":{\"plugin_rules\":[" + rules + "]}}";
  }

  /** The ads of an app (openappid required), each with its picture's URL. */
  private static String adInfo(Backend.Request request) {
    if (request.param("openappid").isEmpty()) {
      return "{\"ret\":1001,\"msg\":\"openappid is required\"}";
    }
    StringBuilder list = new StringBuilder();
    for (Object[] ad : ADS) {
      list.append(list.length() > 0 ? "," : "").append("{\"ad_id\":\"").append(ad[0])
          .append("\",\"pic_url\":\"").append(BASE).append("/ad/pic/").append(ad[0]).append(".png\"}");
    }
    return "{\"ret\":0,\"msg\":\"success\",\"ad_list\":[" + list + "]}";
  }

  /** A small apk-shaped zip: a manifest naming the plugin version. */
  private static byte[] makePluginApk() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(out)) {
      ZipEntry entry = new ZipEntry("AndroidManifest.xml");
      entry.setTime(0L);
      zip.putNextEntry(entry);
      zip.write(("<manifest package=\"com.tencent.ysdk.plugin\" android:versionCode=\"" + PLUGIN_VERSION + "\"/>")
          .getBytes(StandardCharsets.UTF_8));
      zip.closeEntry();
    }
    return out.toByteArray();
  }

  /**
   * The lite dex as the SDK's AesDecryptor reads it: AES/CFB/NoPadding, zero IV, each 1024-byte
   * chunk on its own, key MD5 of the main class name.
   */
  private static byte[] makeLiteDex() throws Exception {
    byte[] plain = ("dex\n035\0lite dex of " + DEX_MAIN).getBytes(StandardCharsets.UTF_8);
    Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
    byte[] key = MessageDigest.getInstance("MD5").digest(DEX_MAIN.getBytes(StandardCharsets.UTF_8));
    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int i = 0; i < plain.length; i += 1024) {
      int n = Math.min(1024, plain.length - i);
      byte[] chunk = new byte[n];
      System.arraycopy(plain, i, chunk, 0, n);
      out.write(cipher.doFinal(chunk));
    }
    return out.toByteArray();
  }

  /** A square picture of one colour, size pixels wide. */
  static byte[] png(Color color, int size) {
    try {
      BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
      java.awt.Graphics2D g = image.createGraphics();
      g.setColor(color);
      g.fillRect(0, 0, size, size);
      g.dispose();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ImageIO.write(image, "png", out);
      return out.toByteArray();
    } catch (Exception e) {
      throw new IllegalStateException("picture", e);
    }
  }

  private static String md5(byte[] data) throws Exception {
    StringBuilder sb = new StringBuilder();
    for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
      sb.append(String.format("%02x", b & 0xff));
    }
    return sb.toString();
  }

  private static String latin1(byte[] data) {
    return new String(data, StandardCharsets.ISO_8859_1);
  }

  private static String quote(String text) {
    return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }
}
