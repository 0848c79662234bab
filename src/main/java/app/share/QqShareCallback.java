/*
 * Handles the share server's reply to a QQ image request. On success it passes the returned image
 * URL, with the saved title and summary, to the QQ friend or QZone sharer chosen by the stored
 * type. On failure it reports the server's error code and message. In both cases the local image
 * file is scheduled for deletion when the process exits, and the module's capture flag is cleared.
 */
package app.share;

import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;

import app.sdk.core.impl.base.log.Logger2;
import app.sdk.core.impl.module.share.net.ShareApi;

import java.io.File;

class QqShareCallback implements HttpResponseHandler {
  final ShareModule host;
  final ShareRet.ShareType shareType;
  final String title;
  final String summary;
  final File imageFile;

  QqShareCallback(ShareModule host, ShareRet.ShareType shareType, String title, String summary, File imageFile) {
    this.host = host;
    this.shareType = shareType;
    this.title = title;
    this.summary = summary;
    this.imageFile = imageFile;
  }

  @Override
  public void onResponse(Object result) {
    Logger2.debug(result.toString());
    ShareApi response = (ShareApi)result;
    // A ret of zero is the only success value. A type other than QQFriend or QZone is still
    // reported as a success but shares nothing.
    if (response.ret == 0) {
      this.host.reportShareError(0, "0", "", "request QQ success");
      if (this.shareType == ShareRet.ShareType.QQFriend) {
        this.host.qqShare.shareToFriend(response.imageUrl, this.title, this.summary);
      } else if (this.shareType == ShareRet.ShareType.QZone) {
        this.host.qqShare.shareToQZone(response.imageUrl, this.title, this.summary);
      }

      this.host.reportShareError(0, "0", "", "requestQQ");
    } else {
      Logger2.error("share get bad response");
      this.host.reportShareError(-1, String.valueOf(response.errorCode), response.errorMsg, "requestQQ");
    }

    this.imageFile.deleteOnExit();
    this.host.fromCapture = false;
  }
}
