package com.tencent.ysdk.shell.framework.verification;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;

/**
 * Notes for the game developer: logged, and shown as toasts in test setups.
 */
public class UserTips {
  private static final String TAG = "YSDK_TIPS";

  private UserTips() {
  }

  /**
   * The SDK talks to a test server.
   */
  public static void showTestDomainInfo(String domain) {
    show("YSDK当前连接测试环境: " + domain, true);
  }

  /**
   * The SDK runs in debug mode.
   */
  public static void showTestVersionInfo() {
    show("YSDK当前为调试模式(YSDK_DEBUG), 正式上线前请关闭", true);
  }

  /**
   * The QQ SDK is set up with QQ_APP_ID; shown as a toast in test setups only.
   */
  public static void showQQInitTips() {
    show("YSDK初始化QQ登录: " + YSDKSystem.getInstance().getQQAppId(), YSDKSystem.getInstance().isDev());
  }

  /**
   * A QQ login starts; shown as a toast in test setups only.
   */
  public static void showQQLoginTips() {
    show("YSDK调用QQ登录", YSDKSystem.getInstance().isDev());
  }

  /**
   * A WX login starts; shown as a toast in test setups only.
   */
  public static void showWXLoginTips() {
    show("YSDK调用微信登录", YSDKSystem.getInstance().isDev());
  }

  /**
   * The SDK has finished init; shown as a toast in test setups only.
   */
  public static void showYSDKInit() {
    show("YSDK " + YSDKSystem.getInstance().getVersion() + " 初始化完成", isTest());
  }

  /**
   * Pay was called before the SDK knew the game's activity.
   */
  public static void showMidasYSDKActivityIsNullError() {
    show("YSDK支付失败: Activity为空, 请先在主Activity中调用YSDKApi.onCreate", true);
  }

  /**
   * A recharge starts; shown as a toast in test setups only.
   */
  public static void showRechargeTips() {
    show("YSDK调用米大师充值", YSDKSystem.getInstance().isDev());
  }

  /**
   * Midas is initialised after login; shown as a toast in test setups only.
   */
  public static void showMidasInitTips() {
    show("YSDK初始化米大师支付", YSDKSystem.getInstance().isDev());
  }

  /**
   * A pay failed in a test setup (the caller checks isDev); the details are in the YSDK_PAY log.
   */
  public static void showMidasErrorTips() {
    show("YSDK支付失败, 详见日志YSDK_PAY", true);
  }

  /**
   * WebView debugging of the icon pages is on (YSDK_ICON_WEBVIEW_DEBUG).
   */
  public static void showIconJSDebug() {
    show("YSDK_ICON_WEBVIEW_DEBUG已开启, 浮窗页面可远程调试, 正式上线前请关闭", true);
  }

  private static boolean isTest() {
    return YSDKSystem.getInstance().isDev() || YSDKSystem.getInstance().isDebug();
  }

  private static void show(final String msg, boolean toast) {
    Logger.d(TAG, msg);
    if (!toast) {
      return;
    }
    YSDKThreadManager.getInstance().runOnUIThread(new Runnable() {
      @Override
      public void run() {
        YSDKSystem.getInstance().makeWarnToast(null, msg);
      }
    });
  }
}
