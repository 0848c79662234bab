/*
 * Acts as the singleton entry point that a host game forwards its application and activity
 * lifecycle to. init(Application, LoadedPluginInfo) stores the application context and plugin
 * info. onCreate records the activity and, only on its first call, loads config values and the
 * debug flags. init(boolean) then runs initSdk, which times each start-up stage into a map, starts
 * the module manager, cloud settings, ads and a background QbSdk setup, and reports the timings.
 * Until initSdk sets mInited, handleIntent, onPause, onDestroy and the tail of onResume return
 * early, so the expected order is init(Application, ...), onCreate, then init(boolean).
 */
package com.tencent.ysdk.shell.framework;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.ysdk.a.SoInfo;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.dynamic.manager.LoadedPluginInfo;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.impl.freelogin.FreeLoginInfoActivity;
import com.tencent.ysdk.shell.framework.common.EnumScreenDir;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.timertask.TaskManager;
import com.tencent.ysdk.shell.framework.verification.UserTips;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.libware.apk.PackageUtils;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.module.BaseModuleSelfCheck;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.ad.ADManager;
import com.tencent.ysdk.shell.module.cloud.CloudSettingApiImpl;
import com.tencent.ysdk.shell.module.hades.HadesApi;
import com.tencent.ysdk.shell.module.icon.IconApiImpl;
import com.tencent.ysdk.shell.module.share.ShareApiImpl;
import com.tencent.ysdk.shell.module.stat.StatApi;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.stat.delayreport.DelayReportManager;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.impl.UserDurationTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 作用：平台入口
 */
public class YSDKSystem {
  public static final String KEY_QQ_APPID = "QQ_APP_ID";
  public static final String KEY_LOG_LEVEL = "YSDK_LOG_LEVEL";
  public static final String YSDK_VERSION = "1.8.8";
  public static final String YSDK_TAG = "Tag_YSDK_1.3.0.11_100";
  /**
   * Set at the start of initSdk; it is the base for the total init time and is also read later by
   * the background report thread.
   */
  static long sInitStartTime = 0;
  /**
   * Volatile so the double-checked locking in getInstance publishes a fully built object; tearDown
   * resets it to null.
   */
  private static volatile YSDKSystem instance = null;
  private static final String CLOUD_GAME_SCHEME_PREFIX = "tencentysdk";
  /**
   * 判断是否是TestOrDebug
   */
  private static final boolean IS_TEST_VERSION = false;
  private static final String LOG_TAG = "YSDK";
  private static final String LOG_INIT_TAG = "YSDK_INIT";
  /**
   * These numbers become key suffixes in the init timing map, so STAT_INIT_TIME_ALL is stored
   * under "init_time_7".
   */
  private static final int STAT_INIT_TIME_HOT = 1;
  private static final int STAT_INIT_TIME_CONFIG = 2;
  private static final int STAT_INIT_TIME_SERVER_GAME = 3;
  private static final int STAT_INIT_TIME_PERMISSION = 4;
  private static final int STAT_INIT_TIME_MODULE = 5;
  private static final int STAT_INIT_TIME_CLOUD = 6;
  private static final int STAT_INIT_TIME_ALL = 7;
  public static final String YSDK_CONFIG_FILE = "ysdkconf.ini";
  private static final String YSDK_PATCH_SO = "YSDK";
  /**
   * Guards the one-time config block in onCreate; later onCreate calls only update mActivity.
   */
  private boolean preInit;  // 是否已经初始化过基本数据
  private boolean isX5Inited = false;
  /**
   * Set only by initSdk, right after the cloud settings pull; it gates the lifecycle handlers and
   * stops init(boolean) from running twice.
   */
  private boolean mInited = false;                  // YSDK是否完成初始化
  private boolean mIsDev = false;                  // 是否是调试版本
  /**
   * Turned on only by setTestAndDebug, when the domain is a test one and the YSDK_DEBUG switch is
   * enabled; printInitLog and the test-version tip depend on it.
   */
  private boolean mIsDdebug = false;               // 是否是调试版本
  private boolean mIsHostDebugMode = false;          // 宿主应用是否为debuggable
  private Activity mActivity = null;
  private Context mApplicationContext = null;
  private String mQQAppId = ""; // qq平台appId
  private String mWXAppId = ""; // 微信平台 appId
  private String mOfferId = ""; // 米大师平台 offerId
  private String mHttpDomain;
  /**
   * Stays -1 until init(boolean) sets it to 1 or 0 from the YSDK_ANTIADDICTION_SWITCH config.
   */
  private int mAntiAddictionSwitch = -1;
  /**
   * Seconds, not milliseconds; written by onPause.
   */
  private long mPauseTime = 0;

