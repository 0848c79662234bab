/*
 * Parses the QQ code login reply and converts it into a QqAuthLoginResult. parseJson sets ret,
 * flag and msg for each failure case and stores the tokens only on success. toAuthLoginResult
 * copies ret, the open id and the tokens, and derives expiry times from the current time.
 */
package app.login.request;

import app.sdk.plugin.core.common.log.Logger;
import app.util.SafeJSONObject;
import app.sdk.plugin.core.module.user.login.auth.QqAuthLoginResult;

import com.tencent.ysdk.shell.framework.request.HttpResponse;

import org.json.JSONObject;

/**
 * QQ授权码登录云游戏回复
 */
public class QqCodeLoginResponse extends HttpResponse {
    private String openId;
    private String accessToken;
    private String refreshToken;
    private String payToken;
    private long expiresIn;

    /**
     * 转换为授权登录结果
     */
    public QqAuthLoginResult toAuthLoginResult() {
        QqAuthLoginResult ret = new QqAuthLoginResult();

        ret.ret = this.ret;
        // flag is always 0 here; the outcome is carried by ret alone. Any non-zero this.ret gets the
        // same failure message.
        ret.flag = 0;

        ret.msg = ret.ret == 0 ? "qq code login succ!" : "qq code login fail";

        // Expiry times are in seconds: accessTokenExpire is now plus expiresIn, and expireTime is
        // now plus 518400, six days. Example: now 1000 and expiresIn 7200 give 8200 and 519400.
        // refreshToken is not copied.
        long curTime = System.currentTimeMillis() / 1000;

        ret.open_id = openId;
        ret.accessToken = accessToken;
        ret.create_timestamp = curTime;
        ret.payToken = payToken;
        ret.accessTokenExpire = curTime + expiresIn;
        ret.expireTime = curTime + 518400L;
        return ret;
    }

    @Override
    public void parseJson(SafeJSONObject json) {
        if (null == json) {
            ret = 1002;
            flag = 103105;
            msg = "qqCode login fail.result is empty";
            Logger.error("YSDK_CG_LOGIN", "qqCodeLogin result is null");
            return;
        }
        // The local msg hides the field, so the server message is only logged, and the field is
        // set through this.msg.
        int code = json.optInt("code");
        String msg = json.optString("errmsg");
        if (code != 0) {
            Logger.error("YSDK_CG_LOGIN", "qq code login fail.code= " + code + " , msg= " + msg);
            // Failures are told apart by flag: 103105 for no body, 103106 for no data, otherwise
            // the non-zero server code, with ret -1 in the last two cases.
            ret = -1;
            flag = code;
            this.msg = "qq code login request fail.";
            return;
        }

        JSONObject data = json.optJSONObject("data");
        if (null == data) {
            ret = -1;
            flag = 103106;
            this.msg = "qq code login data empty";
            return;
        }

        // From here on, ret is the data object's ret. A missing ret reads as 0, and optString and
        // optLong give empty strings and 0 for missing fields.
        ret = data.optInt("ret");
        this.msg = data.optString("errmsg");
        openId = data.optString("openID");
        accessToken = data.optString("accessToken");
        refreshToken = data.optString("refreshToken");
        payToken = data.optString("payToken");
        expiresIn = data.optLong("expiresIn");
    }

    @Override
    public String toString() {
        return "CloudGameQQAuthLoginResponse{"
                + "openId='" + openId + '\''
                + ", accessToken='" + accessToken + '\''
                + ", refreshToken='" + refreshToken + '\''
                + ", payToken='" + payToken + '\''
                + ", expires=" + expiresIn
                + '}';
    }
}
