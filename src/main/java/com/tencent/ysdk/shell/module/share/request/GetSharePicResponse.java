package com.tencent.ysdk.shell.module.share.request;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

/**
 * The upload's answer: ret, flag and msg, and on ret 0 the URL of the server's copy of the picture.
 */
public class GetSharePicResponse extends HttpResponse {
    private static final String PARAM_IMG_URL = "img_url";

    public String imgUrl = "";

    @Override
    public void parseJson(SafeJSONObject json) {
        super.parseBaseJson(json);
        if (ret == 0) {
            imgUrl = json.optString(PARAM_IMG_URL, "");
        }
    }

    @Override
    public String toString() {
        return "ret:" + ret + ",flag:" + flag + ",msg:" + msg + ",imgUrl:" + imgUrl;
    }
}
