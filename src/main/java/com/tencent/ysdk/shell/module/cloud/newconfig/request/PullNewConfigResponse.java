package com.tencent.ysdk.shell.module.cloud.newconfig.request;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import org.json.JSONObject;

/**
 * The new config reply: the whole JSON (reported as is) and its "sdk_conf" object, whose keys
 * each hold a JSONArray of settings.
 */
public class PullNewConfigResponse extends HttpResponse {
    private static final String PARAM_SDK_CONF = "sdk_conf";
    private JSONObject mResponseJson;
    private JSONObject mSdkConfJson;

    @Override
    public void parseJson(SafeJSONObject json) {
        super.parseBaseJson(json);
        mResponseJson = json;
        if (ret == 0) {
            mSdkConfJson = json.optJSONObject(PARAM_SDK_CONF);
        }
    }

    /**
     * The reply JSON, null after a failed request.
     */
    public JSONObject getResponseJson() {
        return mResponseJson;
    }

    /**
     * sdk_conf of a successful reply, or null.
     */
    public JSONObject getSdkConfJson() {
        return mSdkConfJson;
    }
}
