package com.tencent.ysdk.module.antiaddiction.listener;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

/**
 * The game's anti-addiction callbacks: instructions given at login and during play.
 */
public interface AntiAddictListener {
  void onLoginLimitNotify(AntiAddictRet ret);

  void onTimeLimitNotify(AntiAddictRet ret);
}
