/*
 * Builds the query for the icon menu and passes the parsed reply to the caller's handler. getUrl
 * joins these parameters in order: package name, icon version, QQ app id, platform value, an
 * optional menu tag, the access token, then the text from getBaseParams. The constructor only
 * stores its arguments, and getUrl reads them later. Each of the two result callbacks builds a
 * fresh GetMenuResponse, parses the reply its own way and hands the result to the same handler.
 */
package com.tencent.ysdk.shell.module.icon.impl.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.icon.IconApiImpl;

/**
 * Requests the floating icon's menu. The parsed GetMenuResponse goes to the handler on both
 * success and failure.
 */
public class GetMenuRequest extends HttpRequest {
    private static final String PATH = "/icon/get_menu";
    private static final String PARAM_PACKAGE_NAME = "pkg_name";
    private static final String PARAM_ACCESSTOKEN = "access_token";
    private static final String PARAM_ICON_VERSION = "icon_version";
    private static final String PARAM_ICON_OPENAPPID = "openappid";
    private static final String PARAM_TEMP_PLATFORM = "pf";
    private static final String PARAM_MENU_TAG = "menu_tag";
    /**
     * May be null; the reply is then parsed and dropped.
     */
    private HttpResponseHandler mResponseHandler;
    private String mOpenId;
    private String mAccessToken;
    private String mMenuTag;
    private ePlatform mPlatform;

    public GetMenuRequest(ePlatform platform, String openId, String accessToken, String menuTag, HttpResponseHandler responseHandler) {
        super(PATH);
        this.mPlatform = platform;
        this.mOpenId = openId;
        this.mAccessToken = accessToken;
        this.mMenuTag = menuTag;
        this.mResponseHandler = responseHandler;
    }

    @Override
    protected String getUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(PARAM_PACKAGE_NAME).append("=")
                .append(YSDKURLUtils.getUrlEncodeValue(YSDKSystem.getInstance().getApplicationContext().getPackageName()));
        sb.append("&").append(PARAM_ICON_VERSION).append("=").append(YSDKURLUtils.getUrlEncodeValue(IconApiImpl.getInstance().getIconVersion()));
        // The QQ app id is appended without URL encoding, unlike the package name, icon version
        // and tag.
        sb.append("&").append(PARAM_ICON_OPENAPPID).append("=").append(YSDKSystem.getInstance().getQQAppId());
        // pf carries the platform's val(), so an unexpected platform only changes this one value.
        sb.append("&").append(PARAM_TEMP_PLATFORM).append("=").append(mPlatform.val());
        // No tag is ever set today, so the parameter is sent only when there is one.
        if (mMenuTag != null) {
            sb.append("&").append(PARAM_MENU_TAG).append("=").append(YSDKURLUtils.getUrlEncodeValue(mMenuTag));
        }
        // keep the access token out of the log
        Logger.d(sb.toString());
        // The token is appended after the Logger.d call, so the logged string ends at pf or
        // menu_tag.
        sb.append("&").append(PARAM_ACCESSTOKEN).append("=").append(YSDKURLUtils.getUrlEncodeValue(mAccessToken));
        try {
            // getBaseParams output is appended directly after the token value, with no separator
            // added here, so its text must begin with its own "&".
            sb.append(getBaseParams(mPlatform, mOpenId));
        } catch (Exception e) {
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            // If the common parameters cannot be built, an empty string is returned instead of a
            // URL without them.
            return "";
        }
        // Example result: base URL, "?pkg_name=…&icon_version=…&openappid=…&pf=…&access_token=…",
        // then the common parameters.
        return getBaseUrl() + "?" + sb.toString();
    }

    @Override
    protected void onRequestFailure(int statusCode, String rawJsonStr) {
        // A failed request still yields a GetMenuResponse built from the status code and raw body,
        // so the handler has one callback for both outcomes.
        GetMenuResponse response = new GetMenuResponse();
        response.parseFailureResponse(statusCode, rawJsonStr);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }

    @Override
    protected void onRequestSuccess(int statusCode, SafeJSONObject jsonObject) {
        GetMenuResponse response = new GetMenuResponse();
        response.parseSuccessResponse(statusCode, jsonObject);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }
}
