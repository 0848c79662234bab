/*
 * Receives WeChat's intents and lets the WeChat API pass them to onReq or onResp. Those callbacks
 * copy the result into extras on a new intent for YSDKApi.handleIntent, then finish. The activity
 * also finishes at once when there is no API or the API does not handle the intent.
 */
package com.tencent.tmgp.ksmysjhzol.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.shell.module.user.impl.wx.WXUserApi;

/**
 * WeChat answers here (sign-in, share) and wakes the game here. The answer becomes the wx_*
 * extras that the SDK reads, handed to YSDKApi.handleIntent.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the intent being handled.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        IWXAPI api = WXUserApi.getInstance().getWXApi();
        // When the API handles the intent, finishing is left to onReq or onResp.
        if (api == null || !api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        Intent intent = new Intent();
        intent.putExtra("wx_callback", "onReq");
        // A request carries no error, so onReq always sends ERR_OK.
        intent.putExtra("wx_errCode", BaseResp.ErrCode.ERR_OK);
        intent.putExtra("wx_transaction", req.transaction);
        intent.putExtra("wx_openId", req.openId);
        YSDKApi.handleIntent(intent);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent();
        intent.putExtra("wx_callback", "onResp");
        intent.putExtra("wx_errCode", resp.errCode);
        intent.putExtra("wx_errStr", resp.errStr);
        intent.putExtra("wx_transaction", resp.transaction);
        intent.putExtra("wx_openId", resp.openId);
        // A sign-in answer carries the authorisation code; any other answer, such as a share,
        // repeats errCode under wx_share_err_code.
        if (resp instanceof SendAuth.Resp) {
            intent.putExtra("wx_code", ((SendAuth.Resp) resp).code);
        } else {
            intent.putExtra("wx_share_err_code", resp.errCode);
        }
        YSDKApi.handleIntent(intent);
        finish();
    }
}
