/*
 * Mutable wakeup result the SDK fills for the game, with codes at -1 and strings empty until set.
 */
package com.tencent.ysdk.module.user;

import com.tencent.ysdk.framework.common.KVPair;

import java.util.Vector;

/**
 * Result of a launch by another app (QQ / WX). flag 3302: same account, 3303: another account.
 */
public class WakeupRet {
  public int ret = -1;
  public int flag = -1;
  public String msg = "";
  public int platform = 0;
  public String open_id = "";
  public String media_tag_name = "";
  public String message_ext = "";
  public String country = "";
  public String lang = "";
  public Vector<KVPair> ext_info = new Vector<KVPair>();

  @Override
  public String toString() {
    // country and lang are left out of the log string; ext_info prints through the Vector's
    // toString.
    return "ret:" + ret + ",flag:" + flag + ",msg:" + msg + ",platform:" + platform + ",open_id:"
        + open_id + ",media_tag_name:" + media_tag_name + ",message_ext:" + message_ext
        + ",ext_info:" + ext_info;
  }
}
