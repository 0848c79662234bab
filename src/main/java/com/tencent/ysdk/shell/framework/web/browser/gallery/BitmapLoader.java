/*
 * Downloads one gallery picture on a background thread and hands the decoded bitmap to the page's
 * image view through a posted SetBitmapRunnable, so the view is only touched on its UI thread. The
 * URL is read from the gallery's picUrls at this page's index.
 */
package com.tencent.ysdk.shell.framework.web.browser.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

class BitmapLoader implements Runnable {
  
  final PicGallery.PicPagerAdapter adapter;
  final int index;
  final ImageView imageView;
  final ImageView iconView;
  final TextView loadingView;
  
  BitmapLoader(PicGallery.PicPagerAdapter adapter, int index, ImageView imageView, ImageView iconView, TextView loadingView) {
    this.adapter = adapter;
    this.index = index;
    this.imageView = imageView;
    this.iconView = iconView;
    this.loadingView = loadingView;
  }
  
  @Override
  public void run() {
    try {
      URL url = new URL((String) adapter.gallery.picUrls.get(index));
      InputStream in = url.openStream();
      Bitmap bitmap;
      // The stream is closed even when decoding throws; a null bitmap (undecodable data) leaves
      // the page in its loading state.
      try {
        bitmap = BitmapFactory.decodeStream(in);
      } finally {
        in.close();
      }
      
      if (bitmap != null) {
        this.imageView.post(new SetBitmapRunnable(this, bitmap));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
}
