/*
 * Sends a GET for the new config and turns either outcome into a PullNewConfigResponse for the
 * handler given at construction. The URL is built when getUrl is called, from the base URL and the
 * base parameters of the login record held at that moment.
 */
package com.tencent.ysdk.shell.module.cloud.newconfig.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.user.UserApi;

/**
 * GET of the new config (sdk_conf with the plugin rules), with the base parameters of the current
 * login record. Success and failure both reach the handler as a PullNewConfigResponse.
 */
public class PullNewConfigRequest extends HttpRequest {
    private static final String PATH = "/conf/get_ysdk_new_conf";
    private final HttpResponseHandler mResponseHandler;

    public PullNewConfigRequest(HttpResponseHandler responseHandler) {
        super(PATH);
        mResponseHandler = responseHandler;
    }

    @Override
    protected String getUrl() {
        UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
        try {
            // The query is appended to the base URL; ePlatform.getEnum maps the stored platform
            // number to the enum that getBaseParams expects.
            return getBaseUrl() + "?" + getBaseParams(ePlatform.getEnum(loginRet.platform), loginRet.open_id);
        } catch (Exception e) {
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            // Any exception while building the parameters yields an empty URL after the error log,
            // instead of reaching the caller.
            return "";
        }
    }

    @Override
    protected void onRequestSuccess(int retCode, SafeJSONObject response) {
        PullNewConfigResponse configResponse = new PullNewConfigResponse();
        configResponse.parseSuccessResponse(retCode, response);
        // The handler is optional; without one the parsed response is dropped.
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(configResponse);
        }
    }

    @Override
    protected void onRequestFailure(int retCode, String response) {
        PullNewConfigResponse configResponse = new PullNewConfigResponse();
        configResponse.parseFailureResponse(retCode, response);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(configResponse);
        }
    }
}
