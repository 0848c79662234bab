/*
 * Sends the PayInfoEncode command, which carries a Base64 form of the caller's pay-info string and
 * an MD5 signature, and passes the parsed reply to a handler. The constructor gathers the device
 * id, open id, app id and a single timestamp, encodes the pay info, hashes the concatenation and
 * stores the UTF-8 JSON as the body. Both callbacks wrap the outcome in a PayInfoEncodeResponse.
 */
package com.tencent.ysdk.shell.module.sandbox.business;

import android.util.Base64;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.encrypt.MD5;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.impl.freelogin.request.CloudGameRequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PayInfoEncodeRequest extends HttpRequest {
    private static final String CMD_ENCODE = "PayInfoEncode";
    private static final String TAG = "sandbox_pay";

    private HttpResponseHandler mHandler;

    public PayInfoEncodeRequest(String orignalPayInfo, HttpResponseHandler handler) {
        super(orignalPayInfo);

        JSONObject requestJson = new JSONObject();
        // These values are read once, so the hash below covers exactly the same strings and
        // timestamp that go into the JSON fields.
        String qImei = DeviceUtils.getQImei();
        String openId = UserApi.getInstance().getLoginRecord().open_id;
        String appId = YSDKSystem.getInstance().getQQAppId();
        String payInfo = orignalPayInfo;
        long time = System.currentTimeMillis();
        try {
            requestJson.put("imei", qImei);
            requestJson.put("openid", openId);
            requestJson.put("appid", appId);
            requestJson.put("timestamp", time);
            // getBytes() uses the platform default charset, and Base64.DEFAULT wraps its output
            // with newlines; those newlines also end up inside the hashed string.
            payInfo = Base64.encodeToString(orignalPayInfo.getBytes(), Base64.DEFAULT);
            requestJson.put("payInfo", payInfo);

            // The concatenation order is fixed: device id, open id, app id, encoded pay info, then
            // the timestamp in decimal, and a null value becomes the text "null". For example "q",
            // "o", "a", "cA==\n" and 1000 give "qoacA==\n1000" before hashing.
            String md5 = qImei + openId + appId + payInfo + time;
            md5 = MD5.toMD5(md5);
            requestJson.put("md5", md5);
            Logger.d(TAG, "PayInfoEncodeRequest: " + requestJson.toString());
        } catch (JSONException e) {
            Logger.e(TAG, "encode request is failed, " + e.getMessage());
            Logger.e(TAG, e);
            Logger.e(TAG, "encode request is failed, " + e.getMessage());
            Logger.e(TAG, e);
        }

        // This still runs after a JSONException and sends whatever fields were put before the
        // failure.
        super.data = YSDKTextUtils.getBytesUTF8(requestJson.toString());
        mHandler = handler;
    }

    @Override
    protected String getUrl() {
        return CloudGameRequestHelper.genReqUrl(CMD_ENCODE);
    }

    @Override
    protected void onRequestFailure(int errorCode, String msg) {
        PayInfoEncodeResponse response = new PayInfoEncodeResponse();
        response.parseFailureResponse(errorCode, msg);
        if (null != mHandler) {
            mHandler.onResponse(response);
        }
    }

    @Override
    protected void onRequestSuccess(int retCode, SafeJSONObject outputParamJson) {
        PayInfoEncodeResponse response = new PayInfoEncodeResponse();
        response.parseJson(outputParamJson);
        if (null != mHandler) {
            mHandler.onResponse(response);
        }
    }
}
