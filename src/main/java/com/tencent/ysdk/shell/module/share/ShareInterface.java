/*
 * Implemented by the module that ShareApiImpl looks up under "share". ShareApiImpl forwards the
 * panel share, the four URL channels, callback registration and both result paths. It does not
 * forward the per-channel picture methods, the BBS share or the capture methods.
 */
package com.tencent.ysdk.shell.module.share;

import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;

/**
 * The share module's contract: the panel, the five picture channels, the four link channels, and
 * the results that come back from WX (intent) and QQ (activity result).
 */
public interface ShareInterface {
    void regShareCallBack(ShareCallBack shareCallBack);

    void share(Bitmap bitmap, String title, String description, String extInfo);

    void shareToBBS(Bitmap bitmap, String title, String description, String extInfo);

    void shareToWXFriend(Bitmap bitmap, String title, String description, String extInfo);

    void shareToWXTimeline(Bitmap bitmap, String title, String description, String extInfo);

    void shareToQQFriend(Bitmap bitmap, String title, String description, String extInfo);

    void shareToQZone(Bitmap bitmap, String title, String description, String extInfo);

    void shareURLToQQFriend(String thumbURL, String url, String title, String description, String extInfo);

    void shareURLToQZone(String thumbURL, String url, String title, String description, String extInfo);

    void shareURLToWXFriend(String thumbURL, String url, String title, String description, String extInfo);

    void shareURLToWXTimeline(String thumbURL, String url, String title, String description, String extInfo);

    /**
     * Returns whether the intent was a WX share answer that the module consumed; ShareApiImpl
     * treats false as meaning the intent is not a share result.
     */
    boolean checkWXCallBack(Intent data);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void setScreenCapturer(IScreenImageCapturer cap);

    void captureScreen();
}
