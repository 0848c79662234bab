/*
 * Stand-in for the SDK backend's share picture upload: /share/upload_pic takes the PNG (form field
 * "pic", Base64), keeps a copy as a file and answers its URL (img_url), which the share
 * channels then hand on or download. Not the real service.
 */
package standin.backend;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

final class SharePaths {
  private static final AtomicInteger IDS = new AtomicInteger();
  private static File dir;

  private SharePaths() {
  }

  static void register() {
    Backend.register("/share/upload_pic", SharePaths::upload);
  }

  private static String upload(Backend.Request request) throws Exception {
    byte[] png = Base64.getDecoder().decode(request.param("pic"));
    if (png.length == 0) {
      return new JSONObject().put("ret", 1).put("flag", 1).put("msg", "no picture").toString();
    }
    File file = new File(dir(), "share" + IDS.incrementAndGet() + "_" + request.param("share_type") + ".png");
    Files.write(file.toPath(), png);
    return new JSONObject().put("ret", 0).put("flag", 0).put("msg", "ok").put("img_url", file.toURI().toString())
        .toString();
  }

  private static synchronized File dir() throws Exception {
    if (dir == null) {
      dir = Files.createTempDirectory("standin-share").toFile();
      dir.deleteOnExit();
    }
    return dir;
  }
}
