/*
 * Builds the URL that asks the server to verify a QQ login result, and wraps the reply in a
 * QQUserCheckResponse for the caller's handler. The constructor reads the anti-addiction switch
 * from Config once, so later config changes don't affect this request. The visitor switch stays -1
 * unless setVisitorSwitch is called before getUrl builds the URL. getUrl encodes each string
 * value, adds the fixed token-check flags, the login type and the platform string, and then adds
 * the common parameters. If the common parameters fail, the whole URL becomes an empty string.
 */
package com.tencent.ysdk.shell.module.user.impl.qq.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.user.impl.YSDKPlatformGenerator;
import com.tencent.ysdk.shell.module.user.impl.qq.QQUserLoginRet;

public class QQUserCheckRequest extends HttpRequest {

    private static final String PATH = "/auth/qq_verify_login";

    private static final String PARAM_CHANNEL = "channel";

    private static final String PARAM_OFFERID = "offerid";

    private static final String PARAM_ACCESSTOKEN = "atk";

    private static final String PARAM_PAYTOKEN = "ptk";

    private static final String PARAM_REG_CHANNEL = "regChannel";

    private static final String PARAM_ACCESSTOKEN_CHECK = "isCheckATK";

    private static final String PARAM_PAYTOKEN_CHECK = "isCheckPTK";

    private static final String PARAM_LOGIN_TYPE = "loginType";

    public static final String PARAM_PLATFORM_PF = "platform";

    private HttpResponseHandler mResponseHandler;

    private QQUserLoginRet mQQUserLoginRet;

    /**
     * The constructor always overwrites this with the caller's login type, so the -1 never reaches
     * the URL.
     */
    private int mLoginType = -1;

    // 防沉迷开关 [1:打开 0:关闭]
    private static final String PARAM_HOPE_SWITCH = "client_hope_switch";

    /**
     * Holds 1 when the YSDK_ANTIADDICTION_SWITCH config is on and 0 otherwise, with 0 also used
     * when the key is missing because the default is false.
     */
    private int mHopeSwitch;

    /**
     * The matching field starts at -1, which is sent as is when no caller sets it.
     */
    private static final String PARAM_VISITOR_SWITCH = "visitor_switch";

    // 访客账号登录开关 [1:打开 0:关闭]
    private int mVisitorSwitch = -1;

    public QQUserCheckRequest(int loginType, QQUserLoginRet loginresp, HttpResponseHandler handler) {
        super(PATH);
        this.mQQUserLoginRet = loginresp;
        this.mResponseHandler = handler;
        this.reportIMEI = true;
        this.mLoginType = loginType;

        // 防沉迷开启关闭
        mHopeSwitch = Config.isSwitchEnabled("YSDK_ANTIADDICTION_SWITCH", false) ? 1 : 0;
    }

