package com.tencent.ysdk.module.immersiveicon;

/**
 * Told when an immersive-icon feature changes state.
 */
public interface OnStateChangeListener {
  void onStateChange(String tag, boolean success);
}