  // 支持可以自定义配置一些游戏入口，yyb的icon
  private String iconGameMainActivity; // 通过配置，支持游戏可以配置多个入口，每个入口都能显示图标

  private String mMainActivityClzName; // 游戏主activity的类名
  private String mAppPkgName; // 主包名，目前会用来判断悬浮窗显示的逻辑
  private boolean mIsSensitivePermissionOpen = true;  //敏感权限获取开关，外部SDK可以设置该值为false，提前关闭敏感权限获取，注意：此时依然可以提前打开开关~
  /**
   * One-shot flag for checkFreeLoginActivity.
   */
  private boolean isCheckFreeLoginActivityConfig;

  /**
   * Overwritten by the argument of init(boolean).
   */
  private boolean autoLoginByYSDK = true;
  /**
   * Source of getPluginContext; when it or its context is null, the application context is used.
   */
  private LoadedPluginInfo mPluginInfo = null;

  private YSDKSystem() {
  }

  /**
   * 获取YSDKSystem单例对象
   */
  public static YSDKSystem getInstance() {
    // The first check skips locking once the instance exists; the second, inside the lock, stops
    // two threads from each creating one.
    if (instance == null) {
      synchronized (YSDKSystem.class) {
        if (instance == null) {
          instance = new YSDKSystem();
        }
      }
    }

    return instance;
  }

  /**
   * log 初始化
   */
  private void initLogger(Context context) {
    // Reads the asset file directly through readConfigFromFile, so the level falls back to "1" and
    // the appId to "" when the file or key is missing or mApplicationContext is not set yet.
    final String logLevelStr = readConfigFromFile(YSDK_CONFIG_FILE, KEY_LOG_LEVEL, String.valueOf(1)); // 从assets中获取
    final String appId = readConfigFromFile(YSDK_CONFIG_FILE, KEY_QQ_APPID, ""); // 从assets中获取
    Logger.init(context, appId, logLevelStr);
  }

