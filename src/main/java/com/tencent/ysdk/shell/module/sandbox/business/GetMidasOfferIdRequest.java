/*
 * Sends the GetMidasOfferid command to the cloud game backend and passes the parsed reply to a
 * handler the caller supplies. The constructor builds the JSON body once from the device id, the
 * app id, the login open id and, for guest or QQ logins, a login token. getUrl supplies the
 * command endpoint, and both overridden callbacks wrap the outcome in a GetMidasOfferIdResponse.
 */
package com.tencent.ysdk.shell.module.sandbox.business;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.impl.freelogin.FreeLoginUserApiImpl;
import com.tencent.ysdk.shell.module.user.impl.freelogin.request.CloudGameRequestHelper;
import com.tencent.ysdk.shell.module.user.impl.guest.GuestUserApi;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMidasOfferIdRequest extends HttpRequest {
    private static final String CMD_OFFER_ID = "GetMidasOfferid";
    private static final String TAG = "sandbox_pay";

    /**
     * May be null; in that case both callbacks still build the response and then drop it.
     */
    private HttpResponseHandler mHandler;

    public GetMidasOfferIdRequest(HttpResponseHandler responseHandler) {
        super("GetMidasOfferIdRequest");
        mHandler = responseHandler;
        // 构建请求参数
        JSONObject requestJson = new JSONObject();
        // A JSONException stops filling at the failing field, but the partly filled object is
        // still serialized and sent below.
        try {
            String qimei = DeviceUtils.getQImei();
            requestJson.put("qimei", qimei);
            String appId = YSDKSystem.getInstance().getQQAppId();
            requestJson.put("appid", appId);
            String openId = UserApi.getInstance().getLoginRecord().open_id;
            requestJson.put("openid", openId);
            // Only guest and QQ logins add an openkey, taken from the guest pay token or the
            // free-login token; any other platform sends the request without that field.
            if (UserApi.getInstance().getLoginPlatform() == ePlatform.Guest) { //游客登录
                String token = GuestUserApi.getInstance().getLoginRecord().getPayToken();
                requestJson.put("openkey", token);
            } else if (UserApi.getInstance().getLoginPlatform() == ePlatform.QQ) { //QQ登录
                String token = FreeLoginUserApiImpl.getInstance().getToken();
                requestJson.put("openkey", token);
            }
        } catch (JSONException e) {
            Logger.e(TAG, e);
        }
        // The body is serialized before openkey is removed, so the sent bytes keep the token while
        // the logged copy lacks it; swapping these steps would send no token.
        String requestBody = requestJson.toString();
        // 日志中不输出支付token
        requestJson.remove("openkey");
        Logger.d(TAG, "GetMidasOfferIdRequest: " + requestJson.toString());
        super.data = YSDKTextUtils.getBytesUTF8(requestBody);
    }

    @Override
    protected String getUrl() {
        return CloudGameRequestHelper.genReqUrl(CMD_OFFER_ID);
    }

    /** 请求失败的回调 */
    @Override
    protected void onRequestFailure(int errorCode, String msg) {
        // Failure and success both hand the handler a response object, so the handler has to read
        // that object's fields to tell the two cases apart.
        GetMidasOfferIdResponse response = new GetMidasOfferIdResponse();
        response.parseFailureResponse(errorCode, msg);
        if (null != mHandler) {
            mHandler.onResponse(response);
        }

    }

    /** 请求成功的回调 */
    @Override
    protected void onRequestSuccess(int retCode, SafeJSONObject outputParamJson) {
        GetMidasOfferIdResponse response = new GetMidasOfferIdResponse();
        response.parseJson(outputParamJson);
        if (null != mHandler) {
            mHandler.onResponse(response);
        }
    }
}
