package com.tencent.ysdk.module.antiaddiction.listener;

/**
 * Told when the real-name registration ends without a login (the window closed or the check
 * failed). Called on the main thread.
 */
public interface AntiRegisterWindowCloseListener {
  void onWindowClose();
}