  /**
   * 初始化各种所需数据和监听，并统计各阶段耗时
   * <p/>
   * 备注：该方法使用了Sychronized同步机制
   *
   * @param act 当前Activity
   */
  synchronized private void initSdk(Activity act) {
    Logger.d("YSDK_DOCTOR", "initSDK");
    final Map<String, String> map = new HashMap<>();

    // Each stage is timed as the gap from tmpCurTime, which then moves forward; if logger setup
    // ends 12 ms after start, "init_time_1" holds "12".
    sInitStartTime = System.currentTimeMillis();
    final long curTime = sInitStartTime;

    initLogger(mApplicationContext);
    long tmpCurTime = System.currentTimeMillis();
    long initTime = (tmpCurTime - curTime);
    map.put("init_time_" + STAT_INIT_TIME_HOT, String.valueOf(initTime));
    printInitLog("STAT_INIT_TIME_HOT: " + String.valueOf(initTime));

    // No call sits between this clock read and the previous one, so stage 2 records only the gap
    // between two consecutive reads; stage 4 is measured the same way.
    long curTime2 = System.currentTimeMillis();
    long initTime2 = (curTime2 - tmpCurTime);
    map.put("init_time_" + STAT_INIT_TIME_CONFIG, String.valueOf(initTime2));
    printInitLog("STAT_INIT_TIME_CONFIG: " + initTime2);
    tmpCurTime = curTime2;

    // Game-level setup takes the activity passed in by init(boolean).
    YSDKGame.getInstance().init(act);

    //统计YSDK初始化耗时
    long curTime3 = System.currentTimeMillis();
    long initTime3 = (curTime3 - tmpCurTime);
    map.put("init_time_" + STAT_INIT_TIME_SERVER_GAME, String.valueOf(initTime3));
    printInitLog("STAT_INIT_TIME_SERVER_GAME: " + initTime3);
    tmpCurTime = curTime3;

    long curTime4 = System.currentTimeMillis();
    long initTime4 = (curTime4 - tmpCurTime);
    map.put("init_time_" + STAT_INIT_TIME_PERMISSION, String.valueOf(initTime4));
    printInitLog("STAT_INIT_TIME_PERMISSION: " + initTime4);
    tmpCurTime = curTime4;

    //API管理生命周期
    ModuleManager.getInstance().init();
    long curTime5 = System.currentTimeMillis();
    printInitLog("模块管理初始化: " + (curTime5 - tmpCurTime));
    tmpCurTime = curTime5;

    //各个模块配置检查
    ModuleManager.getInstance().checkModuleConfig();
    long curTime6 = System.currentTimeMillis();
    long initTime6 = (curTime6 - tmpCurTime);
    map.put("init_time_" + STAT_INIT_TIME_MODULE, String.valueOf(initTime6));
    printInitLog("各模块配置检查: " + initTime6);
    tmpCurTime = curTime6;

    CloudSettingApiImpl.getInstance().pullCloudSettings(0);
    // mInited must be true before the next call, because setSensitivePermissionStatus only pushes
    // the switch to DeviceUtils and StatApi once init is done.
    mInited = true;

    // If a caller turned the switch off before init, it stays off here and nothing is pushed.
    if (mIsSensitivePermissionOpen) {
      setSensitivePermissionStatus(true);
    }

    //上报联网过程中的统计
    DelayReportManager.getInstance().report();

    long curTime7 = System.currentTimeMillis();
    long initTime7 = (curTime7 - tmpCurTime);
    map.put("init_time_" + STAT_INIT_TIME_CLOUD, String.valueOf(initTime7));
    printInitLog("STAT_INIT_TIME_CLOUD: " + initTime7);
    tmpCurTime = curTime7;
    // 初始化总耗时
    long allTime = System.currentTimeMillis() - sInitStartTime;
    // The total runs from sInitStartTime to now, so it also covers the untimed steps between the
    // stage marks.
    map.put("init_time_" + STAT_INIT_TIME_ALL, String.valueOf(allTime));

    // 上报初始化耗时
    YSDKThreadManager.getInstance().start(new Runnable() {
      @Override
      public void run() {
        UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
        StatHelper.reportApiEventWithDeviceInfo(
            "YSDK_System_Init",
            0,
            loginRet.msg,
            loginRet.platform,
            loginRet.open_id,
            map,
            sInitStartTime,
            true);
      }
    });
    // This only measures starting the report thread, not the upload itself.
    long curTime8 = System.currentTimeMillis();
    printInitLog("data upload: " + (curTime8 - tmpCurTime));
    tmpCurTime = curTime8;

    DeviceUtils.getOAID();
    long curTime9 = System.currentTimeMillis();
    printInitLog("getOAID: " + (curTime9 - tmpCurTime));
    tmpCurTime = curTime9;
    ADManager.getInstance().initAD();
    printInitLog("ADManager: " + (System.currentTimeMillis() - tmpCurTime));

    // Sends the loaded plugin version as a separate event.
    reportHotfixEvent();

    // 后台初始化X5内核
    YSDKThreadManager.getInstance().start(new Runnable() {
      @Override
      public void run() {
        try {
          // This local map shadows the timing map; the private-classloader setting is applied
          // before initX5Environment reads its settings.
          HashMap<String, Object> map = new HashMap<>();
          map.put("use_private_classloader", true);
          QbSdk.initTbsSettings(map);
          // getActivity() is read when the thread runs, so it may already be a later activity that
          // onResume has stored.
          QbSdk.initX5Environment(YSDKSystem.getInstance().getActivity(), new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg0) {
              Logger.d("YSDK_DOCTOR", "TBS X% init end");
              // The browser preload starts only after the view side of the web core reports it has
              // finished.
              YSDKWebBrowserManager.initPreLoadSW();
            }

            @Override
            public void onCoreInitFinished() {

            }
          });
          Logger.d("YSDK_DOCTOR", "TBS X5 init");
        } catch (Exception e) {
          // Any failure here is logged and swallowed, so the rest of the SDK stays initialized.
          Logger.d("TBS init err");
        }
      }
    });
    HadesApi.startSCFPSDK();
  }

  private void printInitLog(String msg) {
    // Start-up timing logs are written only when the debug flag is on.
    if (isDebug()) {
      Logger.d(LOG_INIT_TAG, msg);
    }
  }

  /**
   * 从配置文件读取配置
   *
   * @param fileName     :配置文件名
   * @param key          :配置key
   * @param defaultValue :默认值
   */
  private String readConfigFromFile(String fileName, String key, String defaultValue) {
    // The default is returned in three cases: no context, a missing or unreadable asset file, or
    // an absent or empty key; otherwise the value is trimmed, so "YSDK_LOG_LEVEL=3 " yields "3".
    if (getApplicationContext() == null) {
      Logger.e(LOG_TAG, "readConfigFromFile context is null");
      return defaultValue;
    }
    InputStream inputStream = null;
    try {
      inputStream = getApplicationContext().getResources().getAssets().open(fileName);
      final Properties config = new Properties();
      config.load(inputStream);
      final String retValue = config.getProperty(key, "");
      if (retValue == null || retValue.length() == 0) {
        Logger.d(LOG_TAG, "no key: " + key);
      } else {
        return retValue.trim();
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      // The finally block closes the stream on every path, including the early return of a found
      // value.
      if (null != inputStream) {
        try {
          inputStream.close();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
    return defaultValue;
  }

  /**
   * 热更插件信息上报
   */
  private void reportHotfixEvent() {
    // The version number from PluginManager is turned into a string; the ext field is always the
    // constant "ext".
    String pluginVersion = String.valueOf(PluginManager.getInstance().getLoadedPluginVersion());
    String pluginExt = "ext";
    Logger.d("YSDK_PLUGIN", "reportHotfixEvent ver = " + pluginVersion + " , ext = " + pluginExt);

    // 插件版本信息以 kv 结构上报
    Map<String, String> map = new HashMap<>();
    map.put("plugin_version", pluginVersion);
    map.put("plugin_ext", pluginExt);
    StatHelper.reportApiEventWithDeviceInfo(
        "YSDK_Plugin_Report",
        0,
        "report hotfix msg",
        map);
  }

  /**
   * 设置调试标识
   */
  private void setTestAndDebug() {
    // 设置调试模式
    final String domain = getDomain();
    // With IS_TEST_VERSION false, this depends only on whether the configured domain contains
    // "test".
    if (IS_TEST_VERSION || isTestAndDebug()) {
      Config.printAllConfig();
      mIsDev = true;
      UserTips.showTestDomainInfo(domain);
      // An existing true value is kept; otherwise the YSDK_DEBUG switch decides, defaulting to
      // false.
      if (!mIsDdebug) {
        mIsDdebug = Config.isSwitchEnabled("YSDK_DEBUG", false);
      }
    }
  }

  /**
   * 判断当前的activity是不是main
   *
   * @param activity
   * @return
   */
  public boolean checkActivityIsMain(Activity activity) {
    // Compares the fully qualified class name with the value given to setMainActivity; an empty
    // setting or a null activity gives false.
    if (activity != null && !TextUtils.isEmpty(mMainActivityClzName)) {
      return activity.getClass().getName().equals(mMainActivityClzName);
    }
    return false;
  }

  public boolean checkCanShowFloatingViewInThisActivity(Activity activity) {
    // 如果未配置相关设置，直接判定通过，向前兼容
    if (TextUtils.isEmpty(iconGameMainActivity) &&
        TextUtils.isEmpty(mMainActivityClzName)) {
      // When neither the icon activity nor the main activity is configured, every activity may
      // show the view.
      return true;
    }

    // 有配置设置的游戏，null则不显示
    if (activity == null) {
      return false;
    }

    //适配游戏主activity
    if (iconGameMainActivity.equals(activity.getClass().getSimpleName())) {
      return true;
    }

    // The icon setting matches by simple name and the main setting by full name, so
    // com.example.MainActivity passes with either "MainActivity" or "com.example.MainActivity".
    if (checkActivityIsMain(activity)) {
      return true;
    }

    return false;
  }

  /**
   * 判断当前的activity是否可以显示悬浮窗
   *
   * @return
   */
  public boolean checkCurActivityIsMain() {
    // Uses the activity last stored by onCreate or onResume.
    if (mActivity == null) {
      return false;
    }
    return checkCanShowFloatingViewInThisActivity(mActivity);
  }

  /**
   * 检查freeLogin的Activity是否符合配置，如果不正确给予详细引导
   */
  public void checkFreeLoginActivity() {
    //只检查一次~
    if (isCheckFreeLoginActivityConfig) {
      return;
    }
    // The flag is set before the work, so a failed check is not tried again.
    isCheckFreeLoginActivityConfig = true;

    try {
      String scheme = String.format("tencentysdk%1$s://", mApplicationContext.getPackageName());
      Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(scheme));
      intent.setPackage(mApplicationContext.getPackageName());
      // Only activities in the host package that accept VIEW for this scheme with the default
      // category count.
      List<ResolveInfo> activities = mApplicationContext.getPackageManager()
          .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
      Logger.d(LOG_TAG, "hostDebug " + isHostDebugMode());
      Logger.d(LOG_TAG, "freeLogin scheme = " + scheme);
      // No match means the free-login activity is not declared, and setup guidance is printed.
      if (activities == null || activities.isEmpty()) {
        BaseModuleSelfCheck.printConfigErrorInfo("需要参照YSDKDEMO在在manifest上配置" + FreeLoginInfoActivity.class.getName(), isTestAndDebug());
      }
    } catch (Exception ex) {
      Logger.e(LOG_TAG, "checkFreeLoginActivity fail " + ex.getLocalizedMessage());
    }
  }

  /**
   * 检查配置的主activity是否存在
   *
   * @return
   */
  public boolean checkIsMainActivityValid() {
    // Returns false only for an empty name or, after init on a test domain, a name the package
    // manager cannot find.
    if (TextUtils.isEmpty(mMainActivityClzName)) {
      return false;
    }
    if (!mInited) { // 返回true，避免无意义的提示
      return true;
    }
    if (!isTestAndDebug()) {
      return true;
    }
    try {
      ComponentName componentName = new ComponentName(mApplicationContext.getPackageName(), mMainActivityClzName);
      // getActivityInfo throws when the component is not declared in the manifest, which leads to
      // the false result below.
      ActivityInfo activityInfo = mApplicationContext.getPackageManager().getActivityInfo(componentName, 0);
      Logger.d(LOG_TAG, "activityInfo = " + activityInfo.packageName + " , " + activityInfo.name);
      return true;
    } catch (Exception e) {
      Logger.e(LOG_TAG, e);
    }
    return false;
  }

  /**
   * 获取当前依附的Activity对象
   */
  public Activity getActivity() {
    return mActivity;
  }

  /**
   * 获取父Context
   */
  public Context getApplicationContext() {
    return mApplicationContext;
  }

  /**
   * 获取健康游戏是否被开启
   */
  public int getAntiAddictionSwitch() {
    return mAntiAddictionSwitch;
  }

  /**
   * 获取游戏主工程包名
   */
  public String getAppPkgName() {
    // When no package name override is set, the application context's package is used.
    if (!TextUtils.isEmpty(mAppPkgName)) {
      return mAppPkgName;
    }
    return getInstance().getApplicationContext().getPackageName();
  }

  /**
   * 获取当前游戏的渠道号
   */
  public String getChannelId() {
    return YSDKGame.getInstance().getChannelId();
  }

  /**
   * 获取服务器的域名
   */
  public String getDomain() {
    // A non-empty domain is cached; an empty result is worked out again on the next call.
    if (!TextUtils.isEmpty(mHttpDomain)) {
      return mHttpDomain;
    }
    // A domain saved under this preference key, when it is a String, takes part in the choice
    // first.
    Object temp = AppSharePreferenceMgr.get("key_debug_http_domain", "");
    if (temp instanceof String) {
      mHttpDomain = (String) temp;
    }
    // Only the two fixed service URLs are accepted from the preference; any other value, including
    // "", is replaced by the YSDK_URL config value, which defaults to "".
    if (!mHttpDomain.equals("https://ysdk.qq.com") && !mHttpDomain.equals("https://ysdktest.qq.com")) {
      mHttpDomain = Config.readConfig("YSDK_URL", "");
    }
    return mHttpDomain;
  }

  /**
   * 获取YSDK SDK 初始化后：游戏屏幕方向
   *
   * @return 屏幕方向
   */
  public EnumScreenDir getGameScreenDir() {
    return YSDKGame.getInstance().getGameScreenDir();
  }

  /**
   * 获取当前游戏的版本ID
   */
  public int getGameVersionCode() {
    return YSDKGame.getInstance().getGameVersionCode();
  }

  /**
   * 获取当前游戏的版本号
   */
  public String getGameVersionName() {
    return YSDKGame.getInstance().getGameVersionName();
  }

  /**
   * 获取指定类型的Looper
   *
   * @param type 指定类型
   * @return
   */
  public Looper getLooper(int type) {
    return YSDKThreadManager.getInstance().getLooper(type);
  }

  /**
   * 获取游戏的主activity
   *
   * @return
   */
  public String getMainActivityClzName() {
    return mMainActivityClzName;
  }

  /**
   * 获取米大师平台 OfferID
   */
  public String getOfferId() {
    return mOfferId;
  }

  /**
   * 获取上次OnPause时间戳(秒)
   */
  public long getPauseTime() {
    return mPauseTime;
  }

  /**
   * 获取对应平台的版本信息
   *
   * @param platform
   * @return
   */
  public String getPlatformAppVersion(ePlatform platform) {
    final Context context = getApplicationContext();
    if (context == null) {
      return "";
    }
    String pkgName;
    // Each supported ePlatform maps to one package name; any other platform, like a missing
    // context, gives "".
    if (platform == ePlatform.WX) {
      pkgName = "com.tencent.mm";
    } else if (platform == ePlatform.QQ) {
      pkgName = "com.tencent.mobileqq";
    } else if (platform == ePlatform.MyApp) {
      pkgName="com.tencent.android.qqdownloader";
    } else{
      return "";
    }
    return PackageUtils.getAppVersionName(context, pkgName);
  }

  public Context getPluginContext() {
    // Prefers the loaded plugin's context, so plugin resources resolve against it.
    if (mPluginInfo != null && mPluginInfo.mPluginContext != null) {
      return mPluginInfo.mPluginContext;
    }
    return getApplicationContext();
  }

  /**
   * 获取QQ平台 AppId
   */
  public String getQQAppId() {
    return mQQAppId;
  }

  /**
   * 读取字符串资源
   */
  public String getStringByResId(int resId) {
    // Needs the application context to be set first.
    return mApplicationContext.getString(resId);
  }

  /**
   * 拿到YSDK包的Tag
   *
   * @return 返回
   */
  public String getTag() {
    return YSDK_TAG;
  }

  /**
   * 拿到YSDK包的版本号
   */
  public String getVersion() {
    return YSDK_VERSION;
  }

  /**
   * 获取微信平台 AppId
   */
  public String getWXAppId() {
    return mWXAppId;
  }

  /**
   * 接收来自游戏横应用跳转的信息
   *
   * @param intent
   */
  public void handleIntent(Intent intent) {
    // Intents that arrive before init are dropped.
    if (!mInited) {
      return;
    }
    Logger.d("YSDK_DOCTOR", "handleIntent");
    // 获取腾讯微信回调信息
    if (!ShareApiImpl.getInstance().checkWXCallBack(intent)) {
      Logger.d("YSDK_LOGIN_CORE", "handleIntent " + (intent == null));
      UserApi.getInstance().handleIntent(intent);
    } else {
      Logger.d("YSDK_LOGIN_CORE", "handleIntent wx share");
    }
  }

  /**
   * 初始化函数
   */
  public void init(Application application, LoadedPluginInfo pluginInfo) {
    // Lifecycle registration happens here, and onCreate later reads mApplicationContext, so this
    // must be called first.
    mApplicationContext = application;
    YSDKLifeCycle.register(application);
    mPluginInfo = pluginInfo;
    Logger.e("YSDK_PLUGIN", "init信息: com.tencent.ysdk.shell");
  }

  /**
   * 初始化
   *
   * @param autoLogin 是否执行自动登录
   */
  public void init(boolean autoLogin) {
    // A second call only logs, and the autoLogin flag stays unchanged.
    if (mInited) {
      Logger.e(LOG_INIT_TAG, "ysdk had init");
      return;
    }
    final Activity act = this.mActivity;
    // mActivity comes from onCreate or onResume, so one of them must run before this.
    if (null == act) {
      Logger.e("YSDK_DOCTOR", "YSDK init : activity is null");
      return;
    }
    autoLoginByYSDK = autoLogin;

    initSdk(act);

    long curTime = System.currentTimeMillis();
    // Registers the periodic user-duration task once init has finished.
    TaskManager.getInstance().addTask(new UserDurationTask());

    // 提示是否是测试版本
    if (isDebug()) {
      UserTips.showTestVersionInfo();
    }
    UserTips.showYSDKInit();
    printInitLog("UserTips : " + (System.currentTimeMillis() - curTime));

    // Read after initSdk, so the cloud settings pulled there may already apply.
    mAntiAddictionSwitch = Config.isSwitchEnabled("YSDK_ANTIADDICTION_SWITCH", false) ? 1 : 0;
    Log.d(LOG_TAG, "onCreate end");
  }

  public boolean isAutoLoginByYSDK() {
    return autoLoginByYSDK;
  }

  /**
   * 是否处于debug
   *
   * @return 返回
   */
  public boolean isDebug() {
    return mIsDdebug;
  }

  public boolean isDefauleChannel(String channel){
    return YSDKGame.getInstance().isDefaultChannel(channel);
  }

  /**
   * 是否处于dev环境下
   *
   * @return 返回
   */
  public boolean isDev() {
    return mIsDev;
  }

  /**
   * 宿主应用是否为debuggable
   *
   * @return 返回
   */
  public boolean isHostDebugMode() {
    return mIsHostDebugMode;
  }

  /**
   * 返回YSDK是否已经正常初始化
   */
  public boolean isInit() {
    return mInited;
  }

  /**
   * 对应平台是否已经被安装
   *
   * @param platform
   * @return
   */
  public boolean isPlatformInstalled(ePlatform platform) {
    Context context = getApplicationContext();
    if (context == null) {
      return false;
    }
    String pkgName = "";
    if (platform == ePlatform.WX) {
      pkgName = "com.tencent.mm";
    } else if (platform == ePlatform.QQ) {
      pkgName = "com.tencent.mobileqq";
    } else if (platform == ePlatform.MyApp){
      pkgName = "com.tencent.android.qqdownloader";
    } else {
      return false;
    }

    return PackageUtils.isInstalledApp(context, pkgName);
  }

  /**
   * 确定当前配置的环境是否跟正常的正式环境有所区别
   *
   * @return
   */
  public boolean isTestAndDebug() {
    // The domain counts as test when it is non-empty and contains "test" anywhere.
    final String url = getDomain();
    return (!TextUtils.isEmpty(url) && url.contains("test"));
  }

  public void loadPluginSo(String pluginName) {
    // pluginName must be the full file name inside the app's native library dir, because
    // System.load needs an absolute path and throws UnsatisfiedLinkError if no file exists there.
    String lib = getApplicationContext().getApplicationInfo().nativeLibraryDir + File.separator + pluginName;
    Logger.d("YSDK", "soPath = " + lib);
    System.load(lib);
  }

  /**
   * 处理父Activity的ActivityResult
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Logger.d("YSDK_DOCTOR", "onActivityResult");
    // QQ and QZone share results (10103, 10104); the share module ignores other codes
    ShareApiImpl.getInstance().onActivityResult(requestCode, resultCode, data);
    // QQ login results (11101, 10102)
    UserApi.getInstance().onActivityResult(requestCode, resultCode, data);
    // a page's file chooser in the SDK browser
    YSDKWebBrowserManager.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * 处理父Activity的onCreate
   */
  public void onCreate(Activity act) {
    Logger.d("YSDK_DOCTOR", "onCreate start");
    // act must be non-null, since the next line calls toString on it.
    mActivity = act;

    Logger.d(LOG_TAG, mActivity.toString());
    // Runs only once; Config must be loaded before the reads below and before setTestAndDebug,
    // which also uses Config.
    if (!preInit) {
      // 加载config
      Config.init();

      // 对游戏开发者暴露，判断游戏是否是debug模式
      mIsHostDebugMode = (mApplicationContext.getApplicationInfo().flags &
          ApplicationInfo.FLAG_DEBUGGABLE) != 0;

      // 暂存appId
      mQQAppId = Config.readConfig(YSDKSystem.KEY_QQ_APPID, "");
      mWXAppId = Config.readConfig("WX_APP_ID", "");
      mOfferId = Config.readConfig("OFFER_ID", "");
      iconGameMainActivity = Config.readConfig("YSDK_ICON_GAME_ACTIVITY", "");

      // 设置测试/调试标识
      setTestAndDebug();

      Logger.d(LOG_TAG, "YSDK Version:" + getVersion());
      Logger.d(LOG_TAG, "YSDK TAG:" + getTag());
      Logger.d(LOG_TAG, "YSDK SO:" + SoInfo.getYsdkSoNames());
      preInit = true;
    }
  }

  public void onDestroy(Activity act) {
    // Ignored before init.
    if (!mInited) {
      return;
    }
    Logger.d("YSDK_DOCTOR", "YSDK onDestroy:" + act.toString());
    IconApiImpl.getInstance().onDestroy(act);
  }

  /**
   * 处理父Activity的onPause
   */
  public void onPause(Activity act) {
    if (!mInited) {
      return;
    }
    Logger.d("YSDK_DOCTOR", "onPause:" + act.toString());
    // 记录最后onPause的时间
    mPauseTime = System.currentTimeMillis() / 1000;
    UserApi.getInstance().onPause(act);
    IconApiImpl.getInstance().onPause(act);
    YSDKWebBrowserManager.onPause();
  }

  /**
   * 处理父Activity的onResume
   */
  public void onResume(Activity act) {
    // Stored before the init check, so init(boolean) can use an activity that is only resumed.
    mActivity = act ;
    if (!mInited) {
      return;
    }
    Logger.d("YSDK_DOCTOR", "onResume:" + act.toString());
    UserApi.getInstance().onResume(act);
    IconApiImpl.getInstance().onResume(act);
    YSDKWebBrowserManager.onResume();
  }

  /**
   * 在UI线程执行
   */
  public void runOnUIThread(Runnable runnable) {
    YSDKThreadManager.getInstance().runOnUIThread(runnable);
  }

  /**
   * 弹出提示Toast，context为null时用当前Activity或Application
   */
  public void makeWarnToast(Context context, String msg) {
    // Falls back from the given context to the current activity, then to the application context;
    // nothing is shown if all three are null.
    Context ctx = context != null ? context : (mActivity != null ? mActivity : mApplicationContext);
    if (ctx != null) {
      Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * 强制联网加载云控配置
   */
  public void sendConfigRequest() {
    // Same pull that initSdk makes, and usable again at any time.
    CloudSettingApiImpl.getInstance().pullCloudSettings(0);
  }

  /**
   * 设置游戏主activity的类名
   *
   * @param mainActivity
   */
  public void setMainActivity(String mainActivity) {
    // Logs the previous value; an empty name is logged as an error but still stored.
    Logger.d(LOG_TAG, "mainActivity " + mMainActivityClzName);
    if (TextUtils.isEmpty(mainActivity)) {
      Logger.e(LOG_TAG, "setMainActivity null");
    }
    mMainActivityClzName = mainActivity;
  }

  /**
   * 设置敏感权限获取开关，初始化之后调用会立即生效
   */
  public void setSensitivePermissionStatus(boolean isOpen) {
    // Before init the value is only stored, and initSdk applies it if it is still true; after init
    // it takes effect at once.
    mIsSensitivePermissionOpen = isOpen;
    if (mInited) {
      DeviceUtils.setSensitivePermissionSwitchStatus(isOpen);
      StatApi.getInstance().switchBeaconStrategy(isOpen);
    }
  }

  /**
   * 设置父Context
   */
  public void setupApplicationContext(Application application) {
    // Sets the context without the lifecycle registration or plugin info that init(Application,
    // ...) adds.
    mApplicationContext = application;
  }

  public void tearDown() {
    // Clears only the static reference, so the next getInstance builds a new object with default
    // field values.
    instance = null;
  }
}
