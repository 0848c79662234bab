/*
 * Builds the guest-login GET request and turns either outcome into a GuestUserLoginResponse, so
 * the handler sees one callback path for success and failure alike. The constructor fixes the open
 * id, the register channel and the hope switch. setVisitorSwitch may change the visitor switch
 * afterwards, and getUrl puts all of them into the query.
 */
package com.tencent.ysdk.shell.module.user.impl.guest.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;

/**
 * Guest (device) login: GET /auth/guest_login (a path of this project; the SDK's code does not name
 * it). An empty openId asks for a new guest account; a stored one gets a new pay token.
 */
public class GuestUserLoginRequest extends HttpRequest {
    private static final String PATH = "/auth/guest_login";
    private final String mOpenId;
    private final String mRegChannel;
    private final HttpResponseHandler mResponseHandler;
    /**
     * Set to 1 when YSDK_ANTIADDICTION_SWITCH is on and 0 otherwise, with off as the default. It
     * is read once here, so a later config change does not affect this request.
     */
    private final int mHopeSwitch;
    /**
     * Sent as -1 when setVisitorSwitch is never called.
     */
    private int mVisitorSwitch = -1;

    public GuestUserLoginRequest(String openId, String regChannel, HttpResponseHandler handler) {
        super(PATH);
        // Null open id and channel become "", so the query never carries the text null.
        mOpenId = openId == null ? "" : openId;
        mRegChannel = regChannel == null ? "" : regChannel;
        mResponseHandler = handler;
        reportIMEI = true;
        mHopeSwitch = Config.isSwitchEnabled("YSDK_ANTIADDICTION_SWITCH", false) ? 1 : 0;
    }

    /**
     * Only takes effect if called before getUrl().
     */
    public void setVisitorSwitch(int visitorSwitch) {
        mVisitorSwitch = visitorSwitch;
    }

    @Override
    protected String getUrl() {
        try {
            // For channel c1, hope switch on and no visitor switch, the query starts
            // ?regChannel=c1&client_hope_switch=1&visitor_switch=-1, followed by the base
            // parameters for the guest platform and the open id.
            return getBaseUrl() + "?regChannel=" + YSDKURLUtils.getUrlEncodeValue(mRegChannel)
                    + "&client_hope_switch=" + mHopeSwitch + "&visitor_switch=" + mVisitorSwitch
                    + getBaseParams(ePlatform.Guest, mOpenId);
        } catch (Exception e) {
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            // An empty string is returned when encoding the channel or building the base
            // parameters throws.
            return "";
        }
    }

    @Override
    protected void onRequestFailure(int code, String errorDesc) {
        GuestUserLoginResponse rsp = new GuestUserLoginResponse();
        rsp.parseFailureResponse(code, errorDesc);
        // The handler may be null, and then the parsed response is simply dropped.
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(rsp);
        }
    }

    @Override
    protected void onRequestSuccess(int code, SafeJSONObject json) {
        GuestUserLoginResponse rsp = new GuestUserLoginResponse();
        rsp.parseSuccessResponse(code, json);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(rsp);
        }
    }
}
