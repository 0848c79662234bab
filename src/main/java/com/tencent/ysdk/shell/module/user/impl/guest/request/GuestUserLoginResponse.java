/*
 * Parses the guest-login answer into public account fields and two optional JSON blocks that are
 * read through getters. When ret is non-zero, or parsing stops early, the fields keep their
 * defaults: "" for strings, 0 for userType and null for the blocks.
 */
package com.tencent.ysdk.shell.module.user.impl.guest.request;

import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import org.json.JSONObject;

/**
 * Answer of the guest login: the guest account, its pay token and the anti-addiction data.
 */
public class GuestUserLoginResponse extends HttpResponse {
    public String openId = "";
    public String token = "";
    public String pf = "";
    public String pfKey = "";
    public String regChannel = "";
    public int userType;
    private JSONObject mJudgeLoginData;
    private JSONObject mVisitorLoginData;

    @Override
    public void parseJson(SafeJSONObject obj) {
        super.parseBaseJson(obj);
        // A non-zero ret leaves every account field at its default, so callers must check ret
        // before using them.
        if (ret != 0) {
            Logger.w("YSDK_USER_GUEST", obj.toString());
            return;
        }
        // One try covers every field, so any exception ends parsing at that field. Fields set
        // before it keep their values and later ones stay at defaults: bad judgeLoginData text,
        // for example, leaves both blocks null.
        try {
            openId = obj.getString("openid");
            token = obj.getString("token");
            pf = obj.getString("pf");
            pfKey = obj.getString("pfKey");
            regChannel = obj.getString("regChannel");
            userType = obj.getInt("first");
            mJudgeLoginData = jsonOrNull(obj.optString("judgeLoginData"));
            mVisitorLoginData = jsonOrNull(obj.optString("visitorLoginData"));
        } catch (Exception e) {
            Logger.e("YSDK_USER_GUEST", "GuestUserLoginResponse parse json error");
        }
    }

    /** JSON text; "" or "null" mean absent. */
    private static JSONObject jsonOrNull(String text) throws Exception {
        // "null" and "NULL" both give null and "{}" gives an empty object. Text that is not a JSON
        // object throws to the catch in parseJson.
        return TextUtils.isEmpty(text) || "null".equalsIgnoreCase(text) ? null : new JSONObject(text);
    }

    public JSONObject getJudgeLoginData() {
        return mJudgeLoginData;
    }

    public JSONObject getVisitorLoginData() {
        return mVisitorLoginData;
    }

    @Override
    public String toString() {
        // Leaves token, pf and pfKey out of the logged form.
        return super.toString() + "&openid=" + openId + "&regChannel=" + regChannel + "&first=" + userType;
    }
}
