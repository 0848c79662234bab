/*
 * launchRemotePay builds a query string from the Midas request and sends it to the server. On a
 * good reply it stores the callback and sends event 1001 with the encoded info through PipeSender.
 * onRemotePayResult, reached when event 1002 arrives, takes the stored callback, clears it and
 * fills an APMidasResponse from the reply map. Only one callback is held at a time, so a launch
 * made before the previous result arrives replaces the waiting callback.
 */
package com.tencent.ysdk.shell.module.sandbox;

import android.text.TextUtils;

import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.sandbox.business.PayInfoEncodeRequest;
import com.tencent.ysdk.shell.module.sandbox.business.PayInfoEncodeResponse;
import com.tencent.ysdk.shell.module.sandbox.pipe.PipeSender;

import java.util.HashMap;
import java.util.Map;

/**
 * Pay in the YYB sandbox: the Midas request goes to the server for encoding (PayInfoEncode), the
 * encoded pay info goes to YYB through the pipe, and YYB's pay result comes back through
 * PipeEventHandler to the waiting Midas callback.
 */
public class SandboxPayModule {
    private static final String TAG = "sandbox_pay";
    public static final int EVENT_LAUNCH_PAY = 1001;
    public static final int EVENT_PAY_RESULT = 1002;

    /**
     * Created eagerly when the class loads.
     */
    private static final SandboxPayModule sInstance = new SandboxPayModule();
    /**
     * Callback waiting for YYB's result; set only after a successful encode and cleared as soon as
     * a result arrives.
     */
    private IAPMidasPayCallBack mPendingCallBack;

    public static SandboxPayModule getInstance() {
        return sInstance;
    }

    public void launchRemotePay(APMidasBaseRequest req, final IAPMidasPayCallBack callBack) {
        StringBuilder info = new StringBuilder();
        // A non-empty sandbox offer id from SandboxConfig overrides the request's own. Values are
        // appended as they are, giving for example offerId=A&openId=B&...&isCanChange=true.
        info.append("offerId=").append(TextUtils.isEmpty(SandboxConfig.getOfferId()) ? req.offerId : SandboxConfig.getOfferId())
                .append("&openId=").append(req.openId).append("&openKey=").append(req.openKey)
                .append("&sessionId=").append(req.sessionId).append("&sessionType=").append(req.sessionType)
                .append("&pf=").append(req.pf).append("&pfKey=").append(req.pfKey)
                .append("&zoneId=").append(req.zoneId).append("&isCanChange=").append(req.isCanChange);
        // Game requests add saveValue, and goods requests add tokenType, prodcutId and
        // goodsTokenUrl; any other request type sends only the common fields.
        if (req instanceof APMidasGameRequest) {
            info.append("&saveValue=").append(((APMidasGameRequest) req).saveValue);
        } else if (req instanceof APMidasGoodsRequest) {
            APMidasGoodsRequest goods = (APMidasGoodsRequest) req;
            info.append("&tokenType=").append(goods.tokenType).append("&prodcutId=").append(goods.prodcutId)
                    .append("&goodsTokenUrl=").append(goods.goodsTokenUrl);
        }
        YSDKServer.getInstance().doRequest(new PayInfoEncodeRequest(info.toString(),
                new HttpResponseHandler<PayInfoEncodeResponse>() {
                    @Override
                    public void onResponse(PayInfoEncodeResponse response) {
                        // A non-zero ret or an empty payInfo fails at once with ret as the result
                        // code, or -1 when ret was 0. For example, ret 0 with an empty payInfo
                        // gives resultCode -1.
                        if (response.ret != 0 || TextUtils.isEmpty(response.mPayInfo)) {
                            Logger.e(TAG, "pay info encode failed, ret=" + response.ret + " " + response.msg);
                            APMidasResponse failed = new APMidasResponse();
                            failed.resultCode = response.ret != 0 ? response.ret : -1;
                            failed.resultMsg = "pay info encode failed:" + response.msg;
                            callBack.MidasPayCallBack(failed);
                            return;
                        }
                        // Stored before the pipe event is sent, so that a result arriving right
                        // away finds it.
                        mPendingCallBack = callBack;
                        Map params = new HashMap();
                        params.put("payInfo", response.mPayInfo);
                        PipeSender.getInstance().sendIPCEvent(EVENT_LAUNCH_PAY, params);
                    }
                }));
    }

    /** YYB's pay result: the same fields as an APMidasResponse, handed to the waiting callback. */
    public Map onRemotePayResult(Map params) {
        Map reply = new HashMap();
        // Read and cleared first, so a duplicate result finds no callback and answers ret -1
        // instead of calling the game twice.
        IAPMidasPayCallBack callBack = mPendingCallBack;
        mPendingCallBack = null;
        if (callBack == null) {
            reply.put("ret", -1);
            return reply;
        }
        APMidasResponse response = new APMidasResponse();
        // Missing or unparsable numbers fall back to -1, except realSaveNum, which falls back to
        // 0.
        response.resultCode = intOf(params.get("resultCode"), -1);
        response.resultMsg = strOf(params.get("resultMsg"));
        response.payChannel = intOf(params.get("payChannel"), -1);
        response.payState = intOf(params.get("payState"), -1);
        response.provideState = intOf(params.get("provideState"), -1);
        response.realSaveNum = intOf(params.get("realSaveNum"), 0);
        response.extendInfo = strOf(params.get("extendInfo"));
        callBack.MidasPayCallBack(response);
        reply.put("ret", 0);
        return reply;
    }

    private static String strOf(Object value) {
        // Null becomes an empty string rather than the text "null".
        return value == null ? "" : String.valueOf(value);
    }

    private static int intOf(Object value, int def) {
        try {
            // String.valueOf(null) is "null", which fails to parse, so a missing key also yields
            // def. For example, "12" gives 12 and "1.5" gives def.
            return Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
