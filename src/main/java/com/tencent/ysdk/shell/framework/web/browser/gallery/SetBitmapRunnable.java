/*
 * Runs on the image view's UI thread, posted by BitmapLoader, to show the downloaded bitmap, clear
 * the placeholder icon and blank the loading text.
 */
package com.tencent.ysdk.shell.framework.web.browser.gallery;

import android.graphics.Bitmap;

class SetBitmapRunnable implements Runnable {
  
  final BitmapLoader loader;
  final Bitmap bitmap;
  
  SetBitmapRunnable(BitmapLoader loader, Bitmap bitmap) {
    this.loader = loader;
    this.bitmap = bitmap;
  }
  
  @Override
  public void run() {
    this.loader.imageView.setImageBitmap(bitmap);
    this.loader.iconView.setImageBitmap(null);
    this.loader.loadingView.setText("");
  }
}
