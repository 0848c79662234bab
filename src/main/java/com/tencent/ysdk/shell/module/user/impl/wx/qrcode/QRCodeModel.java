/*
 * Fetches signed WeChat authorization parameters for the QR login from the YSDK server and returns
 * them through a callback. requestForAuthParam stores the caller's callback and builds a request.
 * The request carries the configured WeChat and QQ app ids, a fixed scope list, a random nonce and
 * a timestamp in seconds. The inner handler then passes the server's own values to onSuccess when
 * ret is 0, and calls onError otherwise. Only one callback is kept, so a second request made
 * before the first reply sends both replies to the newer callback.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.qrcode;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.user.impl.wx.request.WXUserScanForLoginCodeRequest;
import com.tencent.ysdk.shell.module.user.impl.wx.request.WXUserScanForloginResponse;

import java.security.SecureRandom;

public class QRCodeModel {


    private QRCodePresenter qrCodePresenter;
    private AuthParamCallBack callBack;


    public QRCodeModel(QRCodePresenter qrCodePresenter) {
        this.qrCodePresenter = qrCodePresenter;
    }


    public interface AuthParamCallBack {
        void onSuccess(String appid, String scope, String noncestr, String timestamp, String sign);

        void onError(int errCode, String errMsg);
    }

    public void requestForAuthParam(AuthParamCallBack callBack) {
        this.callBack = callBack;
        String appid = YSDKSystem.getInstance().getWXAppId();
        String qqId = YSDKSystem.getInstance().getQQAppId();
        // The nonce is a random long written as decimal text, so it may start with a minus sign.
        String noisStr = String.valueOf(new SecureRandom().nextLong());
        // Milliseconds are cut to whole seconds; for example, 12345678 ms becomes "12345".
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000l);
        WXScanLoginResponseHandler responseHandler = new WXScanLoginResponseHandler();
        WXUserScanForLoginCodeRequest userScanForLoginCodeRequest = new WXUserScanForLoginCodeRequest(appid,qqId, "snsapi_userinfo,snsapi_friend,snsapi_message", noisStr, timestamp, responseHandler);
        YSDKServer.getInstance().doRequest(userScanForLoginCodeRequest);

    }

    private class WXScanLoginResponseHandler implements HttpResponseHandler<WXUserScanForloginResponse> {

        @Override
        public void onResponse(WXUserScanForloginResponse gson) {
            Logger.d("QRCode",gson.toString());
            if (gson.ret == 0) {
                String appid = gson.appid;
                String scope = gson.scope;
                String noncestr = gson.noncestr;
                String timestamp = gson.timestamp;
                String sign = gson.signature;
                callBack.onSuccess(appid, scope, noncestr, timestamp, sign);
            } else {
                // On failure, the error code is taken from flag, not from ret.
                callBack.onError(gson.flag, gson.msg);
            }
        }
    }
}
