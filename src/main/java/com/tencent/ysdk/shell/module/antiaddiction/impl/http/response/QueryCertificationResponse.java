package com.tencent.ysdk.shell.module.antiaddiction.impl.http.response;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

/**
 * queryCertification reply: {"ret":0,"certification":n}. n: 0 no real name, 1 adult, 2 minor;
 * -1 when the query failed.
 */
public class QueryCertificationResponse extends HttpResponse {
    private int mCertificationRet = -1;

    @Override
    public void parseJson(SafeJSONObject json) {
        super.parseBaseJson(json);
        if (ret == 0) {
            mCertificationRet = json.optInt("certification", -1);
        }
    }

    public int getCertificationRect() {
        return mCertificationRet;
    }
}
