/*
 * Asks the server for WX user information with an access token and open id, and hands the reply to
 * the handler as a WXUserInfoResponse. getUrl puts the encoded token first, then appends the
 * shared parameters built for that open id.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;

public class WXUserInfoRequest extends HttpRequest {

    // Request path
    private static final String PATH = "/relation/wx_userinfo";

    // param key
    private static final String PARAM_ACCESS_TOKEN = "atk";

    private String mAccessToken = "";
    private String mOpenId = "";

    private HttpResponseHandler mResponseHandler;

    public WXUserInfoRequest(String openID, String accessToken, HttpResponseHandler handler) {
        super(PATH);
        this.mOpenId = openID;
        this.mAccessToken = accessToken;
        this.mResponseHandler = handler;
    }

    @Override
    protected String getUrl() {
        StringBuilder params = new StringBuilder();
        params.append("?");
        // The token is URL-encoded because it goes directly into the query string.
        params.append(PARAM_ACCESS_TOKEN).append("=").append(YSDKURLUtils.getUrlEncodeValue(mAccessToken));

        String base = "";
        try {
            // The open id reaches the server only through the shared parameters.
            base = getBaseParams(ePlatform.WX, mOpenId);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            // If the shared parameters throw, the request gets an empty URL.
            return "";
        }

        return getBaseUrl() + params.append(
                base
        ).toString();
    }

    @Override
    protected void onRequestFailure(int code, String errorDesc) {
        // Failures are wrapped in the same response type as successes, and they are dropped when
        // no handler was supplied.
        WXUserInfoResponse rsp = new WXUserInfoResponse();
        rsp.parseFailureResponse(code, errorDesc);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(rsp);
        }
    }

    @Override
    protected void onRequestSuccess(int code, SafeJSONObject json) {
        WXUserInfoResponse rsp = new WXUserInfoResponse();
        rsp.parseSuccessResponse(code, json);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(rsp);
        }
    }
}
