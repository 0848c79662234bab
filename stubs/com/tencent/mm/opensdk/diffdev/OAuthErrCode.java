/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk.diffdev): outcome of a QR sign-in.
 */
package com.tencent.mm.opensdk.diffdev;

public enum OAuthErrCode {
  WechatAuth_Err_OK(0),
  WechatAuth_Err_Cancel(-4);

  private final int mCode;

  OAuthErrCode(int code) {
    mCode = code;
  }

  public int getCode() {
    return mCode;
  }
}
