/*
 * Downloads the image named in a successful share-server reply off the main thread, then on the
 * main thread hands the local file to the BBS sharer or the WX friend or timeline sharer. The
 * target is chosen by the creating WxShareCallback's type, and the host module, title and summary
 * are also read from that callback.
 */
package app.share;

import android.os.AsyncTask;

import com.tencent.ysdk.module.share.impl.ShareRet;

import app.sdk.core.impl.module.share.net.ShareApi;

import java.io.File;
import java.io.IOException;

class ShareImageTask extends AsyncTask<Void, Void, Void> {
  final WxShareCallback callback;
  final ShareApi response;
  File imageFile;

  ShareImageTask(WxShareCallback callback, ShareApi response) {
    this.callback = callback;
    this.response = response;
  }

  @Override
  protected Void doInBackground(Void... params) {
    try {
      this.imageFile = this.callback.host.downloadImage(this.response.imageUrl);
      this.callback.host.reportShareError(0, "0", "", "requestWX_Download_Image");
    } catch (IOException e) {
      e.printStackTrace();
      this.callback.host.reportShareError(-1, "-1", "downloadImageError", "requestWX_Download_Image");
    }

    // Deletion of the callback's original upload file is scheduled whether or not the download
    // worked.
    this.callback.file.deleteOnExit();
    return null;
  }

  @Override
  protected void onPostExecute(Void aVoid) {
    super.onPostExecute(aVoid);
    // imageFile stays null when the download threw, so a failed download shares nothing; only the
    // report in doInBackground records it.
    if (this.imageFile != null && this.imageFile.exists()) {
      if (this.callback.shareType == ShareRet.ShareType.BBS) {
        this.callback.host.bbsShare.shareImage(this.imageFile, this.callback.title, this.callback.summary, "http://qzs.qq.com/open/mobile/community/index.html#/edit?posttag=103&screenshot=1");
      } else if (this.callback.shareType == ShareRet.ShareType.WXFriend) {
        this.callback.host.wxShare.shareImageToFriend(this.imageFile, this.callback.title, this.callback.summary);
      } else if (this.callback.shareType == ShareRet.ShareType.WXTimeLine) {
        this.callback.host.wxShare.shareImageToTimeline(this.imageFile, this.callback.title, this.callback.summary);
      }
    }

  }
}
