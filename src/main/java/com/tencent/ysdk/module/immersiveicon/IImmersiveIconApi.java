/*
 * Calls the game makes on the immersive icon: read its version, run a feature by tag, and hear
 * state changes.
 */
package com.tencent.ysdk.module.immersiveicon;

import java.util.HashMap;

/**
 * Public immersive-icon API.
 */
public interface IImmersiveIconApi {
  String getIconVersion();

  void performFeature(String tag);

  void performFeature(String tag, HashMap extraData);

  void regOnStateChangeListener(OnStateChangeListener listener);
}
