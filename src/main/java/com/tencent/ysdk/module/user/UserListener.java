/*
 * Three callbacks through which the SDK reports login, wakeup and relation results.
 */
package com.tencent.ysdk.module.user;

/**
 * The game's login callbacks.
 */
public interface UserListener {
  void OnLoginNotify(UserLoginRet ret);

  void OnWakeupNotify(WakeupRet ret);

  void OnRelationNotify(UserRelationRet relationRet);
}
