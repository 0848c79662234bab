/*
 * Stand-in for the SDK backend's message push: /msg/msg_push (scenes login, afterpay,
 * afterpayFailed) and the pages its messages link to (/msg/page). Not the real service: it holds
 * for each player (open id) the messages it issued, one of each form (toast, tip, pop window, page)
 * for the login and one for each pay scene, and leaves out those the client lists in msg_list as
 * shown up; a test may switch the player's pay off, which the login answer's pay_data carries.
 */
package standin.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MsgPaths {
  /** Message forms (message_type). */
  static final int POP = 1;
  static final int TIP = 2;
  static final int TOAST = 3;
  static final int PAGE = 4;
  /** Messages stay valid this long after they are issued. */
  static final long VALID_SECONDS = 7 * 24 * 3600;

  private static final Map<String, Map<String, Map<String, JSONObject>>> MESSAGES = new ConcurrentHashMap<>();
  private static final Map<String, String> PAY_OFF = new ConcurrentHashMap<>();

  private MsgPaths() {
  }

  static void register() {
    Backend.register("/msg/msg_push", MsgPaths::push);
    Backend.register("/msg/page", MsgPaths::page);
    Backend.onReset(() -> {
      MESSAGES.clear();
      PAY_OFF.clear();
    });
  }

  /** Switches the player's pay off: the next login answer says so, with this text to show. */
  public static void switchPayOff(String openId, String text) {
    PAY_OFF.put(openId, text);
  }

  private static String push(Backend.Request request) throws Exception {
    String openId = request.param("openid");
    String scene = request.param("scene");
    if (openId.isEmpty()) {
      return new JSONObject().put("ret", 1001).put("msg", "openid missing").toString();
    }
    Map<String, JSONObject> held = messagesOf(openId, scene);
    if (held == null) {
      return new JSONObject().put("ret", 1002).put("msg", "unknown scene " + scene).toString();
    }
    JSONArray data = new JSONArray();
    for (JSONObject message : held.values()) {
      if (!("_" + request.param("msg_list") + "_").contains("_" + message.getString("message_id") + "_")) {
        JSONObject copy = new JSONObject(message.toString());
        if (scene.equals("afterpayFailed")) {
          copy.put("text", message.getString("text") + "（错误码 " + request.param("pay_errcode") + "）");
        }
        data.put(copy);
      }
    }
    JSONObject reply = new JSONObject().put("ret", 0).put("msg", "ok").put("data", data);
    if (scene.equals("login")) {
      String payOff = PAY_OFF.get(openId);
      reply.put("pay_data", payOff == null ? new JSONObject().put("pay_enable", "1")
          : message("payoff", POP, "充值暂停", payOff, "知道了", 0, 1).put("pay_enable", "0"));
    }
    return reply.toString();
  }

  /** The messages held for the player in the scene, issued at the player's first request. */
  private static synchronized Map<String, JSONObject> messagesOf(String openId, String scene) throws Exception {
    Map<String, Map<String, JSONObject>> scenes = MESSAGES.get(openId);
    if (scenes == null) {
      scenes = new ConcurrentHashMap<>();
      scenes.put("login", hold(message("login1", TOAST, "欢迎回来", "今日登录奖励已发到邮箱", "", 0, 1),
          message("login2", TIP, "新活动", "限时活动开启，点击查看详情", "查看", 2, 2).put("show_delay_sec", 10),
          message("login3", POP, "公告", "新版本内容已更新", "去看看", 4, 1).put("action_after_close",
              new JSONObject().put("type", 1).put("text", "公告可在悬浮窗里再看")),
          message("login4", PAGE, "活动页", "", "", 6, 1)));
      scenes.put("afterpay", hold(message("afterpay1", TOAST, "充值成功", "充值已到账，感谢支持", "", 0, 1)));
      scenes.put("afterpayFailed", hold(message("afterpayFailed1", POP, "充值未完成", "本次充值没有完成", "知道了", 0, 1)));
      MESSAGES.put(openId, scenes);
    }
    return scenes.get(scene);
  }

  private static Map<String, JSONObject> hold(JSONObject... messages) throws Exception {
    Map<String, JSONObject> held = new LinkedHashMap<>();
    for (JSONObject message : messages) {
      held.put(message.getString("message_id"), message);
    }
    return held;
  }

  /**
   * A message; its id is the same for every player, as the client keeps the show counts per player.
   * Pop windows and tips with a button, and pages, link to its page.
   */
  private static JSONObject message(String id, int type, String title, String text, String button, int afterSec,
      int times) throws Exception {
    String page = AntiPaths.BASE + "/msg/page?message_id=" + id;
    return new JSONObject().put("message_id", id).put("message_type", type).put("title", title).put("text", text)
        .put("push_button_text", button).put("push_button_url", button.isEmpty() ? "" : page)
        .put("h5_url", type == PAGE ? page : "").put("bg_pic_url", "").put("show_after_sec", afterSec)
        .put("show_frequency", times).put("show_delay_sec", 0).put("show_type", 0)
        .put("end_time", System.currentTimeMillis() / 1000 + VALID_SECONDS).put("bussiness_id", "msgbox");
  }

  private static String page(Backend.Request request) throws Exception {
    String id = request.param("message_id");
    for (Map<String, Map<String, JSONObject>> scenes : MESSAGES.values()) {
      for (Map<String, JSONObject> held : scenes.values()) {
        JSONObject message = held.get(id);
        if (message != null) {
          return "<html><body><h1>" + message.getString("title") + "</h1><p>" + message.getString("text")
              + "</p></body></html>";
        }
      }
    }
    return null;
  }
}
