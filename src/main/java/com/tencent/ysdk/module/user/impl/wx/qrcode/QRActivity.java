package com.tencent.ysdk.module.user.impl.wx.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.ysdk.shell.module.user.impl.wx.qrcode.QRCodePresenter;

/**
 * Screen of the WX QR-code login, used when WeChat is not installed: shows the code to scan with
 * WeChat on another device; back cancels the login.
 */
public class QRActivity extends Activity {
    private IQRCodePresenter mPresenter;

    public static void enterActivity(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, QRActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = QRCodePresenter.getInstance(this);
        mPresenter.auth();
    }

    @Override
    public void onBackPressed() {
        mPresenter.responseAuthCancel();
    }

    @Override
    protected void onDestroy() {
        mPresenter.endAuth();
        super.onDestroy();
    }
}
