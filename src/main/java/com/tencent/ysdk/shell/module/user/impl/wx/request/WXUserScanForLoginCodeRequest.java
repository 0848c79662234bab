/*
 * Asks the server for the parameters of a WX scan-code login, sending the open app id, scope and
 * nonce, and delivers the reply as a WXUserScanForloginResponse. The constructor stores the values
 * and the handler. The entire URL build, including the shared parameters, sits inside one try, so
 * an exception at any step returns an empty URL.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import java.net.URLEncoder;

public class WXUserScanForLoginCodeRequest extends HttpRequest {

    // Request path
    private static final String PATH = "/auth/wx_scan_code_login";

    // param key
    private static final String PARAM_WX_APPID = "appid";
    private static final String PARAM_OPEN_APPID = "openappid";
    private static final String PARAM_SCOPE = "scope";
    private static final String PARAM_NONCESTR = "noncestr";
    private static final String PARAM_TIME_STAMP = "timestamp";

    /**
     * Package-private fields, each set once by the constructor.
     */
    String appid;
    String openappid;
    String scope;
    String noncestr;
    String timestamp;

    private HttpResponseHandler mResponseHandler;

    public WXUserScanForLoginCodeRequest(String appid, String openappid, String scope, String noncestr, String timestamp, HttpResponseHandler handler) {
        super(PATH);
        this.appid = appid;
        this.openappid = openappid;
        this.scope = scope;
        this.noncestr = noncestr;
        this.timestamp = timestamp;
        this.mResponseHandler = handler;
        reportIMEI = true;

    }

    @Override
    protected String getUrl() {
        try {
            StringBuilder params = new StringBuilder();
            params.append("?");
            params.append(PARAM_OPEN_APPID).append("=").append(openappid);
            params.append("&");
            // URLEncoder with UTF-8 turns spaces into '+' and commas into "%2C", e.g. "a b,c"
            // becomes "a+b%2Cc". Its checked encoding exception is caught by the catch below.
            params.append(PARAM_SCOPE).append("=").append(URLEncoder.encode(scope, "UTF-8"));
            params.append("&");
            params.append(PARAM_NONCESTR).append("=").append(noncestr);

            // Only the request-specific pairs are logged, before the shared parameters are
            // appended.
            Logger.d(params.toString());
            // The shared parameters are built with an empty open id and appended right after the
            // noncestr pair.
            String base = getBaseParams(ePlatform.WX, "");
            return getBaseUrl() + params.append(
                    base
            ).toString();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            // Returned for any failure while building the URL, including a null scope given to
            // URLEncoder.
            return "";
        }
    }

    @Override
    protected void onRequestFailure(int code, String errorDesc) {
        // The failure is parsed into the same response type as a success, and it is dropped when
        // no handler is set.
        WXUserScanForloginResponse rsp = new WXUserScanForloginResponse();
        rsp.parseFailureResponse(code, errorDesc);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(rsp);
        }
    }

    @Override
    protected void onRequestSuccess(int code, SafeJSONObject json) {
        WXUserScanForloginResponse rsp = new WXUserScanForloginResponse();
        rsp.parseSuccessResponse(code, json);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(rsp);
        }
    }
}
