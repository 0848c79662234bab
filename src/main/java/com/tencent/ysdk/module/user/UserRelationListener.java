package com.tencent.ysdk.module.user;

/**
 * Callback of one profile (relation) query.
 */
public interface UserRelationListener {
  void OnRelationNotify(UserRelationRet relationRet);
}
