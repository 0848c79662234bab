package com.tencent.ysdk.api;

import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.bugly.BuglyApi;
import com.tencent.ysdk.shell.module.pay.PayApi;
import com.tencent.ysdk.shell.module.user.UserApi;

/**
 * The SDK's public entry for the game. Every call forwards to the SDK core or to a module's API.
 */
@YSDKSupportVersion("1.0.0")
public class YSDKApi {
  private YSDKApi() {
  }

  /**
   * Starts the SDK, with automatic login from the stored record. The main activity must have been
   * created before.
   */
  public static void init() {
    YSDKSystem.getInstance().init(true);
  }

  /**
   * Sets the game's main activity class name when the manifest meta-data MAIN_ACTIVITY is missing.
   */
  public static void setMainActivity(String mainActivity) {
    YSDKSystem.getInstance().setMainActivity(mainActivity);
  }

  /**
   * Hands an intent that launched the game (wake-up, WX callback) to the SDK.
   */
  public static void handleIntent(Intent intent) {
    YSDKSystem.getInstance().handleIntent(intent);
  }

  public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    YSDKSystem.getInstance().onActivityResult(requestCode, resultCode, data);
  }

  public static void login(ePlatform platform) {
    UserApi.getInstance().login(platform);
  }

  public static void logout() {
    UserApi.getInstance().logout();
  }

  /**
   * Fills ret with the current login record.
   */
  public static void getLoginRecord(UserLoginRet ret) {
    UserApi.getInstance().getLoginRecord(ret);
  }

  /**
   * After a wake-up with another account: true switches to the launching account, false keeps the
   * current one. Returns false when there is nothing to switch.
   */
  public static boolean switchUser(boolean useLaunchAccount) {
    return UserApi.getInstance().switchUser(useLaunchAccount);
  }

  public static void setUserListener(UserListener listener) {
    UserApi.getInstance().setUserListener(listener);
  }

  public static String getRegisterChannelId() {
    return UserApi.getInstance().getRegisterChannelId();
  }

  /**
   * Buys game currency.
   *
   * @param zoneId      game zone
   * @param saveValue   amount
   * @param isCanChange whether the player may change the amount
   * @param resData     picture of the currency, or null
   * @param ysdkExtInfo the game's data, handed back in PayRet.ysdkExtInfo
   */
  public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData,
      String ysdkExtInfo, PayListener listener) {
    PayApi.getInstance().recharge(zoneId, saveValue, isCanChange, resData, ysdkExtInfo, listener);
  }

  /**
   * Tells anti-addiction that the game has started (after login).
   */
  public static boolean setAntiAddictGameStart() {
    return AntiAddictionApi.getInstance().setGameStart();
  }

  /**
   * Reports that the game carried out an anti-addiction instruction at showTime (ms).
   */
  public static void reportAntiAddictExecute(AntiAddictRet ret, long showTime) {
    AntiAddictionApi.getInstance().reportExecute(ret, showTime);
  }

  public static void setAntiAddictListener(AntiAddictListener listener) {
    AntiAddictionApi.getInstance().setAntiAddictListener(listener);
  }

  public static void setBuglyListener(BuglyListener listener) {
    BuglyApi.getInstance().setBuglyListener(listener);
  }

  public static String getChannelId() {
    return YSDKSystem.getInstance().getChannelId();
  }

  public static String getVersion() {
    return YSDKSystem.getInstance().getVersion();
  }
}
