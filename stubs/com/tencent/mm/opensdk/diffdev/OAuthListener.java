/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk.diffdev): QR sign-in events.
 */
package com.tencent.mm.opensdk.diffdev;

public interface OAuthListener {
  void onAuthGotQrcode(String path, byte[] bitmapBytes);

  void onQrcodeScanned();

  void onAuthFinish(OAuthErrCode errCode, String authCode);
}
