/*
 * Click handler set on each gallery page's image; a tap dismisses the whole gallery through the
 * adapter's outer PicGallery.
 */
package com.tencent.ysdk.shell.framework.web.browser.gallery;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
  
  final PicGallery.PicPagerAdapter adapter;
  
  CloseClickListener(PicGallery.PicPagerAdapter adapter) {
    this.adapter = adapter;
  }
  
  @Override
  public void onClick(View v) {
    adapter.gallery.dismiss();
  }
}
