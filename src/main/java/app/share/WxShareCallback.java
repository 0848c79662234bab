/*
 * Handles the share server's reply to an image upload for BBS or WX. On success it starts a
 * ShareImageTask that downloads the returned image and shares it; on failure it reports the
 * server's error code and message.
 */
package app.share;

import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;

import app.sdk.core.impl.base.log.Logger2;
import app.sdk.core.impl.module.share.net.ShareApi;

import java.io.File;

class WxShareCallback implements HttpResponseHandler {
  final ShareModule host;
  final File file;
  final ShareRet.ShareType shareType;
  final String title;
  final String summary;

  WxShareCallback(ShareModule host, File file, ShareRet.ShareType shareType, String title, String summary) {
    this.host = host;
    this.file = file;
    this.shareType = shareType;
    this.title = title;
    this.summary = summary;
  }

  @Override
  public void onResponse(Object result) {
    Logger2.debug(result.toString());
    ShareApi response = (ShareApi)result;
    if (response.ret == 0) {
      (new ShareImageTask(this, response)).execute();
      // The capture flag is cleared only on success here, while the file deletion below is
      // scheduled in both branches.
      this.host.fromCapture = false;
      this.host.reportShareError(0, "0", "", "requestWX");
    } else {
      Logger2.error("share get bad response");
      this.host.reportShareError(-1, String.valueOf(response.errorCode), response.errorMsg, "requestWX");
    }

    this.file.deleteOnExit();
  }
}
