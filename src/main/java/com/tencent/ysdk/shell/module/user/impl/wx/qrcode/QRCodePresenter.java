/*
 * Runs a WeChat login in which the QR code is scanned on another device, then hands the outcome to
 * the SDK in the same Intent form as a reply from the WeChat app. auth shows a loading view and
 * asks QRCodeModel for signed parameters. On success, requestQRCode passes them to the WeChat
 * OpenSDK diff-device OAuth. Its listener shows the QR image, marks the scan and, at the end,
 * hides the code and calls responseAuthResult. That method, like responseAuthCancel, builds an
 * Intent for the app's launch activity class, passes it to YSDKSystem.handleIntent and finishes
 * the host activity. Each stage reports a stat event through reportWXScanEvent.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.ysdk.module.user.impl.wx.qrcode.IQRCodePresenter;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.util.HashMap;
import java.util.Map;

public class QRCodePresenter implements IQRCodePresenter {

    private Activity mActivity;

    /**
     * Created on the first requestQRCode call and reused after that; endAuth stops it and clears
     * its listeners.
     */
    private IDiffDevOAuth oAuth;

    QRCodeView qrCodeView;
    private QRCodeModel qrCodeModel;
    private static final String STAT_LOGIN_PLATFORM_WX = "wx";
    private static final String EVENT_SCAN = "YSDK_User_Login_FirstScanLogin_WX_SCAN";
    private static final String EVENT_API = "YSDK_User_Login_FirstScanLogin_WX_API_REQUEST";
    private static final String EVENT_START = "YSDK_User_Login_FirstScanLogin_WX_START";
    private static final String EVENT_RESULT = "YSDK_User_Login_FirstScanLogin_WX_RESULT";
    /**
     * Error code for the start event, used when auth throws before the parameter request is sent.
     */
    private static final int ERROR_CODE_NATIVE = -1000;

    /**
     * Builds a new presenter, with its own view and model, on every call; no instance is cached.
     */
    public static QRCodePresenter getInstance(Activity context) {

        return new QRCodePresenter(context);
    }

    public QRCodePresenter(Activity context) {
        this.mActivity = context;
        qrCodeView = new QRCodeView(this);
        qrCodeModel = new QRCodeModel(this);
    }

    /**
     * Called from the model's success callback; the server-signed values go unchanged to
     * oAuth.auth, which starts fetching the QR image.
     */
    final void requestQRCode(String appid, String scope, String noncestr, String timestamp, String sign) {
        Logger.d("QRCode","QRAuth requestQRCode");
        Logger.d("YSDK_LOGIN_WX", "wx auth");
        if (oAuth == null) {
            oAuth = DiffDevOAuthFactory.getDiffDevOAuth();
        }

        OAuthListener listener = new OAuthListener() {

            //认证结束时的回调
            @Override
            public void onAuthFinish(OAuthErrCode errCode, String authCode) {
                Logger.d("YSDK_LOGIN_WX", "wx auth finish " + errCode.name());
                // The QR image is hidden first; then the numeric code and enum name of errCode
                // become wx_errCode and wx_errStr of the result Intent.
                qrCodeView.hideQRCode();
                responseAuthResult(errCode.getCode(), errCode.name(), authCode);

            }
            //成功获取到二维码时的回调
            @Override
            public void onAuthGotQrcode(String path, byte[] bitmapBytes) {
                // bitmapBytes may be null; the log then shows 0, but the value is still passed to
                // showQRCode as it is.
                Logger.d("QRCode", "QRCode Path :" + path);
                Logger.d("QRCode", "QRCode byte length :" + (bitmapBytes == null ? 0 : bitmapBytes.length));
                qrCodeView.showQRCode(bitmapBytes);
                qrCodeView.hideLoading();
            }
            //二维码被扫描时回调，无参数
            @Override
            public void onQrcodeScanned() {
                // A scan does not end the flow; the final result arrives later in onAuthFinish.
                qrCodeView.showScanedInfo();
                reportWXScanEvent(EVENT_SCAN, "", 0, "", null, System.currentTimeMillis(), true);

            }
        };

        //获取到认证结果后，在onAuthFinish回调中结束认证流程
        oAuth.auth(appid, scope, noncestr, timestamp, sign, listener);

    }

    /**
     * 获取认证参数
     */
    private void requestQRCodeParam() {
        // The model call is asynchronous. Success chains into requestQRCode and reports EVENT_API
        // with code 0. Failure hides the loading view and reports the server's code and message,
        // and no QR image is shown.
        Logger.d("QRCode","QRAuth requestQRCodeParam");

        qrCodeModel.requestForAuthParam(new QRCodeModel.AuthParamCallBack() {
            @Override
            public void onSuccess(String appid, String scope, String noncestr, String timestamp, String sign) {
                Logger.d("YSDK_LOGIN_WX", "wx request qr succ");
                requestQRCode(appid, scope, noncestr, timestamp, sign);
                reportWXScanEvent(EVENT_API, "", 0, "", null, System.currentTimeMillis(), true);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Logger.d("YSDK_LOGIN_WX", "wx request qr fail " + errCode + " , msg " + errMsg);
                qrCodeView.hideLoading();
                Logger.e("QRCode", "ErrCode: " + errCode + " Err:" + errMsg);
                reportWXScanEvent(EVENT_API, "", errCode, errMsg, null, System.currentTimeMillis(), true);
            }
        });
    }

    /**
     * EVENT_START is reported once the parameter request has been sent, not when it is answered;
     * only a synchronous exception here yields ERROR_CODE_NATIVE.
     */
    @Override
    public void auth() {
        Logger.d("QRCode","QRAuth Start");
        Logger.d("YSDK_LOGIN_WX", "wx qr auth");
        try {
            qrCodeView.showLoading();
            requestQRCodeParam();
            reportWXScanEvent(EVENT_START,"",0,"",null,System.currentTimeMillis(),true);

        } catch (Exception e) {
            e.printStackTrace();
            reportWXScanEvent(EVENT_START, "", ERROR_CODE_NATIVE, "Native Exception", null, System.currentTimeMillis(), true);
        }
    }

    /**
     * Stops the OAuth session and removes the listeners that requestQRCode registered; does
     * nothing if no QR code was ever requested.
     */
    @Override
    public void endAuth() {
        Logger.d("QRCode","QRAuth Stop");
        if (oAuth != null) {
            oAuth.stopAuth();
            //记得remove
            oAuth.removeAllListeners();
        }
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Sends one API event with device info. For EVENT_RESULT it also sends a login success or
     * failure event, chosen by whether errorCode equals the code of WechatAuth_Err_OK. A map
     * passed in by the caller is filled in place, not copied; every caller here passes null, so a
     * fresh map is used.
     */
    protected void reportWXScanEvent(String eventCode, String ticket, int errorCode, String errorMsg, Map map, long timeSpan, boolean result) {
        Map<String, String> data = (map != null) ? map : new HashMap<String, String>();
        try {
            // Concatenation with an empty string stores a null ticket as the text "null".
            data.put("ticket", "" + ticket);
            data.put("channel", YSDKSystem.getInstance().getChannelId());
            data.put("offerid", YSDKSystem.getInstance().getOfferId());
            data.put("loginPlatform", STAT_LOGIN_PLATFORM_WX);
            data.put("loginType", "5");
            data.put("loginErrorCode", String.valueOf(errorCode));
        } catch (Exception e) {
            e.printStackTrace();
        }
        StatHelper.reportApiEventWithDeviceInfo(eventCode, errorCode, errorMsg, data, timeSpan, result);
        if (eventCode.equals(EVENT_RESULT)) {
            String kv =
                    (errorCode == OAuthErrCode.WechatAuth_Err_OK.getCode())
                            ? "YSDK_User_Login_Success" : "YSDK_User_Login_Fail";
            StatHelper.reportEventData(kv, errorCode, errorMsg, data, timeSpan, result, StatConstants.EventType.Click, "");
        }
    }

    /**
     * 微信扫码取消回调
     */
    @Override
    public void responseAuthCancel() {
        Logger.d("QRCode","QRAuth responseAuthCancel");
        // getLaunchIntentForPackage returns null when the package has no launcher activity; the
        // exception that follows is caught, and the activity is still finished.
        PackageManager pm = mActivity.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(mActivity.getPackageName());
        try {
            String entryActivityName = launchIntent.getComponent().getClassName();

            Class<?> entryClazz = Class.forName(entryActivityName);
            Intent intent = new Intent(mActivity, entryClazz);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("wx_callback", "onResp");
            // A cancel is sent as BaseResp's user-cancel code, with the enum name of the QR cancel
            // and an empty auth code.
            intent.putExtra("wx_errCode", BaseResp.ErrCode.ERR_USER_CANCEL);
            intent.putExtra("wx_errStr", OAuthErrCode.WechatAuth_Err_Cancel.name());
            intent.putExtra("wx_transaction", "YSDKAuthLogin");
            intent.putExtra("wx_code", "");

            YSDKSystem.getInstance().handleIntent(intent);
            // Unlike in responseAuthResult, the stat event here comes after handleIntent, so an
            // exception in handleIntent skips it.
            reportWXScanEvent(EVENT_RESULT, "", OAuthErrCode.WechatAuth_Err_Cancel.getCode(), OAuthErrCode.WechatAuth_Err_Cancel.name(), null, System.currentTimeMillis(), true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mActivity.finish();
        }
    }

    /**
     * Receives the OAuth outcome; authCode is used both as the stat ticket and as wx_code in the
     * Intent.
     */
    public void responseAuthResult(int errCode, String errStr, String authCode) {
        Logger.d("QRCode","QRAuth responseAuthResult");
        Logger.d("YSDK_LOGIN_WX", "wx responseAuthResult " + errCode + " , errStr : " + errStr);
        // 获取项目package name
        PackageManager pm = mActivity.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(mActivity.getPackageName());
        try {
            String entryActivityName = launchIntent.getComponent().getClassName();

            Class<?> entryClazz = Class.forName(entryActivityName);
            Intent intent = new Intent(mActivity, entryClazz);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("wx_callback", "onResp");
            // WXUserModule reads the code as a BaseResp.ErrCode: a QR cancel is the user's cancel.
            intent.putExtra("wx_errCode", errCode == OAuthErrCode.WechatAuth_Err_Cancel.getCode()
                    ? BaseResp.ErrCode.ERR_USER_CANCEL : errCode);
            intent.putExtra("wx_errStr", errStr);
            intent.putExtra("wx_transaction", "YSDKAuthLogin");
            intent.putExtra("wx_code", authCode);
            // Reported before handleIntent, so the result event is sent even if handling the
            // Intent throws.
            reportWXScanEvent(EVENT_RESULT, authCode, errCode, errStr, null, System.currentTimeMillis(), true);
            Logger.d("YSDK_LOGIN_WX", "wx handleIntent");
            YSDKSystem.getInstance().handleIntent(intent);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not the Intent was delivered, so the QR screen is always closed.
            mActivity.finish();
        }
    }

}
