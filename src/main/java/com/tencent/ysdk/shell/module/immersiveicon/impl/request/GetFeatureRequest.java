/*
 * Builds the query for fetching the immersive-icon menu and turns the server reply into a
 * GetFeatureResponse for a caller-supplied handler. The constructor only stores the platform, open
 * id, access token and handler. getUrl reads the package name, icon version and app id at call
 * time, logs the query with the token masked, and then appends the shared base parameters. Both
 * callbacks build a fresh response, let it parse the status and body, and hand it to the handler
 * if one was given.
 */
package com.tencent.ysdk.shell.module.immersiveicon.impl.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.immersiveicon.ImmersiveIconApiImpl;

public class GetFeatureRequest extends HttpRequest {
    private static final String PATH = "/icon/myapp_game_assist_menu";
    private static final String PARAM_CMD = "cmd";
    private static final String PARAM_CMD_VALUE = "get_game_menu";
    private static final String PARAM_PACKAGE_NAME = "pkg_name";
    private static final String PARAM_ACCESSTOKEN = "access_token";
    private static final String PARAM_ICON_VERSION = "icon_version";
    private static final String PARAM_ICON_OPENAPPID = "openappid";
    private static final String PARAM_TEMP_PLATFORM = "pf";
    /**
     * May be null; the reply is then still parsed, but nobody receives it.
     */
    private HttpResponseHandler mResponseHandler;
    private String mOpenId;
    private String mAccessToken;
    private ePlatform mPlatform;

    public GetFeatureRequest(ePlatform platform, String openId, String accessToken, HttpResponseHandler responseHandler) {
        super(PATH);
        this.mPlatform = platform;
        this.mOpenId = openId;
        this.mAccessToken = accessToken;
        this.mResponseHandler = responseHandler;
    }

    @Override
    protected String getUrl() {
        StringBuilder sb = new StringBuilder();

        //req param cmd
        sb.append(PARAM_CMD);
        sb.append("=");
        sb.append(PARAM_CMD_VALUE);
        sb.append("&");

        //req param pkg_name
        sb.append(PARAM_PACKAGE_NAME);
        sb.append("=");
        sb.append(YSDKURLUtils.getUrlEncodeValue(
                YSDKSystem.getInstance().getApplicationContext().getPackageName()));

        sb.append("&");
        sb.append(PARAM_ACCESSTOKEN);
        sb.append("=");
        // The start and end offsets of the encoded token are recorded so that the logged copy can
        // replace exactly that span. Later appends only add text after it, so the offsets stay
        // valid.
        int tokenStart = sb.length();
        sb.append(YSDKURLUtils.getUrlEncodeValue(mAccessToken));
        int tokenEnd = sb.length();

        //req param icon_version
        sb.append("&");
        sb.append(PARAM_ICON_VERSION);
        sb.append("=");
        sb.append(ImmersiveIconApiImpl.getInstance().getIconVersion());

        //req param openappid
        sb.append("&");
        sb.append(PARAM_ICON_OPENAPPID);
        sb.append("=");
        sb.append(YSDKSystem.getInstance().getQQAppId());

        sb.append("&");
        sb.append(PARAM_TEMP_PLATFORM);
        sb.append("=");
        sb.append(mPlatform.val());

        // keep the access token out of the log
        Logger.d(new StringBuilder(sb).replace(tokenStart, tokenEnd, "***").toString());

        //其它通用参数
        try {
            // If the shared parameters cannot be built, getUrl returns an empty string instead of
            // a partial URL.
            sb.append(getBaseParams(mPlatform, mOpenId));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }

        // For example, this gives the base URL followed by
        // ?cmd=get_game_menu&pkg_name=...&access_token=...&icon_version=...&openappid=...&pf=...
        // and then the base parameters.
        return getBaseUrl() + "?" + sb.toString();
    }

    @Override
    protected void onRequestFailure(int statusCode, String rawJsonStr) {
        // Failures still go to the handler as a response object, so callers handle both outcomes
        // through onResponse.
        GetFeatureResponse response = new GetFeatureResponse();
        response.parseFailureResponse(statusCode, rawJsonStr);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }

    @Override
    protected void onRequestSuccess(int statusCode, SafeJSONObject jsonObject) {
        GetFeatureResponse response = new GetFeatureResponse();
        response.parseSuccessResponse(statusCode, jsonObject);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }
}
