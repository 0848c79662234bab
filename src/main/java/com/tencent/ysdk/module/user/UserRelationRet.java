/*
 * Mutable profile-query result; ret and flag start at -1 until set, and toString prints persons
 * through each PersonInfo's own toString.
 */
package com.tencent.ysdk.module.user;

import java.util.Vector;

/**
 * Result of a profile query: persons holds PersonInfo items.
 */
public class UserRelationRet {
  public int ret = -1;
  public int flag = -1;
  public String msg = "";
  public int platform = 0;
  public int info_type = 0;
  public Vector<PersonInfo> persons = new Vector<PersonInfo>();

  @Override
  public String toString() {
    return "ret:" + ret + ",flag:" + flag + ",msg:" + msg + ",platform:" + platform
        + ",info_type:" + info_type + ",persons:" + persons;
  }
}
