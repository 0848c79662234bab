package com.tencent.ysdk.shell.module.sandbox.business;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

/**
 * Reply of GetMidasOfferid: the sandbox Midas offer id and key, read only when ret is 0.
 */
public class GetMidasOfferIdResponse extends HttpResponse {
    private static final String PARAM_OFFER_ID = "offerid";
    private static final String PARAM_MIDAS_KEY = "midaskey";

    public String mOfferId = "";
    public String mMidasKey = "";

    @Override
    public void parseJson(SafeJSONObject json) {
        super.parseBaseJson(json);
        if (ret != 0) {
            return;
        }
        mOfferId = json.optString(PARAM_OFFER_ID, "");
        mMidasKey = json.optString(PARAM_MIDAS_KEY, "");
    }
}
