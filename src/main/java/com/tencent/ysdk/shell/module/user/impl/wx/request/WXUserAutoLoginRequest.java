/*
 * Builds the request URL for an automatic login on the WX platform from tokens kept by an earlier
 * login, and turns the server's reply into a WXUserLoginResponse for the caller's handler. The
 * constructor captures the tokens, flags and anti-addiction switch state, and setVisitorSwitch can
 * still change the visitor flag afterwards. getUrl reads the fields when it runs, writes the
 * request-specific query pairs, then appends the shared parameters from getBaseParams. Success and
 * failure both end in the same response type, so the handler sees one shape for either outcome.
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

public class WXUserAutoLoginRequest extends HttpRequest {

    // Request path
    private static final String PATH = "/auth/wx_verify_login";

    // param key
    private static final String PARAM_ACCESS_TOKEN = "atk";
    private static final String PARAM_CHANNEL = "channel";
    private static final String PARAM_REFRESH_TOKEN = "rtk";
    private static final String PARAM_REG_CHANNEL = "regChannel";
    private static final String PARAM_OFFERID = "offerid";
    private static final String PARAM_CHECK_TOKEN = "isCheckATK";
    private static final String PARAM_LOGIN_TYPE = "loginType";
    private static final String PARAM_HOPE_SWITCH = "client_hope_switch";
    private static final String PARAM_VISITOR_SWITCH = "visitor_switch";
    public static final String PARAM_PLATFORM_PF = "platform";

    private String mAccessToken = "";
    private String mRefreshToken = "";
    private String mOpenId = "";
    private String mRegChannel = "";
    /**
     * Sent as isCheckATK exactly as passed in; -1 is only the field's starting value and is
     * replaced by the constructor.
     */
    private int mCheckTokenFlag = -1;
    private int mLoginType = -1;
    /**
     * Stays -1 unless setVisitorSwitch is called before the URL is built.
     */
    private int mVisitorSwitch = -1;
    /**
     * 1 when the YSDK_ANTIADDICTION_SWITCH config is enabled, otherwise 0.
     */
    private int mHopeSwitch;

    private HttpResponseHandler mResponseHandler;

    public WXUserAutoLoginRequest(int loginType, String openID, String accessToken, String refreshToken, String regChannel, int checkTokenFlag, HttpResponseHandler handler) {
        super(PATH);
        this.mOpenId = openID;
        this.mAccessToken = accessToken;
        this.mRefreshToken = refreshToken;
        this.mResponseHandler = handler;
        this.mCheckTokenFlag = checkTokenFlag;
        this.mRegChannel = regChannel;
        reportIMEI = true;
        this.mLoginType = loginType;

        // Read once here with false as the fallback, so a config change after construction does
        // not alter this request's URL.
        mHopeSwitch = Config.isSwitchEnabled("YSDK_ANTIADDICTION_SWITCH", false) ? 1 : 0;
    }

    @Override
    protected String getUrl() {
        YSDKSystem ySDKSystem = YSDKSystem.getInstance();
        StringBuilder params = new StringBuilder();
        params.append("?");
        // String values are URL-encoded, while the two int flags below are appended as plain
        // digits, e.g. loginType 2 becomes "loginType=2".
        params.append(PARAM_CHANNEL).append("=").append(YSDKURLUtils.getUrlEncodeValue(ySDKSystem.getChannelId()));

        params.append("&");
        params.append(PARAM_ACCESS_TOKEN).append("=").append(YSDKURLUtils.getUrlEncodeValue(mAccessToken));
        params.append("&");
        params.append(PARAM_OFFERID).append("=").append(YSDKURLUtils.getUrlEncodeValue(YSDKSystem.getInstance().getOfferId()));

        params.append("&");
        params.append(PARAM_REFRESH_TOKEN).append("=").append(YSDKURLUtils.getUrlEncodeValue(mRefreshToken));

        params.append("&");
        params.append(PARAM_REG_CHANNEL).append("=").append(YSDKURLUtils.getUrlEncodeValue(mRegChannel));

        params.append("&");
        params.append(PARAM_CHECK_TOKEN).append("=").append(mCheckTokenFlag);

        params.append("&");
        params.append(PARAM_LOGIN_TYPE).append("=").append(mLoginType);

        // The platform string comes from YSDKPlatformGenerator for ePlatform.WX and is logged
        // before being encoded into the query.
        String platformStr = YSDKPlatformGenerator.getPlatformStr(ePlatform.WX);
        Logger.d("final platform:" + platformStr);

        params.append("&");
        params.append(PARAM_PLATFORM_PF).append("=").append(YSDKURLUtils.getUrlEncodeValue(platformStr));

        params.append("&");
        params.append(PARAM_HOPE_SWITCH).append("=").append(YSDKURLUtils.getUrlEncodeValue(String.valueOf(mHopeSwitch)));

        params.append("&");
        params.append(PARAM_VISITOR_SWITCH).append("=").append(YSDKURLUtils.getUrlEncodeValue(String.valueOf(mVisitorSwitch)));

        // The shared parameters are appended straight after the visitor_switch pair, with no '&'
        // added here.
        String base = "";
        try {
            base = getBaseParams(ePlatform.WX, mOpenId);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            // When the shared parameters cannot be built, an empty string is returned in place of
            // a partial URL.
            return "";
        }

        return getBaseUrl() + params.append(
                base
        ).toString();
    }

    @Override
    protected void onRequestFailure(int code, String errorDesc) {
        // With no handler, the parsed failure is built and then dropped.
        WXUserLoginResponse rsp = new WXUserLoginResponse();
        rsp.parseFailureResponse(code, errorDesc);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(rsp);
        }
    }

    @Override
    protected void onRequestSuccess(int code, SafeJSONObject json) {
        WXUserLoginResponse rsp = new WXUserLoginResponse();
        rsp.parseSuccessResponse(code, json);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(rsp);
        }
    }

    /**
     * Takes effect only if called before getUrl runs, because the flag is read while the URL is
     * being built.
     */
    public void setVisitorSwitch(final int flag) {
        mVisitorSwitch = flag;
    }
}
