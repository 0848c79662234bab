/*
 * Parses the reply to the cloud-game login check. The top-level code and errmsg go into ret and
 * msg, and the data object's ret, errmsg, pf and pfKey go into the public fields.
 */
package app.login.request;

import app.sdk.plugin.core.common.log.Logger;
import app.util.SafeJSONObject;

import com.tencent.ysdk.shell.framework.request.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cloud game login response
 */
public class CloudFreeLoginResponse extends HttpResponse {
    public JSONObject dataJson;
    public int dataRet;
    public String dataErrMsg;
    public String pf;
    public String pfKey;

    @Override
    public void parseJson(SafeJSONObject json) {
        Logger.info("YSDK_FREE_LOGIN", "parseJson:" + (json != null ? json.toString() : ""));
        if (null != json) {
            // Fields are read in order, and the first JSONException stops the rest: earlier fields
            // keep their values and later ones keep their defaults. For example, a reply without
            // data leaves dataJson null and dataRet 0. The exception is only printed.
            try {
                ret = json.getInt("code");
                msg = json.optString("errmsg");
                dataJson = json.getJSONObject("data");

                dataRet = dataJson.getInt("ret");
                dataErrMsg = dataJson.getString("errmsg");
                pf = dataJson.getString("pf");
                pfKey = dataJson.getString("pfKey");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public String toString() {
        return "CloudGameFreeloginResponse{"
                + "dataRet=" + dataRet
                + ", dataErrMsg='" + dataErrMsg + '\''
                + ", mDataJson=" + dataJson
                + ", ret=" + ret
                + ", flag=" + flag
                + ", msg='" + msg + '\''
                + '}';
    }
}
