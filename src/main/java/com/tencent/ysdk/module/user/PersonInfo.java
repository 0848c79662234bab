/*
 * Plain holder of one player's profile, its fields defaulting to empty strings so unfilled ones
 * print as blank.
 */
package com.tencent.ysdk.module.user;

/**
 * A player's profile.
 */
public class PersonInfo {
  public String nickName = "";
  public String openId = "";
  public String userId = "";
  public String gender = "";
  public String pictureSmall = "";
  public String pictureMiddle = "";
  public String pictureLarge = "";
  public String province = "";
  public String city = "";
  public String country = "";

  @Override
  public String toString() {
    // The small and large pictures are left out; only the middle one is logged.
    return "nickName:" + nickName + ",openId:" + openId + ",userId:" + userId + ",gender:" + gender
        + ",pictureMiddle:" + pictureMiddle + ",country:" + country + ",province:" + province
        + ",city:" + city;
  }
}
