/*
 * Stand-in for the SDK backend's floating-icon paths (not the real service): the icon menu
 * (GetMenuRequest, path /icon/get_menu) and the simple pages its tabs open in the menu's browser.
 */
package standin.backend;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class IconPaths {
  /** The stand-in server, as assets/ysdkconf.ini names it (YSDK_URL). */
  private static final String BASE = "http://127.0.0.1:17780";
  /** The menu's tabs: id, title. Each tab page is served at /icon/tab/<id>. */
  private static final String[][] TABS = {{"gift", "礼包"}, {"news", "资讯"}, {"service", "客服"}};
  /** Menu requests per open id, and page visits per tab id. */
  private static final Map<String, Integer> MENU_REQUESTS = new ConcurrentHashMap<>();
  private static final Map<String, Integer> PAGE_VISITS = new ConcurrentHashMap<>();
  /** Time the news tab got its content: its red point's last_ts, the same until a reset. */
  private static volatile long newsTs = System.currentTimeMillis() / 1000;

  private IconPaths() {
  }

  static void register() {
    Backend.register("/icon/get_menu", IconPaths::menu);
    for (String[] tab : TABS) {
      final String id = tab[0];
      final String title = tab[1];
      Backend.register("/icon/tab/" + id, request -> page(request, id, title));
    }
    Backend.onReset(() -> {
      MENU_REQUESTS.clear();
      PAGE_VISITS.clear();
      newsTs = System.currentTimeMillis() / 1000;
    });
  }

  /**
   * Answers a signed-in player (openid and access_token sent) with the icon settings and the tab
   * list; anyone else gets ret 1 and no menu. The icon counts as new on a player's first request.
   */
  private static String menu(Backend.Request request) {
    String openId = request.param("openid");
    if (openId.isEmpty() || request.param("access_token").isEmpty()) {
      return "{\"ret\":1,\"msg\":\"openid and access_token are required\"}";
    }
    int count = MENU_REQUESTS.merge(openId, 1, Integer::sum);
    StringBuilder items = new StringBuilder();
    for (String[] tab : TABS) {
      if (items.length() > 0) {
        items.append(',');
      }
      boolean red = "news".equals(tab[0]);
      items.append("{\"uniq_id\":\"").append(tab[0]).append("\",\"title\":\"").append(tab[1])
          .append("\",\"jmp_url\":\"").append(BASE).append("/icon/tab/").append(tab[0])
          .append("\",\"pic_url\":\"\",\"pic_url_source\":0,\"red_point\":{\"show_me\":")
          .append(red ? 1 : 0).append(",\"has_red\":").append(red ? 1 : 0)
          .append(",\"id\":\"").append(tab[0]).append("\",\"last_ts\":\"").append(newsTs).append("\"}}");
    }
    return "{\"ret\":0,\"msg\":\"\",\"data\":{\"icon_url\":\"\",\"icon_is_new\":" + (count == 1 ? 1 : 0)
        + ",\"icon_can_be_showed\":1,\"msg_num\":0,\"menu_msg_url\":\"\",\"dark_mode\":1,\"is_preload\":1"
        + ",\"bufu_pic_url\":\"\",\"background_color\":\"\",\"background_pic_url\":\"\",\"icon_size_height\":0"
        + ",\"icon_size_width\":0,\"icon_pic_source\":0,\"menu_list\":[" + items + "]}}";
  }

  /** A tab page: its title and how often it was opened (preloads, isPreloadUrl=1, not counted). */
  private static String page(Backend.Request request, String id, String title) {
    int visits = "1".equals(request.param("isPreloadUrl")) ? PAGE_VISITS.getOrDefault(id, 0)
        : PAGE_VISITS.merge(id, 1, Integer::sum);
    return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>tab " + id
        + ", opened " + visits + " time(s), icon version " + request.param("version") + "</p></body></html>";
  }
}
