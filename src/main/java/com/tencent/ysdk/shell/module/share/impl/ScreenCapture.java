package com.tencent.ysdk.shell.module.share.impl;

import android.graphics.Bitmap;

import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.shell.libware.file.Logger;

/**
 * Holds the game's screen capturer and asks it for the picture when the capture-and-share starts.
 */
public class ScreenCapture {
    private IScreenImageCapturer mCapturer;

    public void setScreenImageCapturer(IScreenImageCapturer capturer) {
        mCapturer = capturer;
    }

    /**
     * Null when the game registered no capturer.
     */
    public Bitmap captureScreen() {
        if (mCapturer == null) {
            Logger.e(ShareModule.TAG, "no IScreenImageCapturer registered");
            return null;
        }
        return mCapturer.captureImage();
    }
}
