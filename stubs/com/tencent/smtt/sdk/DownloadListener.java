/* Stand-in for X5 (Tencent TBS) com.tencent.smtt.sdk.DownloadListener: the shape of android.webkit.DownloadListener. */
package com.tencent.smtt.sdk;

public interface DownloadListener {
  void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
      long contentLength);
}
