/*
 * Checks at runtime that the host app's manifest requests the permissions and declares the four
 * Midas payment activities the pay module needs, logging each problem it finds. checkSDKConfig
 * takes the application context from YSDKSystem and runs one checker per activity. Each checker
 * looks up the ActivityInfo, applies the checkConfigChanges and checkActivityTheme helpers plus
 * rules specific to that activity, and turns a missing declaration into an error through the
 * NameNotFoundException path. checkPermission compares a fixed list of permissions with those the
 * package requests. Every error goes through printPayConfigError, which logs the message followed
 * by the tips that showPayConfigTips prints.
 */
package com.tencent.ysdk.shell.module.pay.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.BaseModuleSelfCheck;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PayModuleSelfCheck extends BaseModuleSelfCheck
{

  /**
   * Checks configChanges, theme and screen orientation. A failed configChanges or theme check logs
   * only the tips, with no specific error line, and the orientation check's result is not used
   * here.
   */
  private static void checkMidasProxyActivity(Context context, String packageName)
  {
    ComponentName componentName = new ComponentName(packageName, "com.tencent.midas.proxyactivity.APMidasPayProxyActivity");
    try
    {
      ActivityInfo activityInfo = context.getPackageManager().getActivityInfo(componentName, 128);
      // 检查activity的配置是否完整
      if (!checkConfigChanges(activityInfo, "com.tencent.midas.proxyactivity.APMidasPayProxyActivity"))
        showPayConfigTips();
      checkScreenOrientation(activityInfo, "com.tencent.midas.proxyactivity.APMidasPayProxyActivity");
      if (!checkActivityTheme(activityInfo, "com.tencent.midas.proxyactivity.APMidasPayProxyActivity"))
        showPayConfigTips();
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
      // A missing declaration ends this checker at once, so none of the attribute checks run.
      printPayConfigError("AndroidMainfest: activity: " + "com.tencent.midas.proxyactivity.APMidasPayProxyActivity" + "has not been declared in AndroidMainfest.xml !");
    }
  }

  /**
   * Checks the theme and requires the activity to be exported; an unexported activity logs an
   * error plus the tips.
   */
  private static void checkMidasWXPayActivity(Context context, String packageName)
  {
    ComponentName componentName = new ComponentName(packageName, "com.tencent.midas.wx.APMidasWXPayActivity");
    try {
      ActivityInfo activityInfo = context.getPackageManager().getActivityInfo(componentName, 128);

      if (!checkActivityTheme(activityInfo, "com.tencent.midas.wx.APMidasWXPayActivity")) {
        showPayConfigTips();
      }
      if (!activityInfo.exported) {
        printPayConfigError("AndroidMainfest: the exported of " + "com.tencent.midas.wx.APMidasWXPayActivity" + " must be true");
      }
    }
    catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      printPayConfigError("AndroidMainfest: activity: " + "com.tencent.midas.wx.APMidasWXPayActivity" + "has not been declared in AndroidMainfest.xml !");
    }
  }

  /**
   * Runs the most checks of the four: configChanges, theme, launch mode, exported, and two intent
   * filter queries.
   */
  private static void checkMidasQQWalletActivity(Context context, String packageName)
  {
    ComponentName componentName = new ComponentName(packageName, "com.tencent.midas.qq.APMidasQQWalletActivity");

    try
    {
      ActivityInfo activityInfo = context.getPackageManager().getActivityInfo(componentName, 128);

      if (!checkConfigChanges(activityInfo, "com.tencent.midas.qq.APMidasQQWalletActivity"))
        showPayConfigTips();
      if (!checkActivityTheme(activityInfo, "com.tencent.midas.qq.APMidasQQWalletActivity"))
        showPayConfigTips();
      // launchMode 1 is the singleTop value named in the error message; any other mode is
      // reported.
      if (activityInfo.launchMode != 1) {
        printPayConfigError("AndroidMainfest: the launchMode of " + "com.tencent.midas.qq.APMidasQQWalletActivity" + " must be singleTop");
      }
      if (!activityInfo.exported) {
        printPayConfigError("AndroidMainfest: the exported of " + "com.tencent.midas.qq.APMidasQQWalletActivity" + " must be true");
      }
      // The same Intent is queried twice, first with only the data URI to test the scheme, then
      // with the VIEW action and the DEFAULT and BROWSABLE categories added. The second error is
      // therefore labelled a category error.
      Intent intent = new Intent();
      intent.setData(Uri.parse("qwallet0000000000://"));
      if (!queryIntentFilter(intent, "com.tencent.midas.qq.APMidasQQWalletActivity")) {
        printPayConfigError("AndroidMainfest: android:scheme of " + "com.tencent.midas.qq.APMidasQQWalletActivity" + "  must be the same as " + "qwallet0000000000");
      }
      intent.setAction("android.intent.action.VIEW");
      intent.addCategory("android.intent.category.DEFAULT");
      intent.addCategory("android.intent.category.BROWSABLE");
      if (!queryIntentFilter(intent, "com.tencent.midas.qq.APMidasQQWalletActivity"))
        printPayConfigError("AndroidMainfest: " + "com.tencent.midas.qq.APMidasQQWalletActivity" + " Category Error");
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
      printPayConfigError("AndroidMainfest: activity: " + "com.tencent.midas.qq.APMidasQQWalletActivity" + "has not been declared in AndroidMainfest.xml !");
    }
  }

  private static void checkAPWebJSBridgeActivity(Context context, String packageName)
  {
    ComponentName componentName = new ComponentName(packageName, "com.tencent.midas.jsbridge.APWebJSBridgeActivity");
    try {
      ActivityInfo activityInfo = context.getPackageManager().getActivityInfo(componentName, 128);

      if (!checkActivityTheme(activityInfo, "com.tencent.midas.jsbridge.APWebJSBridgeActivity")) {
        showPayConfigTips();
      }

      // 3 is the stateAlwaysHidden value named in the message; the comparison is exact, so any
      // other value, including one with adjust flags combined in, is reported.
      if (activityInfo.softInputMode != 3)
        printPayConfigError("AndroidMainfest: the windowSoftInputMode of " + "com.tencent.midas.jsbridge.APWebJSBridgeActivity" + " must be :" + "stateAlwaysHidden");
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
      printPayConfigError("AndroidMainfest: activity: " + "com.tencent.midas.jsbridge.APWebJSBridgeActivity" + "has not been declared in AndroidMainfest.xml !");
    }
  }

  /**
   * Each of the five required permissions missing from the manifest logs its own error plus the
   * tips, so three missing permissions print the tips three times.
   */
  protected static void checkPermission() {
    String[] requiredPermissions = { "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE", "android.permission.ACCESS_WIFI_STATE" };

    PackageManager packageManager = YSDKSystem.getInstance().getApplicationContext().getPackageManager();
    String packageName = YSDKSystem.getInstance().getApplicationContext().getPackageName();

    try
    {
      PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
      // requestedPermissions is null when the app declares no permissions
      List requestedPermissions = packageInfo.requestedPermissions == null ? Collections.emptyList() : Arrays.asList(packageInfo.requestedPermissions);
      for (int i = 0; i < requiredPermissions.length; i++)
        if (!requestedPermissions.contains(requiredPermissions[i]))
          printPayConfigError("Missing Android Permission " + requiredPermissions[i]);
    }
    catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      // If the app's own package cannot be resolved, one generic error replaces the per-permission
      // results.
      printPayConfigError("Parse Android Permission error");
    }
  }

  /**
   * The four checkers run in this order and each catches its own exception, so a missing activity
   * does not stop the others.
   */
  protected static void checkSDKConfig() {
    Context context = YSDKSystem.getInstance().getApplicationContext();
    String packageName = context.getPackageName();

    checkMidasProxyActivity(context, packageName);
    checkMidasWXPayActivity(context, packageName);
    checkMidasQQWalletActivity(context, packageName);
    checkAPWebJSBridgeActivity(context, packageName);
  }

  /**
   * Every error is followed by the tips, so a checker that reports several problems repeats them
   * after each one.
   */
  private static void printPayConfigError(String message) {
    printConfigErrorInfo(message);

    showPayConfigTips();
  }

  /**
   * Logs a two-line pointer to the integration guide under the YSDK_CHECK tag; the checkers also
   * call it directly after a failed configChanges or theme check, with no error message of its
   * own.
   */
  private static void showPayConfigTips() {
    Logger.e("YSDK_CHECK", "* 注意：YSDK配置检测模块检测到您支付接入相关配置错误,请通过下面的链接检查确认：");
    Logger.e("YSDK_CHECK", "* http://wiki.open.qq.com/wiki/%E6%94%AF%E4%BB%98%EF%BC%88Midas%EF%BC%89%E6%8E%A5%E5%85%A5#2.1_Midas.E6.8E.A5.E5.85.A5AndroidMainfest.E4.BF.AE.E6.94.B9");
  }
}
