package com.tencent.ysdk.module.user;

/**
 * One token of a login. Types: 1 QQ access, 2 QQ pay, 3 WX access, 4 WX refresh, 5 guest pay,
 * 6 free-login access.
 */
public class UserToken {
  public int type;
  public String value = "";
  /**
   * Expiry time in seconds since the epoch.
   */
  public long expiration;

  @Override
  public String toString() {
    return "type:" + type + ",value:" + value + ",expiration:" + expiration;
  }
}
