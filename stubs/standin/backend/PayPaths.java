/*
 * Stand-in backend, pay area: the cloud-game pay commands of the sandbox pay (CloudGameRequestHelper
 * URLs, JSON bodies). GetMidasOfferid issues one sandbox offer id and Midas key per app id and
 * keeps them; PayInfoEncode checks the body's md5 and answers the pay info encoded (Base64 of the
 * pay info with its SHA-1 sig under that app's key).
 */
package standin.backend;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class PayPaths {
  private static final Map<String, String[]> OFFERS = new ConcurrentHashMap<>();

  private PayPaths() {
  }

  static void register() {
    Backend.register("/cmd/GetMidasOfferid", PayPaths::offerId);
    Backend.register("/cmd/PayInfoEncode", PayPaths::encode);
    Backend.onReset(OFFERS::clear);
  }

  private static String[] offerOf(String appId) {
    return OFFERS.computeIfAbsent(appId, id -> new String[] {
        String.valueOf(1450000001L + OFFERS.size()),
        UUID.randomUUID().toString().replace("-", "")});
  }

  private static String offerId(Backend.Request request) throws Exception {
    JSONObject body = new JSONObject(request.bodyText());
    if (body.optString("openid").isEmpty() || body.optString("appid").isEmpty()) {
      return reply(1, "openid or appid missing").toString();
    }
    String[] offer = offerOf(body.optString("appid"));
    return reply(0, "ok").put("offerid", offer[0]).put("midaskey", offer[1]).toString();
  }

  private static String encode(Backend.Request request) throws Exception {
    JSONObject body = new JSONObject(request.bodyText());
    String payInfo = body.optString("payInfo");
    String md5 = hex("MD5", body.optString("imei") + body.optString("openid") + body.optString("appid")
        + payInfo + body.optString("timestamp"));
    if (!md5.equalsIgnoreCase(body.optString("md5"))) {
      return reply(2, "md5 mismatch").toString();
    }
    String plain = new String(Base64.getMimeDecoder().decode(payInfo), StandardCharsets.UTF_8);
    String signed = plain + "&sig=" + hex("SHA-1", plain + offerOf(body.optString("appid"))[1]);
    return reply(0, "ok").put("payInfo",
        Base64.getEncoder().encodeToString(signed.getBytes(StandardCharsets.UTF_8))).toString();
  }

  private static JSONObject reply(int ret, String msg) throws Exception {
    return new JSONObject().put("ret", ret).put("code", ret).put("msg", msg).put("errmsg", msg);
  }

  private static String hex(String algorithm, String text) throws Exception {
    StringBuilder sb = new StringBuilder();
    for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
      sb.append(String.format("%02x", b & 0xff));
    }
    return sb.toString();
  }
}
