/*
 * Builds the request URL for a first login on the WX platform, which sends a login code to the
 * server, and delivers the reply to the handler as a WXUserLoginResponse. The constructor stores
 * the code, login type and handler, and reads the anti-addiction switch once. getUrl writes
 * channel, code, offer id, login type, platform and the switch flag, then appends shared
 * parameters obtained with an empty open id. The success and failure callbacks both build the same
 * response type as the auto-login request, so one handler can serve both login paths.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.user.impl.YSDKPlatformGenerator;

public class WXUserFirstLoginRequest extends HttpRequest {

    // Request path
    private static final String PATH = "/auth/wx_verify_code";

    // param key
    private static final String PARAM_CHANNEL = "channel";
    private static final String PARAM_WX_CODE = "code";
    private static final String PARAM_OFFERID = "offerid";
    private static final String PARAM_LOGIN_TYPE = "loginType";
    private static final String PARAM_HOPE_SWITCH = "client_hope_switch";
    private static final String PARAM_VISITOR_SWITCH = "visitor_switch";
    public static final String PARAM_PLATFORM_PF = "platform";

    private String mGrantType = "";
    private String mWXCode = "";
    private int mLoginType = -1;
    /**
     * 1 when YSDK_ANTIADDICTION_SWITCH is enabled at construction time, otherwise 0.
     */
    private int mHopeSwitch;

    private HttpResponseHandler mResponseHandler;

    public WXUserFirstLoginRequest(String grantType, String code, int loginType, HttpResponseHandler handler) {
        super(PATH);
        this.mGrantType = grantType;
        this.mWXCode = code;
        this.mResponseHandler = handler;
        reportIMEI = true;
        this.mLoginType = loginType;

        // The config is read once here with false as the fallback, so later config changes do not
        // reach this request.
        mHopeSwitch = Config.isSwitchEnabled("YSDK_ANTIADDICTION_SWITCH", false) ? 1 : 0;
    }

    @Override
    protected String getUrl() {
        YSDKSystem ySDKSystem = YSDKSystem.getInstance();
        StringBuilder params = new StringBuilder();
        params.append("?");

        params.append(PARAM_CHANNEL).append("=").append(YSDKURLUtils.getUrlEncodeValue(ySDKSystem.getChannelId())); // 登录渠道

        params.append("&");
        params.append(PARAM_WX_CODE).append("=").append(mWXCode);

        params.append("&");
        params.append(PARAM_OFFERID).append("=").append(YSDKSystem.getInstance().getOfferId());

        params.append("&");
        // The login type is appended as plain digits, e.g. 1 becomes "loginType=1".
        params.append(PARAM_LOGIN_TYPE).append("=").append(mLoginType);

        String platformStr = YSDKPlatformGenerator.getPlatformStr(ePlatform.WX);
        Logger.d("final platform:" + platformStr);

        params.append("&");
        params.append(PARAM_PLATFORM_PF).append("=").append(YSDKURLUtils.getUrlEncodeValue(platformStr));

        params.append("&");
        params.append(PARAM_HOPE_SWITCH).append("=").append(YSDKURLUtils.getUrlEncodeValue(String.valueOf(mHopeSwitch)));

        // Only the request-specific part is logged, before the shared parameters are added.
        Logger.d(params.toString());

        String base = "";
        try {
            // An empty open id is passed to the shared parameters because this request carries a
            // code, not an open id.
            base = getBaseParams(ePlatform.WX, "");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            // An empty URL is returned when the shared parameters throw.
            return "";
        }

        return getBaseUrl() + params.append(
                base
        ).toString();
    }

    @Override
    protected void onRequestFailure(int code, String errorDesc) {
        // The failure code and description are parsed into the response before the handler is
        // called, and nothing is delivered when the handler is null.
        WXUserLoginResponse rsp = new WXUserLoginResponse();
        rsp.parseFailureResponse(code, errorDesc);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(rsp);
        }
    }

    @Override
    protected void onRequestSuccess(int code, SafeJSONObject json) {
        // The same response parsing is used as for auto login, so the handler treats both replies
        // the same way.
        WXUserLoginResponse rsp = new WXUserLoginResponse();
        rsp.parseSuccessResponse(code, json);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(rsp);
        }
    }

}
