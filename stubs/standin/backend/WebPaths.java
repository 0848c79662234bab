/*
 * Stand-in backend, web area: the immersive icon's assist menu (/icon/myapp_game_assist_menu,
 * cmd=get_game_menu) and the feature pages it points to. Each player's menu lists the features
 * below; a feature shows a red point until that player opened its page, and its timestamp is the
 * time it was first listed for that player.
 */
package standin.backend;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

final class WebPaths {
  /** YSDK_URL of assets/ysdkconf.ini: where this server is reached. */
  static final String BASE = "http://127.0.0.1:17780";
  static final String FEATURE_PATH = "/icon/feature/";
  /** Feature tag -> size query of its page (empty: the browser's default size). */
  private static final String[][] FEATURES = {
      {"vplayer", "portrait_width=100&portrait_height=50&landscape_width=50&landscape_height=100"},
      {"forum", ""}};
  private static final Map<String, Long> LISTED = new ConcurrentHashMap<>();
  private static final Map<String, Set<String>> OPENED = new ConcurrentHashMap<>();

  private WebPaths() {
  }

  static void register() {
    Backend.register("/icon/myapp_game_assist_menu", WebPaths::menu);
    for (String[] feature : FEATURES) {
      Backend.register(FEATURE_PATH + feature[0] + ".html", request -> page(feature[0], request));
    }
    Backend.onReset(() -> {
      LISTED.clear();
      OPENED.clear();
    });
  }

  private static String menu(Backend.Request request) throws Exception {
    if (!"get_game_menu".equals(request.param("cmd"))) {
      return new JSONObject().put("ret", 1).put("msg", "unknown cmd").toString();
    }
    String openId = request.param("openid");
    if (openId.isEmpty() || request.param("access_token").isEmpty()) {
      return new JSONObject().put("ret", 1004).put("msg", "openid or access_token missing").toString();
    }
    Set<String> opened = OPENED.getOrDefault(openId, Set.of());
    JSONArray list = new JSONArray();
    for (String[] feature : FEATURES) {
      long ts = LISTED.computeIfAbsent(openId + "/" + feature[0], k -> System.currentTimeMillis() / 1000);
      String url = BASE + FEATURE_PATH + feature[0] + ".html?openid="
          + URLEncoder.encode(openId, StandardCharsets.UTF_8)
          + (feature[1].isEmpty() ? "" : "&" + feature[1]);
      list.put(new JSONObject().put("desc", feature[0]).put("jmp_url", url)
          .put("red_point", new JSONObject().put("has_red", opened.contains(feature[0]) ? 0 : 1)
              .put("id", "immersive_" + feature[0]).put("last_ts", String.valueOf(ts))));
    }
    return new JSONObject().put("ret", 0).put("msg", "")
        .put("data", new JSONObject().put("menu_list", list)).toString();
  }

  /** The feature page: its name, the player, and buttons that call the SDK through jsb://. */
  private static String page(String feature, Backend.Request request) {
    String openId = request.param("openid");
    OPENED.computeIfAbsent(openId, k -> ConcurrentHashMap.newKeySet()).add(feature);
    return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + feature + "</title></head>"
        + "<body><h3>" + feature + "</h3><p>openid " + openId.replace("<", "&lt;") + "</p>"
        + "<script>var seq=0;function cb(r){document.getElementById('r').textContent=JSON.stringify(r);}"
        + "function jsb(m,q){console.log('jsb://'+m+'/'+(++seq)+'/cb'+(q?'?'+q:''));}</script>"
        + "<button onclick=\"jsb('getYSDKVersion')\">version</button>"
        + "<button onclick=\"jsb('toast','text=hello')\">toast</button>"
        + "<button onclick=\"jsb('closeWebView')\">close</button>"
        + "<pre id=\"r\"></pre></body></html>";
  }
}
