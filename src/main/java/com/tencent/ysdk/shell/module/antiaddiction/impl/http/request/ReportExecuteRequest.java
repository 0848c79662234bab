/*
 * Builds a GET URL for an execution report from a ReportExecuteRequestParam and only logs the
 * outcome. The HttpRequest base class supplies the base URL, the shared parameters and the
 * sending. The query is instrTraceId, execTime and ruleName, followed by whatever getBaseParams
 * returns.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl.http.request;

import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.requestparam.ReportExecuteRequestParam;

/**
 * Tells the reportExecute path that the game executed an instruction. The reply is not read.
 */
public class ReportExecuteRequest extends HttpRequest {
    private static final String PATH = "/hope/reportExecute";
    private ReportExecuteRequestParam mRequestParam;

    /**
     * requestParam must not be null, because getUrl reads its fields without a check.
     */
    public ReportExecuteRequest(ReportExecuteRequestParam requestParam) {
        super(PATH);
        mRequestParam = requestParam;
    }

    @Override
    protected String getUrl() {
        // Text values are URL-encoded, and a null one becomes an empty value. execTime is an int
        // and needs no encoding. For example, trace "a b", 30 and rule "r" give
        // ?instrTraceId=a%20b&execTime=30&ruleName=r followed by the base params.
        StringBuilder builder = new StringBuilder("?");
        builder.append("instrTraceId=").append(YSDKURLUtils.getUrlEncodeValue(mRequestParam.instrTraceId));
        builder.append("&execTime=").append(mRequestParam.execTime);
        builder.append("&ruleName=").append(YSDKURLUtils.getUrlEncodeValue(mRequestParam.ruleName));
        try {
            builder.append(getBaseParams(mRequestParam.platform, mRequestParam.openId));
        } catch (Exception e) {
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            // When the shared parameters cannot be built, the URL is the empty string rather than
            // a partial one.
            return "";
        }
        return getBaseUrl() + builder.toString();
    }

    @Override
    protected void onRequestSuccess(int code, SafeJSONObject json) {
        Logger.d("YSDK_AntiAddiction", "report execute ret=" + code);
    }

    @Override
    protected void onRequestFailure(int code, String message) {
        Logger.w("YSDK_AntiAddiction", "report execute failed: " + code + " " + message);
    }
}
