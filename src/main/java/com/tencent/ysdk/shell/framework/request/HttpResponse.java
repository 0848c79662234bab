package com.tencent.ysdk.shell.framework.request;

import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

/**
 * Base of the parsed replies. ret 0 is success; flag carries the error code of a failure (the
 * reply's "flag", or the transport code of HttpRequest such as 100102); msg the text.
 */
public abstract class HttpResponse {

    public int ret = -1;
    public int flag = -1;
    public String msg = "";

    public abstract void parseJson(SafeJSONObject json);

    public void parseSuccessResponse(int retCode, SafeJSONObject json) {
        ret = retCode;
        parseJson(json);
    }

    public void parseFailureResponse(int errCode, String errMsg) {
        ret = 1;
        flag = errCode;
        msg = errMsg;
    }

    /**
     * Reads ret, flag and msg of the reply; a missing flag takes ret's value.
     */
    public void parseBaseJson(SafeJSONObject json) {
        ret = json.optInt("ret", -1);
        flag = json.optInt("flag", ret);
        msg = json.optString("msg", "");
    }

    @Override
    public String toString() {
        return "ret=" + ret + "&flag=" + flag + "&msg=" + msg;
    }
}
