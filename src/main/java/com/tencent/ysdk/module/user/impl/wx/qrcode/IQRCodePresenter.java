package com.tencent.ysdk.module.user.impl.wx.qrcode;

/**
 * Drives the WX QR-code login shown by QRActivity.
 */
public interface IQRCodePresenter {
    void auth();

    void endAuth();

    void responseAuthCancel();
}
