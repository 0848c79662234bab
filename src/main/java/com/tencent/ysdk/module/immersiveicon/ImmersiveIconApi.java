/*
 * Static gateway with no instances of its own; getInstance hands back the shell implementation's
 * instance typed as the public interface.
 */
package com.tencent.ysdk.module.immersiveicon;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.shell.module.immersiveicon.ImmersiveIconApiImpl;

/**
 * Entry to the immersive-icon API.
 */
@YSDKSupportVersion("1.3.2")
public class ImmersiveIconApi {
  private ImmersiveIconApi() {
  }

  public static IImmersiveIconApi getInstance() {
    return ImmersiveIconApiImpl.getInstance();
  }
}
