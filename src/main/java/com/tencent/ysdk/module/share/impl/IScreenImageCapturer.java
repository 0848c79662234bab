package com.tencent.ysdk.module.share.impl;

import android.graphics.Bitmap;

/**
 * The game gives the SDK its screen picture through this, for the capture-and-share.
 */
public interface IScreenImageCapturer {
  Bitmap captureImage();
}
