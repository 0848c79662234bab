package com.tencent.ysdk.libware.file;

import com.tencent.midas.api.IAPMidasLogCallback;

/**
 * Passed to APMidasPayAPI.setLogCallback as a class: Midas creates it and sends its log lines here,
 * so that they go through the SDK logger.
 */
public class MidasLogCallbackImpl implements IAPMidasLogCallback {
  @Override
  public void log(String tag, String msg) {
    Logger.d("YSDK_MIDAS_" + tag, msg);
  }
}
