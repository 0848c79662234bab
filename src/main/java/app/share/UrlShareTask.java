/*
 * Fetches a thumbnail image as raw bytes off the main thread. Then, on the main thread, it passes
 * those bytes with the title, summary and link to the WX friend or timeline URL sharer. Download
 * success or failure is reported from the background step.
 */
package app.share;

import android.os.AsyncTask;

import com.tencent.ysdk.module.share.impl.ShareRet;

import java.io.File;
import java.io.IOException;

class UrlShareTask extends AsyncTask<Void, Void, File> {
  final ShareModule host;
  final String imageUrl;
  final ShareRet.ShareType shareType;
  final String title;
  final String summary;
  final String url;
  /**
   * Written by doInBackground and read in onPostExecute. It stays null when the download throws,
   * which makes onPostExecute share nothing.
   */
  byte[] imageData;

  UrlShareTask(ShareModule host, String imageUrl, ShareRet.ShareType shareType, String title, String summary, String url) {
    this.host = host;
    this.imageUrl = imageUrl;
    this.shareType = shareType;
    this.title = title;
    this.summary = summary;
    this.url = url;
  }

  @Override
  protected File doInBackground(Void... params) {
    try {
      this.imageData = this.host.downloadBytes(this.imageUrl);
      this.host.reportShareError(0, "0", "", "requestWX_Download_Image");
    } catch (IOException e) {
      e.printStackTrace();
      this.host.reportShareError(-1, "-1", "downloadImageError", "requestWX_Download_Image");
    }

    // The File result is always null; the downloaded bytes travel through imageData instead.
    return null;
  }

  @Override
  protected void onPostExecute(File aVoid) {
    super.onPostExecute(aVoid);
    if (this.imageData != null) {
      if (this.shareType == ShareRet.ShareType.WXFriendURL) {
        this.host.wxShare.shareUrlToFriend(this.imageData, this.title, this.summary, this.url);
      } else if (this.shareType == ShareRet.ShareType.WXTimeLineURL) {
        this.host.wxShare.shareUrlToTimeline(this.imageData, this.title, this.summary, this.url);
      }
    }

  }
}
