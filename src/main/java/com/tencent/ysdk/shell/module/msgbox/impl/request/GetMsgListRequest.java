/*
 * Builds the query string for a message push request and turns the server's answer into a
 * GetMsgListResponse for a caller-supplied handler. Most parameters are URL-encoded and joined
 * with '&'. They include the access token, the message list, the QQ app id, the register and
 * package channel ids, the offer id, the scene name, a visitor flag and an optional pay error
 * code, followed by the framework's base parameters. Visitor state is captured when the request is
 * built, while the channel, offer and app ids are read each time getUrl runs. The success and
 * failure paths both wrap the result in a response and pass it to the same handler.
 */
package com.tencent.ysdk.shell.module.msgbox.impl.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.user.UserApi;

public class GetMsgListRequest extends HttpRequest {

    private static final String PATH = "/msg/msg_push";

    // 请求参数
    private static final String PARAM_ACCESSTOKEN = "access_token";
    private static final String PARAM_MSG_LIST = "msg_list";
    private static final String PARAM_APPID_QQ = "openappid";
    private static final String PARAM_REG_CHANNEL = "regChannel";
    private static final String PARAM_CHANNEL = "channel";
    private static final String PARAM_OFFERID = "offerid";
    private static final String PARAM_SCENE = "scene";
    private static final String PARAM_IS_VISITOR = "is_visitor";
    private static final String PARAM_PAY_ERRORCODE = "pay_errcode";

    /**
     * Passed through unchanged and URL-encoded as msg_list.
     */
    private String mMsgList;
    private ePlatform mPlatform;
    private String mAccessToken;
    private String mOpenId;

    private String mScene;
    private String mPayErrorCode;

    /**
     * Snapshot taken in the constructor, so a later change in visitor state does not affect this
     * request's URL.
     */
    private boolean mIsVisitor;

    private HttpResponseHandler mResponseHandler;

    /**
     * The scene is stored as its enum constant name, so SCENE.afterpay is sent as "afterpay". A
     * null scene throws on name().
     */
    public GetMsgListRequest(SCENE scene, ePlatform platform, String openId, String accessToken, String msgList,
            HttpResponseHandler handler) {
        super(PATH);
        mMsgList = msgList;
        mPlatform = platform;
        mOpenId = openId;
        mAccessToken = accessToken;
        mResponseHandler = handler;
        mScene = scene.name();
        mIsVisitor = AntiAddictionApi.getInstance().isVisitorState();
    }

    @Override
    protected String getUrl() {
        // Each parameter is written as name=value, with '&' written after it, up to pay_errcode.
        StringBuilder sb = new StringBuilder();

        sb.append(PARAM_ACCESSTOKEN).append("=").append(YSDKURLUtils.getUrlEncodeValue(mAccessToken));
        sb.append("&");
        sb.append(PARAM_MSG_LIST).append("=").append(YSDKURLUtils.getUrlEncodeValue(mMsgList));
        sb.append("&");
        // Unlike its neighbours, the QQ app id is appended without URL encoding.
        sb.append(PARAM_APPID_QQ).append("=").append(YSDKSystem.getInstance().getQQAppId());
        sb.append("&");
        sb.append(PARAM_REG_CHANNEL).append("=").append(
                YSDKURLUtils.getUrlEncodeValue(
                        UserApi.getInstance().getRegisterChannelId()));// 注册渠道号
        sb.append("&");
        sb.append(PARAM_CHANNEL).append("=").append(
                YSDKURLUtils.getUrlEncodeValue(
                        YSDKSystem.getInstance().getChannelId()));// 分包渠道号
        sb.append("&");
        sb.append(PARAM_OFFERID).append("=")
                .append(YSDKURLUtils.getUrlEncodeValue(YSDKSystem.getInstance().getOfferId()));
        sb.append("&");
        sb.append(PARAM_OFFERID).append("=")
                .append(YSDKURLUtils.getUrlEncodeValue(YSDKSystem.getInstance().getOfferId()));
        sb.append("&");
        // 请求场景和是否游客状态
        sb.append(PARAM_SCENE).append("=").append(YSDKURLUtils.getUrlEncodeValue(mScene));
        sb.append("&");
        // The boolean is sent as "1" for visitor state and "0" otherwise.
        sb.append(PARAM_IS_VISITOR).append("=")
                .append(YSDKURLUtils.getUrlEncodeValue(mIsVisitor ? "1" : "0"));
        sb.append("&");

        // Holds whatever setPayErrorCode last stored; no '&' is written after this value before
        // the base parameters.
        sb.append(PARAM_PAY_ERRORCODE).append("=")
                .append(YSDKURLUtils.getUrlEncodeValue(mPayErrorCode));

        // If building the base parameters throws, the failure is logged and getUrl returns an
        // empty string instead of a URL.
        try {
            sb.append(
                    getBaseParams(mPlatform, mOpenId));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }

        // Result has the form base URL, then '?', then the assembled query.
        return getBaseUrl() + "?" + sb.toString();
    }

    @Override
    protected void onRequestFailure(int reason, String msg) {
        // The failure reason and message are parsed into the same response type, so the handler
        // reads one type for both outcomes. With a null handler the result is dropped.
        GetMsgListResponse msgResponse = new GetMsgListResponse();
        msgResponse.parseFailureResponse(reason, msg);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(msgResponse);
        }
    }

    @Override
    protected void onRequestSuccess(int statusCode, SafeJSONObject response) {
        // The full server reply is logged before it is parsed.
        Logger.d("MSG_PUSH", response.toString());
        GetMsgListResponse msgResponse = new GetMsgListResponse();
        msgResponse.parseSuccessResponse(statusCode, response);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(msgResponse);
        }
    }

    /**
     * Must be called before getUrl runs for the code to appear in the query; otherwise the field
     * keeps its earlier value.
     */
    public void setPayErrorCode(String errorCode) {
        mPayErrorCode = errorCode;
    }

    /**
     * Constant names are sent verbatim as the scene value, so renaming a constant changes what the
     * server receives.
     */
    public enum SCENE {
        login, afterpay, afterpayFailed
    }
}
