/*
 * Reads the free-login check reply. The outer "code" and "errmsg" go into ret and msg. The nested
 * "data" object fills dataRet, dataErrMsg, pf and pfKey.
 */
package com.tencent.ysdk.shell.module.user.impl.freelogin.request;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudGameFreeloginResponse extends HttpResponse {

    public static final String HTTP_RESP_PARAM_BODY_CODE = "ret";
    public static final String HTTP_RESP_PARAM_BODY_ERR_MSG = "errmsg";
    /**
     * The outer status is read from "code", while the status inside "data" is read from "ret".
     */
    public static final String HTTP_RESP_PARAM_RET = "code";
    public static final String HTTP_RESP_PARAM_ERR_MSG = "errmsg";
    public static final String HTTP_RESP_PARAM_SUBCODE = "subcode";
    public static final String HTTP_RESP_PARAM_DATA = "data";

    public int dataRet;
    public String dataErrMsg;

    public static final String HTTP_RESP_PARAM_PF = "pf";
    public static final String HTTP_RESP_PARAM_PF_KEY = "pfKey";
    public String pf;
    public String pfKey;

    /**
     * Kept whole so the caller can read fields beyond the four copied out here.
     */
    public JSONObject mDataJson;

    @Override
    public void parseJson(SafeJSONObject body) {
        Logger.d("YSDK_FREE_LOGIN", "parseJson:" + (body != null ? body.toString() : ""));
        if (body != null) {
            try {
                // A JSONException stops the parse at that key, so the fields after it keep their
                // earlier values.
                ret = body.getInt(HTTP_RESP_PARAM_RET);
                msg = body.optString(HTTP_RESP_PARAM_ERR_MSG);

                mDataJson = body.getJSONObject(HTTP_RESP_PARAM_DATA);
                dataRet = mDataJson.getInt(HTTP_RESP_PARAM_BODY_CODE);
                dataErrMsg = mDataJson.getString(HTTP_RESP_PARAM_BODY_ERR_MSG);
                pf = mDataJson.getString(HTTP_RESP_PARAM_PF);
                pfKey = mDataJson.getString(HTTP_RESP_PARAM_PF_KEY);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String toString() {
        // pf and pfKey are left out of this text.
        return "CloudGameFreeloginResponse{" +
                "dataRet=" + dataRet +
                ", dataErrMsg='" + dataErrMsg + '\'' +
                ", mDataJson=" + mDataJson +
                ", ret=" + ret +
                ", flag=" + flag +
                ", msg='" + msg + '\'' +
                '}';
    }
}
