/*
 * Builds the signed POST that asks the server to check a free login. The constructor adds device,
 * channel, version and FreeLoginUserApiImpl values to the login-info JSON. It keeps the UTF-8 body
 * and an HMAC-SHA256 digest of it. setURLConnectionCustomParam sends the digest and its timestamp
 * as headers. Success and failure are both wrapped in CloudGameFreeloginResponse and passed to the
 * handler given at construction.
 */
package com.tencent.ysdk.shell.module.user.impl.freelogin.request;

import android.text.TextUtils;
import android.util.Base64;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.CipherUtils;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.user.impl.freelogin.FreeLoginRet;
import com.tencent.ysdk.shell.module.user.impl.freelogin.FreeLoginUserApiImpl;
import com.tencent.ysdk.shell.module.user.impl.freelogin.FreeLoginUserModule;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudGameFreeloginRequest extends HttpRequest {

    private static final String CMD_CLOUD_LOGIN = "CloudCheckLoginV2";

    private static final String SECRET_ID = "ysdk";
    private static final String SECRET_KEY = "<SECRET_KEY>";
    private static final String CONTENT_TYPE = "json";
    // 请求参数header字段
    private static final String HEADER_PARAMS_AUTH_SECRET_ID = "Auth-Secret-ID";
    private static final String HEADER_PARAMS_AUTH_SECRET_DIGEST = "Auth-Secret-Digest";
    private static final String HEADER_PARAMS_AUTH_REQUEST_TIME = "Auth-Request-Time";

    /**
     * The body that is sent: the enriched JSON, or the raw input when that input is empty or not
     * valid JSON.
     */
    private String mLoginInfo;

    // api 给到的请求的摘要
    private String mSecretDigest;
    // 请求签名的时间
    private String mCurrTime;
    // api回调
    private HttpResponseHandler mRspHandler;

    /**
     * Stays null when loginInfo is empty, because only the non-empty branch sets it.
     */
    private String openId;

    public CloudGameFreeloginRequest(String loginInfo, HttpResponseHandler rspHandler) {
        super("");
        if (!TextUtils.isEmpty(loginInfo)) {
            try {
                // Taken once before signing, so the digest and the Auth-Request-Time header use
                // the same second.
                mCurrTime = String.valueOf(System.currentTimeMillis() / 1000);
                JSONObject jsonObject = new JSONObject(loginInfo);
                // hostAppid 和 hostUserID 转为字符串类型传递
                jsonObject.put("hostAppid", String.valueOf(jsonObject.opt("hostAppid")));
                // A missing hostUserID becomes the string "null", because opt returns null and
                // String.valueOf turns that into "null".
                openId = String.valueOf(jsonObject.opt("hostUserID"));
                jsonObject.put("hostUserID", openId);
                jsonObject.put("imei", DeviceUtils.getQImei());
                jsonObject.put("channel", YSDKApi.getChannelId());
                jsonObject.put("regchannel", YSDKApi.getRegisterChannelId());
                jsonObject.put("platform", "yybcloudgame");
                jsonObject.put("version", YSDKApi.getVersion());
                jsonObject.put("openappid", YSDKSystem.getInstance().getQQAppId());
                jsonObject.put("offerid", FreeLoginUserApiImpl.getInstance().getOfferId());
                jsonObject.put("loginMode", FreeLoginUserApiImpl.getInstance().getLoginMode());
                jsonObject.put("cloudPayToken", FreeLoginUserApiImpl.getInstance().getPayToken());
                this.mLoginInfo = jsonObject.toString();
            } catch (JSONException e) {
                // A parse failure is reported at once with flag 103101, but the raw loginInfo is
                // still sent as the body.
                FreeLoginRet freeLoginRet = new FreeLoginRet();
                freeLoginRet.ret = -1;
                freeLoginRet.flag = 103101;
                freeLoginRet.msg = "request exception:" + e.toString() + ", loginInfo:" + loginInfo;
                long requestStartTime = System.currentTimeMillis() / 1000;
                FreeLoginUserModule.reportFreeLoginEvent(freeLoginRet, requestStartTime);

                this.mLoginInfo = loginInfo;
                Logger.e("sandbox", e);
            }
        } else {
            this.mLoginInfo = loginInfo;
        }

        // 请求体含支付token，不输出到日志
        Logger.d("YSDK_FREE_LOGIN", "CloudGameFreeloginRequest>>" + openId);
        // The body bytes and the signature come from the same string, so the digest covers exactly
        // what is sent.
        this.data = YSDKTextUtils.getBytesUTF8(this.mLoginInfo);
        this.mSecretDigest = getSign(this.mLoginInfo);
        this.mRspHandler = rspHandler;
    }

    @Override
    protected String getUrl() {
        String baseParams = "";
        // If getBaseParams throws, the exception is ignored and the URL is only the command URL.
        try {
            baseParams = getBaseParams(ePlatform.QQ, openId);
        } catch (Exception e) {
        }
        return CloudGameRequestHelper.genReqUrl(CMD_CLOUD_LOGIN) + baseParams;
    }

    @Override
    protected void onRequestFailure(int code, String failureMsg) {
        CloudGameFreeloginResponse rsp = new CloudGameFreeloginResponse();
        rsp.parseFailureResponse(code, failureMsg);
        if (mRspHandler != null) {
            mRspHandler.onResponse(rsp);
        }
    }

    @Override
    protected void onRequestSuccess(int httpRspCode, SafeJSONObject httpRspMsg) {
        CloudGameFreeloginResponse rsp = new CloudGameFreeloginResponse();
        rsp.parseSuccessResponse(httpRspCode, httpRspMsg);
        if (mRspHandler != null) {
            mRspHandler.onResponse(rsp);
        }
    }

    @Override
    public void setURLConnectionCustomParam(HttpURLConnection connection) {
        super.setURLConnectionCustomParam(connection);
        connection.setRequestProperty("Content-Type", CONTENT_TYPE);
        connection.setRequestProperty(HEADER_PARAMS_AUTH_SECRET_ID, SECRET_ID);
        connection.setRequestProperty(HEADER_PARAMS_AUTH_SECRET_DIGEST, mSecretDigest);
        connection.setRequestProperty(HEADER_PARAMS_AUTH_REQUEST_TIME, String.valueOf(mCurrTime));
    }


    /**
     * Joins the parts with line breaks, for example
     * "POST\n/cmd/CloudCheckLoginV2\njson\nysdk\n1700000000\n{...}". It then takes the HMAC-SHA256
     * of that string with SECRET_KEY and Base64-encodes the result.
     */
    private String getSign(String postData) {
        String signStr = YSDKTextUtils.join("\n",
                new String[]{"POST", "/cmd/" + CMD_CLOUD_LOGIN, CONTENT_TYPE, SECRET_ID, mCurrTime, postData});

        byte[] hmacSHA256EncryptResult = CipherUtils.hmacSha256(YSDKTextUtils.getBytesUTF8(signStr),
                YSDKTextUtils.getBytesUTF8(SECRET_KEY));
        // NO_WRAP: a header value may not hold the line break that DEFAULT appends.
        String encodeSign = Base64.encodeToString(hmacSHA256EncryptResult, Base64.NO_WRAP);
        return encodeSign;
    }

}
