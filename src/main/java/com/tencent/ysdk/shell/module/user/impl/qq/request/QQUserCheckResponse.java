/*
 * Parses a QQ login-verification reply into public fields. The fields are read when ret is 0, and
 * also when flag is 1200, which is logged as a user without real-name registration but parsed the
 * same way. Any other result only logs the raw JSON. Catching Throwable means a failed read stops
 * parsing at that field, so later fields keep their defaults ("" for strings, 0 for first, null
 * for the two nested objects). judgeLoginData and visitorLoginData are each parsed from text into
 * their own JSONObject only when that text is non-empty and not the literal "null".
 */
package com.tencent.ysdk.shell.module.user.impl.qq.request;

import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import org.json.JSONObject;

public class QQUserCheckResponse extends HttpResponse {
    private static final String PARAM_FIRST ="first";
    private static final String PARAM_REG_CHANNEL = "regChannel";
    private static final String PARAM_PF = "pf";
    private static final String PARAM_PFKEY = "pfKey";
    private static final String PARAM_NICK_NAME = "nick_name";
    private static final String PARAM_JUDGE_LOGIN_DATA = "judgeLoginData";
    private static final String PARAM_VISITOR_LOGIN_DATA = "visitorLoginData";

    /**
     * Stays 0 when the reply is not parsed or fails before this key is read.
     */
    public int first;
    public String regChannel = "";
    public String pf = "";
    public String pfKey = "";
    public String nick_name = "";
    /**
     * Stays null unless the reply carries a usable judgeLoginData value; the same rule applies to
     * visitorLoginData.
     */
    public JSONObject judgeLoginData;
    public JSONObject visitorLoginData;

    @Override
    public void parseJson(SafeJSONObject obj) {
        super.parseBaseJson(obj);
        if (ret == 0) {
            parseQQUserCheckSuccRespones(obj);
        } else if (1200 == flag) {
            parseQQUserCheckSuccRespones(obj);
            Logger.w("YSDK_USER_QQ", "User_NotRegisterRealName");
        } else {
            Logger.w("YSDK_USER_QQ", obj.toString());
        }
    }

    private void parseQQUserCheckSuccRespones(SafeJSONObject obj) {
        try {
            // Read order matters: if "first" throws, regChannel, pf, pfKey and nick_name all stay
            // "".
            first = obj.getInt(PARAM_FIRST);
            regChannel = obj.getString(PARAM_REG_CHANNEL);
            pfKey = obj.getString(PARAM_PFKEY);
            pf = obj.getString(PARAM_PF);
            nick_name = obj.getString(PARAM_NICK_NAME);
            // 防沉迷judgeLoginData取值
            if (obj.has(PARAM_JUDGE_LOGIN_DATA)) {
                String _judgeLoginData = obj.getString(PARAM_JUDGE_LOGIN_DATA);
                // Example: a value of "" or "NULL" leaves judgeLoginData null; "{}" gives an empty
                // JSONObject.
                if (!TextUtils.isEmpty(_judgeLoginData) && !"null".equalsIgnoreCase(_judgeLoginData)) {
                    judgeLoginData = new JSONObject(_judgeLoginData);
                }
            }
            // 防沉迷visitorLoginData取值
            if (obj.has(PARAM_VISITOR_LOGIN_DATA)) {
                // optString is used here, unlike getString above; after the has check it is the
                // empty-string and "null" test below that decides whether parsing happens.
                String _visitorLoginData = obj.optString(PARAM_VISITOR_LOGIN_DATA);
                if (!TextUtils.isEmpty(_visitorLoginData) && !"null".equalsIgnoreCase(_visitorLoginData)) {
                    visitorLoginData = new JSONObject(_visitorLoginData);
                }
            }
            // The full reply is dumped only in debug mode.
            if (YSDKSystem.getInstance().isDebug()) {
                Logger.d("YSDK_RSP", "parseQQUserCheckSuccRespones: " + obj.toString());
            }
        } catch (Throwable e) {
            Logger.e("QQUserCheckResponse parse json error");
        }
    }

    @Override
    public String toString() {
        // Only the scalar fields are appended, so the nested login-data objects never appear in
        // this text.
        String strFirst = "&first=" + first;
        String strRegChannel = "&regChannel=" + regChannel;
        String strPf = "&pf=" + pf;
        String strPfKey = "&pfKey=" + pfKey;
        String strNickName = "&nick_name=" + nick_name;
        return super.toString() + strFirst + strRegChannel + strPf + strPfKey + strNickName;
    }
}
