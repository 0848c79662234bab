/*
 * Holds the scan-code login parameters the server returns: app ids, scope, nonce, timestamp and
 * signature. parseJson lets the base class set ret and flag, reads the six strings when ret is 0
 * or flag is 1200, and otherwise only logs. Fields have no initial values, so each one stays null
 * until it is read.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.request;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import org.json.JSONException;
import org.json.JSONObject;

public class WXUserScanForloginResponse extends HttpResponse {

    // Request path
    private static final String PATH = "/auth/wx_scan_code_login";

    // param key
    private static final String PARAM_WX_APPID = "appid";
    private static final String PARAM_OPEN_APPID = "openappid";
    private static final String PARAM_SCOPE = "scope";
    private static final String PARAM_NONCESTR = "noncestr";
    private static final String PARAM_TIME_STAMP = "timestamp";
    private static final String PARAM_SIGNATURE = "signature";

    /**
     * Null until parseWXScanLoginResponse reads it.
     */
    public String appid;
    public String openappid;
    public String scope;
    public String noncestr;
    public String timestamp;
    public String signature;


    /**
     * Keys are read in order, and a JSONException leaves the failing field and every field after
     * it null. Exceptions of any other type are not caught here and leave parseJson.
     */
    private void parseWXScanLoginResponse(JSONObject json) {
        Logger.d("YSDK_USER_WX", "parseWXScanLoginResponse");
        try {
            appid = json.getString(PARAM_WX_APPID);
            openappid = json.getString(PARAM_OPEN_APPID);
            scope = json.getString(PARAM_SCOPE);
            noncestr = json.getString(PARAM_NONCESTR);
            timestamp = json.getString(PARAM_TIME_STAMP);
            signature = json.getString(PARAM_SIGNATURE);

        } catch (JSONException e) {
            Logger.e("YSDK_USER_WX", "JSONException : " + json.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void parseJson(SafeJSONObject json) {
        // ret and flag come from parseBaseJson, so it has to run before the checks below.
        super.parseBaseJson(json);

        if (0 == ret) {
            parseWXScanLoginResponse(json);

        } else if (1200 == flag) {
            // user has not registered a real name; the login data is still parsed
            parseWXScanLoginResponse(json);
            Logger.w("YSDK_USER_WX", "User_NotRegisterRealName");
        } else {
            // On this path all six fields stay null.
            Logger.w("YSDK_USER_WX", json.toString());
        }
    }

    @Override
    public String toString() {
        // Fields that were never parsed show as the text null, e.g. "appid='null'".
        return "WXUserScanForloginResponse{" +
                "appid='" + appid + '\'' +
                ", openappid='" + openappid + '\'' +
                ", scope='" + scope + '\'' +
                ", noncestr='" + noncestr + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", signature='" + signature + '\'' +
                '}';
    }
}
