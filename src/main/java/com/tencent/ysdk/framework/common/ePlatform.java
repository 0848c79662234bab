package com.tencent.ysdk.framework.common;

/**
 * Login platform. val() is the number carried in UserLoginRet.platform and in requests.
 */
public enum ePlatform {
  None(0, "none"),
  QQ(1, "qq"),
  WX(2, "wx"),
  MyApp(3, "myapp"),
  Guest(7, "guest"),
  FreeLogin(8, "freelogin");

  private final int value;
  private final String pf;

  ePlatform(int value, String pf) {
    this.value = value;
    this.pf = pf;
  }

  public int val() {
    return value;
  }

  /**
   * Short platform name, used in logs and messages.
   */
  public String pfStr() {
    return pf;
  }

  /**
   * The platform with the given number, or None when no platform has it.
   */
  public static ePlatform getEnum(int value) {
    for (ePlatform platform : values()) {
      if (platform.value == value) {
        return platform;
      }
    }
    return None;
  }
}
