package com.tencent.ysdk.module.pay;

/**
 * The game's pay callback.
 */
public interface PayListener {
  void OnPayNotify(PayRet ret);
}
