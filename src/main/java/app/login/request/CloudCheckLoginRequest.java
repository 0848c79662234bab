/*
 * Builds the signed HTTP request for the cloud-game login check. The constructor turns a CgInfo
 * into a JSON body with host app, device, channel and version fields. It then signs the method,
 * path, content type, secret id, timestamp and body with HmacCrypto and keeps the Base64 digest.
 * setURLConnectionCustomParam sends that digest with the same id and timestamp as headers, and
 * getUrl targets the CloudCheckLoginV2 command. Success and failure replies are both wrapped in a
 * CloudFreeLoginResponse and passed to the callback.
 */
package app.login.request;

import app.sdk.plugin.core.common.device.DeviceInfo;
import app.sdk.plugin.core.common.log.Logger;
import app.util.HmacCrypto;
import app.util.SafeJSONObject;
import app.util.StringUtils;
import app.sdk.plugin.core.module.user.login.cloudgame.CgInfo;
import app.login.freelogin.FreeLoginRet;
import app.login.freelogin.FreeLoginUserModule;

import android.util.Base64;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cloud game login request
 */
public class CloudCheckLoginRequest extends HttpRequest {

    private HttpResponseHandler callback;
    private String loginJson;

    private String authDigest;
    private String timestamp;
    private String hostUserId;

    public CloudCheckLoginRequest(CgInfo cgInfo, HttpResponseHandler callback) {
        super("");
        if (null != cgInfo) {
            try {
                Logger.info("YSDK_CG_LOGIN", "cgInfo= " + cgInfo.toString());

                // Seconds since the epoch. The same string goes into the signed payload and the
                // Auth-Request-Time header, so both must come from this one field.
                timestamp = String.valueOf(System.currentTimeMillis() / 1000);

                // The body starts from the login info JSON in cgInfo, and the fields below are
                // added to it; keys with the same names are overwritten.
                JSONObject loginObj = new JSONObject(cgInfo.getLoginInfo());

                // 宿主应用信息
                loginObj.put("hostAppid", cgInfo.getHostAppId());
                hostUserId = cgInfo.getHostUserId();
                loginObj.put("hostUserID", hostUserId);

                loginObj.put("imei", DeviceInfo.getImei());
                loginObj.put("channel", YSDKApi.getChannelId());
                loginObj.put("regchannel", YSDKApi.getRegisterChannelId());

                loginObj.put("platform", "yybcloudgame");
                loginObj.put("version", YSDKApi.getVersion());
                loginObj.put("openappid", com.tencent.ysdk.shell.framework.YSDKSystem.getInstance().getQQAppId());
                loginObj.put("offerid", cgInfo.getOfferId());

                loginObj.put("loginMode", cgInfo.getLoginMode());
                loginObj.put("cloudPayToken", cgInfo.getCloudPayToken());
                loginJson = loginObj.toString();
            } catch (JSONException e) {

                // If building the JSON fails, the failure is reported with flag 103101 and the raw
                // login info becomes the body unchanged, so the request is still signed and sent.
                FreeLoginRet loginRet = new FreeLoginRet();
                loginRet.ret = -1;
                loginRet.flag = 103101;
                loginRet.msg = "request exception:" + e.toString() + ", loginInfo:" + cgInfo.getLoginInfo();

                FreeLoginUserModule.reportFreeLoginEvent(loginRet, System.currentTimeMillis() / 1000);
                loginJson = cgInfo.getLoginInfo();
                Logger.exception("sandbox", e);
            }
        } else {
            // With no CgInfo the body is empty, and timestamp and hostUserId stay null.
            loginJson = "";
        }
        // 请求体含支付token，只记录长度
        Logger.info("YSDK_FREE_LOGIN", "CloudGameFreeloginRequest>> length=" + loginJson.length());
        Logger.info("YSDK_CG_LOGIN", "CloudGameFreeloginRequest>> length=" + loginJson.length());

        data = StringUtils.toBytes(loginJson);
        // The signed payload is six newline-joined fields: method, path, content type, secret id,
        // timestamp, body. The path must match the command in getUrl(), and the headers must carry the
        // same id and timestamp. For example:
        // "POST\n/cmd/CloudCheckLoginV2\njson\nysdk\n<T>\n<body>".
        String authPayload = StringUtils.join("\n", new String[]{"POST", "/cmd/CloudCheckLoginV2", "json", "ysdk",
                timestamp, loginJson});
        byte[] bytesAuthPayload = StringUtils.toBytes(authPayload);
        byte[] secertData = HmacCrypto.sign(bytesAuthPayload, StringUtils.toBytes("YOUR_AUTH_SECRET"));
        // NO_WRAP keeps the Base64 digest on one line, as an HTTP header value needs.
        String signature = Base64.encodeToString(secertData, Base64.NO_WRAP);
        authDigest = signature;
        this.callback = callback;
    }

    @Override
    protected void onRequestSuccess(int ret, SafeJSONObject bodyObj) {
        HttpResponse response = new CloudFreeLoginResponse();
        response.parseSuccessResponse(ret, bodyObj);
        // With no callback, the parsed response is dropped.
        if (null != callback) {
            callback.onResponse(response);
        }
    }

    @Override
    protected void onRequestFailure(int ret, String errMsg) {
        HttpResponse response = new CloudFreeLoginResponse();
        response.parseFailureResponse(ret, errMsg);
        if (null != callback) {
            callback.onResponse(response);
        }
    }

    @Override
    public void setURLConnectionCustomParam(HttpURLConnection conn) {
        super.setURLConnectionCustomParam(conn);
        conn.setRequestProperty("Content-Type", "json");
        conn.setRequestProperty("Auth-Secret-ID", "ysdk");
        conn.setRequestProperty("Auth-Secret-Digest", authDigest);
        conn.setRequestProperty("Auth-Request-Time", String.valueOf(timestamp));
    }

    @Override
    protected String getUrl() {
        String paramUrl = "";
        try {
            // Base parameters use the QQ platform with the host user id. If building them throws,
            // the URL is sent without them.
            paramUrl = getBaseParams(ePlatform.QQ, hostUserId);
        } catch (Exception e) {
        }
        return ApiUrl.buildUrl("CloudCheckLoginV2") + paramUrl;
    }
}