    @Override
    protected String getUrl() {
        // Resulting query shape:
        // ?channel=…&offerid=…&atk=…&ptk=…&regChannel=…&isCheckATK=1&isCheckPTK=1&loginType=N&platform=…&client_hope_switch=0|1&visitor_switch=N,
        // followed by the common parameters.
        YSDKSystem ysdk = YSDKSystem.getInstance();
        StringBuilder paramStrBuilder = new StringBuilder();
        paramStrBuilder.append("?");
        paramStrBuilder.append(PARAM_CHANNEL);
        paramStrBuilder.append("=");
        paramStrBuilder.append(YSDKURLUtils.getUrlEncodeValue(ysdk.getChannelId()));
        paramStrBuilder.append("&");
        paramStrBuilder.append(PARAM_OFFERID);
        paramStrBuilder.append("=");
        paramStrBuilder.append(YSDKURLUtils.getUrlEncodeValue(ysdk.getOfferId()));
        paramStrBuilder.append("&");
        paramStrBuilder.append(PARAM_ACCESSTOKEN);
        paramStrBuilder.append("=");
        // mQQUserLoginRet must be non-null here, because its tokens are read without a check.
        paramStrBuilder.append(YSDKURLUtils.getUrlEncodeValue(mQQUserLoginRet.access_token));
        paramStrBuilder.append("&");
        paramStrBuilder.append(PARAM_PAYTOKEN);
        paramStrBuilder.append("=");
        paramStrBuilder.append(YSDKURLUtils.getUrlEncodeValue(mQQUserLoginRet.pay_token));
        paramStrBuilder.append("&");
        paramStrBuilder.append(PARAM_REG_CHANNEL);
        paramStrBuilder.append("=");
        paramStrBuilder.append(YSDKURLUtils.getUrlEncodeValue(mQQUserLoginRet.getRegChannel()));
        paramStrBuilder.append("&");
        paramStrBuilder.append(PARAM_ACCESSTOKEN_CHECK);
        paramStrBuilder.append("=");
        // Both check flags are fixed at 1 for every request and do not depend on the login result.
        paramStrBuilder.append("1");
        paramStrBuilder.append("&");
        paramStrBuilder.append(PARAM_PAYTOKEN_CHECK);
        paramStrBuilder.append("=");
        paramStrBuilder.append("1");
        paramStrBuilder.append("&");
        paramStrBuilder.append(PARAM_LOGIN_TYPE);
        paramStrBuilder.append("=");
        // The int is appended raw, since a number needs no URL encoding.
        paramStrBuilder.append(mLoginType);
        String platformStr = YSDKPlatformGenerator.getPlatformStr(ePlatform.QQ);

        Logger.d("final platform:" + platformStr);

        paramStrBuilder.append("&");
        paramStrBuilder.append(PARAM_PLATFORM_PF);
        paramStrBuilder.append("=");
        paramStrBuilder.append(YSDKURLUtils.getUrlEncodeValue(platformStr));

        // 防沉迷
        paramStrBuilder.append("&");
        paramStrBuilder.append(PARAM_HOPE_SWITCH);
        paramStrBuilder.append("=");
        // Both switches are turned into text before encoding, so a switch left at the default is
        // sent as "-1".
        paramStrBuilder.append(YSDKURLUtils.getUrlEncodeValue(String.valueOf(mHopeSwitch)));
        paramStrBuilder.append("&");
        paramStrBuilder.append(PARAM_VISITOR_SWITCH);
        paramStrBuilder.append("=");
        paramStrBuilder.append(YSDKURLUtils.getUrlEncodeValue(String.valueOf(mVisitorSwitch)));
        String commonParams = "";
        try {
            // Uses the login result's open_id, and any exception discards all the parameters built
            // above and returns "".
            commonParams = getBaseParams(ePlatform.QQ, mQQUserLoginRet.open_id);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }

        // The common parameters go last, directly after visitor_switch, with no separator added
        // here.
        return getBaseUrl() + paramStrBuilder.append(commonParams).toString();
    }

    @Override
    protected void onRequestFailure(int requestCode, String response) {
        // Unlike the user-info request, this response carries no openId, so the handler gets only
        // what the reply holds.
        QQUserCheckResponse rsp = new QQUserCheckResponse();
        rsp.parseFailureResponse(requestCode, response);

        if (mResponseHandler != null) {
            mResponseHandler.onResponse(rsp);
        }
    }

    @Override
    protected void onRequestSuccess(int requestCode, SafeJSONObject obj) {
        QQUserCheckResponse rsp = new QQUserCheckResponse();
        rsp.parseSuccessResponse(requestCode, obj);

        if (mResponseHandler != null) {
            mResponseHandler.onResponse(rsp);
        }
    }

    /**
     * Must be called before getUrl runs for the value to reach the URL.
     */
    public void setVisitorSwitch(int mVisitorSwitch) {
        this.mVisitorSwitch = mVisitorSwitch;
    }
}
