/*
 * Binds one captured bitmap with its title, summary and link to a share-panel listener. Whichever
 * channel the user picks is routed to the matching image-share method on the host module, and all
 * five values are passed along unchanged.
 */
package app.share;

import android.graphics.Bitmap;

class PanelListenerAdapter implements SharePanelView.SharePanelListener {
  final ShareModule host;
  final Bitmap bitmap;
  final String title;
  final String summary;
  final String url;

  PanelListenerAdapter(ShareModule host, Bitmap bitmap, String title, String summary, String url) {
    this.host = host;
    this.bitmap = bitmap;
    this.title = title;
    this.summary = summary;
    this.url = url;
  }

  /**
   * Each callback only forwards the stored values, so one adapter instance serves whichever single
   * channel the user clicks.
   */
  @Override
  public void onBbsClick() {
    this.host.shareBbsImage(this.bitmap, this.title, this.summary, this.url);
  }

  @Override
  public void onWxClick() {
    this.host.shareWxFriendImage(this.bitmap, this.title, this.summary, this.url);
  }

  @Override
  public void onWxTimeLineClick() {
    this.host.shareWxTimelineImage(this.bitmap, this.title, this.summary, this.url);
  }

  @Override
  public void onQqClick() {
    this.host.shareQqFriendImage(this.bitmap, this.title, this.summary, this.url);
  }

  @Override
  public void onQzoneClick() {
    this.host.shareQZoneImage(this.bitmap, this.title, this.summary, this.url);
  }
}
