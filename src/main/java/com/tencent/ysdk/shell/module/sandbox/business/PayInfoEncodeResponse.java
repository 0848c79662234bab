package com.tencent.ysdk.shell.module.sandbox.business;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

/**
 * Reply of PayInfoEncode: the pay info encoded by the server for YYB, read only when ret is 0.
 */
public class PayInfoEncodeResponse extends HttpResponse {
    private static final String PARAM_PAY_INFO = "payInfo";

    public String mPayInfo = "";

    @Override
    public void parseJson(SafeJSONObject json) {
        super.parseBaseJson(json);
        if (ret != 0) {
            return;
        }
        mPayInfo = json.optString(PARAM_PAY_INFO, "");
    }
}
