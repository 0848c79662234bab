/*
 * Holds the fields of a WX login reply, used by both the first-login and the auto-login requests.
 * parseJson lets the base class read ret and flag, fills the public fields when ret is 0 or flag
 * is 1200, and only logs in every other case. Any field not reached by parsing keeps its initial
 * value: an empty string, 0, -1 or null.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.request;

import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import org.json.JSONObject;

public class WXUserLoginResponse extends HttpResponse {

    // param key
    public static final String PARAM_ACCESS_TOKEN = "atk";
    public static final String PARAM_EXPIRED = "atk_expire";
    public static final String PARAM_FIRST = "first";
    public static final String PARAM_OPEN_ID = "openid";
    public static final String PARAM_REFRESH_TOKEN = "rtk";
    public static final String PARAM_REG_CHANNEL = "regChannel";
    public static final String PARAM_PK_KEY = "pfKey";
    public static final String PARAM_PF = "pf";
    private static final String PARAM_JUDGE_LOGIN_DATA = "judgeLoginData";
    public static final String PARAM_CHECK_TOKEN_FLAG = "checkTokenFlag";
    private static final String PARAM_NICK_NAME = "nick_name";

    private static final String PARAM_VISITOR_LOGIN_DATA = "visitorLoginData";

    public String accessToken = "";
    public String refreshToken = "";
    public String openid = "";
    public String regChannel = "";
    public int expired;
    public int first;
    public String pfKey = "";
    public String pf = "";
    /**
     * Null unless the reply holds a non-empty judgeLoginData string that is not the word null.
     */
    public JSONObject judgeLoginData;
    public JSONObject visitorLoginData;
    /**
     * -1 whenever the reply has no checkTokenFlag key.
     */
    public int checkTokenFlag = -1;
    public String nick_name = "";


    /**
     * All reads share one try, so the first key that throws ends parsing, and fields read earlier
     * keep their new values. Example: if reading rtk throws, accessToken, expired, first and
     * openid are set, but refreshToken, regChannel, pfKey, pf and nick_name stay empty,
     * checkTokenFlag stays -1, and both nested objects stay null.
     */
    private void parseWXFirstLoginResponse(JSONObject json) {
        Logger.d("YSDK_USER_WX", "parseWXFirstLoginResponse");
        try {
            accessToken = json.getString(PARAM_ACCESS_TOKEN);
            expired = json.getInt(PARAM_EXPIRED);
            first = json.getInt(PARAM_FIRST);
            openid = json.getString(PARAM_OPEN_ID);
            refreshToken = json.getString(PARAM_REFRESH_TOKEN);
            regChannel = json.getString(PARAM_REG_CHANNEL);
            pfKey = json.getString(PARAM_PK_KEY);
            pf = json.getString(PARAM_PF);
            nick_name = json.getString(PARAM_NICK_NAME);
            // The flag is reset to -1 when the key is absent, so a reused object cannot keep an
            // earlier value.
            if (json.has(PARAM_CHECK_TOKEN_FLAG)) {
                checkTokenFlag = json.getInt(PARAM_CHECK_TOKEN_FLAG);
            } else {
                checkTokenFlag = -1;
            }

            // The nested data arrives as a string containing JSON. An empty string, or the text
            // null in any letter case, leaves the field null instead of attempting to parse it.
            if (json.has(PARAM_JUDGE_LOGIN_DATA)) {
                String judgeLoginDataString = json.getString(PARAM_JUDGE_LOGIN_DATA);
                if (!TextUtils.isEmpty(judgeLoginDataString) && !"null" .equalsIgnoreCase(judgeLoginDataString)) {
                    judgeLoginData = new JSONObject(judgeLoginDataString);
                }
            }

            // The same guard applies as for judgeLoginData, and a nested string that is not valid
            // JSON throws, which ends parsing here.
            if (json.has(PARAM_VISITOR_LOGIN_DATA)) {
                String visitorStr = json.optString(PARAM_VISITOR_LOGIN_DATA);
                if (!TextUtils.isEmpty(visitorStr) && !"null" .equalsIgnoreCase(visitorStr)) {
                    visitorLoginData = new JSONObject(visitorStr);
                }
            }

            // The whole reply, tokens included, is logged only when YSDKSystem reports debug mode.
            if (YSDKSystem.getInstance().isDebug()) {
                Logger.d("YSDK_RSP", "parseQQUserCheckSuccRespones: " + json.toString());
            }

            Logger.d("YSDK_USER_WX", "checkTokenFlag : " + checkTokenFlag);

        } catch (Throwable e) {
            Logger.e("YSDK_USER_WX", "JSONException : " + json.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void parseJson(SafeJSONObject json) {
        super.parseBaseJson(json);

        // ret and flag are filled by parseBaseJson above, so that call has to come first.
        if (0 == ret) {
            parseWXFirstLoginResponse(json);
        } else if (1200 == flag) {
            // user has not registered a real name; the login data is still parsed
            parseWXFirstLoginResponse(json);
            Logger.w("YSDK_USER_WX", "User_NotRegisterRealName");
        } else {
            // Every field keeps its initial value on this path.
            Logger.w("YSDK_USER_WX", json.toString());
        }
    }

    @Override
    public String toString() {
        // Each value is written as "&name=value", e.g. an expired of 7200 gives "&expired=7200",
        // and the pieces follow the base class's own text.
        String atk = "&accessToken=" + accessToken;
        String atkExpire = "&expired=" + expired;
        String rtk = "&refreshToken=" + refreshToken;
        String openid2 = "&openid=" + openid;
        String first2 = "&first=" + first;
        String regChannel2 = "&regChannel=" + regChannel;
        String pfKey2 = "&pfKey=" + pfKey;
        String pf2 = "&pf=" + pf;
        String nickname = "&nickname=" + nick_name;
        String checkTokenFlag2 = "&checkTokenFlag=" + checkTokenFlag;

        return super.toString() + "WXFirstLoginResponse json: " +
                atk + atkExpire + rtk + openid2 +
                first2 + regChannel2 + pfKey2 +
                pf2 + nickname + checkTokenFlag2;

    }

}
