/*
 * Builds and answers the ad-info request at /ad/getadinfo. getUrl puts the QQ app id as openappid
 * ahead of the shared base parameters, and both success and failure are parsed into a
 * GetADinfoResponse that goes to the handler passed in.
 */
package com.tencent.ysdk.shell.module.ad.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

public class GetADInfoRequest extends HttpRequest {
    private static final String PARAM_OPEN_APPID = "openappid";
    private static final String PATH = "/ad/getadinfo";
    private HttpResponseHandler mResponseHandler;

    public GetADInfoRequest(HttpResponseHandler handler) {
        super("/ad/getadinfo");
        this.mResponseHandler = handler;
        // Sets the base-class flag reportIMEI for this request.
        this.reportIMEI = true;
    }

    protected void onRequestSuccess(int i, SafeJSONObject jo) {
        GetADinfoResponse response = new GetADinfoResponse();
        response.parseSuccessResponse(i, jo);
        // The response is parsed even when no handler was given; it is then dropped.
        if (this.mResponseHandler != null) {
            this.mResponseHandler.onResponse(response);
        }
    }

    protected void onRequestFailure(int i, String msg) {
        GetADinfoResponse response = new GetADinfoResponse();
        response.parseFailureResponse(i, msg);
        if (this.mResponseHandler != null) {
            this.mResponseHandler.onResponse(response);
        }
    }

    protected String getUrl() {
        StringBuilder urlParam = new StringBuilder();
        String appid = YSDKSystem.getInstance().getQQAppId();
        urlParam.append("openappid").append("=").append(appid);
        try {
            // Base parameters use ePlatform.None and the literal "Null" as openid, since this
            // request is not tied to a logged-in user.
            urlParam.append(getBaseParams(ePlatform.None, "Null"));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            // An error in the base parameters yields an empty string instead of a partial URL.
            return "";
        }
        return getBaseUrl() + "?" + urlParam.toString();
    }
}
