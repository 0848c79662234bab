/*
 * Builds the query URL for the cloud config pull from a PullConfigRequestPara and turns each
 * outcome into a PullConfigResponse for the caller's handler. getUrl always starts with appid and
 * scene, then appends the optional fields in a fixed order, and last the common base parameters
 * for the platform and openid. If those base parameters cannot be built, getUrl returns an empty
 * string rather than a partial URL. Success and failure both build a PullConfigResponse and pass
 * it to the same handler, so the handler needs only one code path.
 */
package com.tencent.ysdk.shell.module.cloud.impl.request;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;

/**
 * 云控拉取配置分发
 */
public class PullConfigRequest extends HttpRequest {

    /**
     * 请求参数实体
     */
    private PullConfigRequestPara mPullConfigRequestPara = null;

    /**
     * 回调函数
     */
    private HttpResponseHandler mResponseHandler;

    /**
     * The superclass receives this path; getUrl puts the query from getBaseUrl() and sb after it.
     */
    private static final String PATH = "/conf/get_ysdk_update_conf";

    /**
     * 请求参数拼接
     */
    private static final String PARAM_APPID = "appid";
    private static final String PARAM_SCENE = "scene";
    private static final String PARAM_SO_MD5 = "soMd5";
    private static final String PARAM_PLATFORM = "platform";
    private static final String PARAM_OPENID = "openid";
    private static final String PARAM_CHANNEL = "channel";
    private static final String PARAM_REG_CHANNEL = "regChannel";
    private static final String PARAM_PRODUCT_MODULE = "productModel";
    private static final String PARAM_OS = "os";
    private static final String PARAM_OS_VERSION = "osVersion";
    private static final String PARAM_SDK_VERSION = "sdkVersion";
    private static final String PARAM_APP_VERSION_NAME = "appVersionName";
    private static final String PARAM_APP_VERSION_CODE = "appVersionCode";
    private static final String PARAM_APN = "apn";

    public PullConfigRequest(PullConfigRequestPara pullConfigRequestPara, HttpResponseHandler responseHandler) {
        super(PATH);
        mPullConfigRequestPara = pullConfigRequestPara;
        mResponseHandler = responseHandler;
    }

    /**
     * Skips null and empty strings, both of which TextUtils.isEmpty rejects, and URL-encodes the
     * rest; for example an empty soMd5 adds nothing, while soMd5 "abc" adds "&soMd5=abc".
     */
    private void appendParamsIfNotNull(StringBuilder sb, String value, String paramName) {
        if (!TextUtils.isEmpty(value)) {
            sb.append("&").append(paramName).append("=").append(YSDKURLUtils.getUrlEncodeValue(value));
        }
    }

    @Override
    protected String getUrl() {

        StringBuilder sb = new StringBuilder();
        // appid and scene are always sent; scene is an int, so it is appended without encoding.
        sb.append("?").append(PARAM_APPID).append("=").append(YSDKURLUtils.getUrlEncodeValue(mPullConfigRequestPara.appid));
        sb.append("&").append(PARAM_SCENE).append("=").append(String.valueOf(mPullConfigRequestPara.scene));

        //有效的拓展参数才做拼接
        appendParamsIfNotNull(sb, mPullConfigRequestPara.soMd5, PARAM_SO_MD5);
        appendParamsIfNotNull(sb, mPullConfigRequestPara.productModel, PARAM_PRODUCT_MODULE);
        appendParamsIfNotNull(sb, mPullConfigRequestPara.os, PARAM_OS);
        appendParamsIfNotNull(sb, mPullConfigRequestPara.osVersion, PARAM_OS_VERSION);
        appendParamsIfNotNull(sb, mPullConfigRequestPara.sdkVersion, PARAM_SDK_VERSION);
        appendParamsIfNotNull(sb, mPullConfigRequestPara.appVersionName, PARAM_APP_VERSION_NAME);
        // Numeric fields are sent only when positive, so 0 or a negative value means the field is
        // left out.
        if (mPullConfigRequestPara.appVersionCode > 0) {
            sb.append("&").append(PARAM_APP_VERSION_CODE).append("=").append(mPullConfigRequestPara.appVersionCode);
        }
        appendParamsIfNotNull(sb, mPullConfigRequestPara.apn, PARAM_APN);
        appendParamsIfNotNull(sb, mPullConfigRequestPara.openid, PARAM_OPENID);
        if (mPullConfigRequestPara.platform > 0) {
            sb.append("&").append(PARAM_PLATFORM).append("=").append(mPullConfigRequestPara.platform);
        }
        appendParamsIfNotNull(sb, mPullConfigRequestPara.channel, PARAM_CHANNEL);
        appendParamsIfNotNull(sb, mPullConfigRequestPara.regChannel, PARAM_REG_CHANNEL);

        // Logs only the request-specific part; the base parameters appended below are not logged.
        Logger.d(sb.toString());

        try {
            // A platform value that getEnum or getBaseParams cannot handle throws here, and the
            // catch turns that into an empty URL.
            ePlatform ePlatformEnum = ePlatform.getEnum(mPullConfigRequestPara.platform);
            sb.append(getBaseParams(ePlatformEnum, mPullConfigRequestPara.openid));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }

        // Example: appid "123" and scene 0 with no optional fields gives the base URL followed by
        // "?appid=123&scene=0" and then the base parameters.
        return getBaseUrl() + sb.toString();
    }

    @Override
    protected void onRequestFailure(int retCode, String retMsg) {
        // Failures still produce a PullConfigResponse, filled from the code and message, so the
        // handler always gets the same type.
        PullConfigResponse pullConfigResponse = new PullConfigResponse();
        pullConfigResponse.parseFailureResponse(retCode, retMsg);

        if (mResponseHandler != null) {
            mResponseHandler.onResponse(pullConfigResponse);
        }
    }

    @Override
    protected void onRequestSuccess(int retCode, SafeJSONObject safeRsp) {
        PullConfigResponse pullConfigResponse = new PullConfigResponse();
        pullConfigResponse.parseSuccessResponse(retCode, safeRsp);

        Log.d("YSDK", "request conf: " + PATH);
        // A null handler is allowed; the response is then built but not delivered.
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(pullConfigResponse);
        }
    }

}
