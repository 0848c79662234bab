/*
 * Builds the QR-code login screen on the presenter's activity. It gives the presenter show and
 * hide calls for a loading view, the code image with its tips, and a scanned notice. The close
 * button calls the presenter's cancel. Views are looked up once in the constructor, which is not
 * posted to the UI thread, so it must be called there before any other method.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.qrcode;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.tencent.ysdk.shell.libware.ui.res.Res;

/**
 * The QR-code login screen (layout com_tencent_ysdk_qrcode) on the presenter's activity. Every
 * change runs on the UI thread, whatever thread the presenter is called on.
 */
public class QRCodeView {
    private final Activity mActivity;
    private final View mLoading;
    private final ImageView mQRCode;
    private final View mTips;
    private final View mScanned;

    public QRCodeView(final QRCodePresenter presenter) {
        mActivity = presenter.getActivity();
        // Replaces the whole content of the activity. The findViewById calls below depend on this
        // coming first.
        mActivity.setContentView(Res.layout("com_tencent_ysdk_qrcode"));
        mLoading = mActivity.findViewById(Res.id("com_tencent_ysdk_qrcode_loading"));
        mQRCode = (ImageView) mActivity.findViewById(Res.id("com_tencent_ysdk_qrcode_image"));
        mTips = mActivity.findViewById(Res.id("com_tencent_ysdk_qrcode_tips"));
        mScanned = mActivity.findViewById(Res.id("com_tencent_ysdk_qrcode_scanned"));
        mActivity.findViewById(Res.id("com_tencent_ysdk_qrcode_close")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.responseAuthCancel();
                    }
                });
    }

    /**
     * runOnUiThread runs the change at once when already on the UI thread and queues it otherwise,
     * so calls made from one thread keep their order.
     */
    private void show(final View view, final int visibility) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(visibility);
            }
        });
    }

    public void showLoading() {
        show(mLoading, View.VISIBLE);
    }

    public void hideLoading() {
        show(mLoading, View.GONE);
    }

    public void showQRCode(final byte[] picture) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null picture keeps whatever image was set before, but the image and tips are
                // still made visible.
                if (picture != null) {
                    // decodeByteArray returns null for bytes it cannot decode, and that clears the
                    // image.
                    mQRCode.setImageBitmap(BitmapFactory.decodeByteArray(picture, 0, picture.length));
                }
                mQRCode.setVisibility(View.VISIBLE);
                mTips.setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideQRCode() {
        show(mQRCode, View.GONE);
    }

    public void showScanedInfo() {
        // Two separate posts, so the tips hide before the scanned notice shows.
        show(mTips, View.GONE);
        show(mScanned, View.VISIBLE);
    }
}
