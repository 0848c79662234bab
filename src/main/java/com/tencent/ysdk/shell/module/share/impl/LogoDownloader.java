/*
 * Fetches a logo for the app's QQ id on a worker thread. When it decodes, the bitmap is stored on
 * the panel and a LogoApplier is posted so the icon is set on the UI thread.
 */
package com.tencent.ysdk.shell.module.share.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.ysdk.shell.framework.YSDKSystem;

import java.io.InputStream;
import java.net.URL;

class LogoDownloader implements Runnable {
  final SharePanelView panel;

  LogoDownloader(SharePanelView panel) {
    this.panel = panel;
  }

  @Override
  public void run() {
    try (InputStream in = (new URL("https://ysdkwebs.qq.com/iconshare/query_icon_logo/?appid=" + YSDKSystem.getInstance().getQQAppId())).openStream()) {
      Bitmap bitmap = BitmapFactory.decodeStream(in);
      if (bitmap != null) {
        this.panel.logo = bitmap;
        this.panel.bbsButton.post(new LogoApplier(this));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }
}
