package com.tencent.ysdk.module.share;

import com.tencent.ysdk.module.share.impl.ShareRet;

/**
 * The game's share callback: one call per share result.
 */
public interface ShareCallBack {
  void onSuccess(ShareRet ret);

  void onError(ShareRet ret);

  void onCancel(ShareRet ret);
}
