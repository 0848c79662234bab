package com.tencent.ysdk.module.antiaddiction.listener;

/**
 * Answer of a certification query: 0 no real name, 1 adult, 2 minor, -1 the query failed.
 */
public interface QueryCertificationCallback {
  void onQueryCertification(int certificationRet);
}
