/*
 * Builds the signed request that exchanges a QQ login code for a cloud-game login. The body holds
 * the QQ app id and the code from CgInfo, and it is signed the same way as the cloud check
 * request, over the QQCodeLogin path. The CgInfo is kept so getUrl can add base parameters for its
 * platform and host user id. Both reply outcomes are wrapped in a QqCodeLoginResponse and passed
 * to the callback.
 */
package app.login.request;

import app.sdk.plugin.core.common.log.Logger;
import app.util.HmacCrypto;
import app.util.SafeJSONObject;
import app.util.StringUtils;
import app.sdk.plugin.core.module.user.login.cloudgame.CgInfo;

import android.util.Base64;

import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * QQ授权码登录云游戏请求
 */
public class QqCodeLoginRequest extends HttpRequest {
    private CgInfo loginInfo;
    private HttpResponseHandler callback;

    private String authDigest;
    private String timestamp;

    public QqCodeLoginRequest(CgInfo loginInfo, HttpResponseHandler callback) {
        super("");
        this.loginInfo = loginInfo;
        // Seconds since the epoch, shared by the signed payload and the Auth-Request-Time header.
        timestamp = String.valueOf(System.currentTimeMillis() / 1000);

        JSONObject loginObj = new JSONObject();
        try {
            loginObj.put("appID", com.tencent.ysdk.shell.framework.YSDKSystem.getInstance().getQQAppId());
            loginObj.put("loginCode", loginInfo.getLoginCode());
        } catch (Exception e) {
            Logger.error("YSDK_CG_LOGIN", "create qq authCode login params fail."
                    + e.getMessage());
        }

        String loginJson = loginObj.toString();
        data = StringUtils.toBytes(loginJson);
        // The path must match the QQCodeLogin command built in getUrl(), or the digest will not
        // correspond to the URL.
        String authPayload = StringUtils.join("\n", new String[]{"POST", "/cmd/QQCodeLogin", "json", "ysdk",
                timestamp, loginJson});
        byte[] bytesAuthPayload = StringUtils.toBytes(authPayload);
        byte[] secertData = HmacCrypto.sign(bytesAuthPayload, StringUtils.toBytes("YOUR_AUTH_SECRET"));
        // NO_WRAP keeps the digest on one line for the Auth-Secret-Digest header.
        String signature = Base64.encodeToString(secertData, Base64.NO_WRAP);
        authDigest = signature;
        this.callback = callback;
    }

    @Override
    protected void onRequestSuccess(int ret, SafeJSONObject bodyObj) {
        HttpResponse response = new QqCodeLoginResponse();
        response.parseSuccessResponse(ret, bodyObj);
        // Without a callback, the parsed response is dropped.
        if (null != callback) {
            callback.onResponse(response);
        }
    }

    @Override
    protected void onRequestFailure(int ret, String errMsg) {
        HttpResponse response = new QqCodeLoginResponse();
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
            paramUrl = getBaseParams(loginInfo.getPlatform(), loginInfo.getHostUserId());
        } catch (Exception e) {
            // On failure, the URL is sent without base parameters.
            Logger.error("YSDK_CG_LOGIN", "build qqCodeLogin url fail."
                    + e.getMessage());
        }
        return ApiUrl.buildUrl("QQCodeLogin") + paramUrl;
    }
}
