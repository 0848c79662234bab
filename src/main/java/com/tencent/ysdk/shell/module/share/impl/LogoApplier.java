/*
 * Runs on the bbs button's UI thread after LogoDownloader has stored a bitmap on the panel, and
 * shows that bitmap as the button's top icon.
 */
package com.tencent.ysdk.shell.module.share.impl;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.tencent.ysdk.shell.libware.ui.ViewUtils;

class LogoApplier implements Runnable {
  final LogoDownloader downloader;

  LogoApplier(LogoDownloader downloader) {
    this.downloader = downloader;
  }

  @Override
  public void run() {
    BitmapDrawable logoDrawable = new BitmapDrawable(this.downloader.panel.logo);
    // Sized to a 54 dp square, the same size scaleButtonIcons gives the other icons.
    int dp = ViewUtils.dip2px(this.downloader.panel.bbsButton.getContext(), 54.0F);
    logoDrawable.setBounds(new Rect(0, 0, dp, dp));
    this.downloader.panel.bbsButton.setCompoundDrawables((Drawable)null, logoDrawable, (Drawable)null, (Drawable)null);
  }
}
