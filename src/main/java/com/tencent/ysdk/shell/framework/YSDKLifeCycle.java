/*
 * Registers one lifecycle callback with the Application and uses activity events to drive
 * YSDKSystem, track foreground state and report launch statistics. All state is static. A count of
 * started activities decides when the app enters the foreground or background. The time spent in
 * the background and mIsOpen decide whether a return counts as a warm launch with a new session
 * id. The first created activity starts YSDKSystem and schedules a delayed cold-launch report, so
 * register must run before any activity is created.
 */
package com.tencent.ysdk.shell.framework;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.module.stat.DelayReport;
import com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowManager;
import com.tencent.ysdk.shell.framework.timertask.TaskManager;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.BaseModuleSelfCheck;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.launchgift.LaunchGiftInnerApi;
import com.tencent.ysdk.shell.module.stat.StatCommonParam;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.stat.delayreport.DelayReportManager;
import com.tencent.ysdk.shell.module.user.impl.UserDurationTask;

import java.util.HashMap;
import java.util.UUID;

public class YSDKLifeCycle implements Application.ActivityLifecycleCallbacks {
    /**
     * Stays false until the cold-launch report runs or a qualifying foreground return happens;
     * doForeground reports a warm launch only once it is true.
     */
    static boolean mIsOpen;

    private static boolean mIsForeground;
    private static final String TAG = "YSDK_INIT";
    /**
     * 60,000 ms; a return to the foreground sooner than this after going to the background neither
     * reports nor rotates the session.
     */
    private static final long TIME_INTERVAL = 1000 * 60;// 两次统计的时间间隔
    private static final String MAIN_ACTIVITY_TAG = "MAIN_ACTIVITY";
    /**
     * Starts at 0, so the first qualifying doForeground always passes the interval check.
     */
    private static long mBackgroundTime;
    private static boolean mHasInit;
    /**
     * Activities started minus activities stopped; the foreground state flips only at the edges
     * 0→1 and 1→0.
     */
    private static int mActivityCount = 0;
    private static final String LAUNCH_TYPE_COLD = "cold";
    private static final String LAUNCH_TYPE_WARM = "warm";
    private static final String APP_LAUNCH = "app launch";
    /**
     * Makes register a no-op after the first call, so the callback is never registered twice.
     */
    private static boolean mHasRegister = false;

    /**
     * 会话的开始时间，即应用由后台进入前台的时刻
     */
    private static long mForegroundTime;
    /**
     * Receives the old mSessionId each time a warm launch creates a new one.
     */
    private static String mLastSessionId = "";
    /**
     * 会话的sessionId
     */
    private static String mSessionId = "";

    public static String getLastSessionId() {
        return mLastSessionId;
    }

    public static String getSessionId() {
        return mSessionId;
    }

    public static String getSessionStartTime() {
        return String.valueOf(mForegroundTime);
    }

    /**
     * If the manifest has no meta-data bundle or the lookup throws, the exception is printed and
     * swallowed. Neither the application context nor the main activity is then passed to
     * YSDKSystem, and onActivityResumed logs the missing MAIN_ACTIVITY.
     */
    public static void register(Application application) {
        Logger.d(TAG, "YSDK register");
        if (mHasRegister) {
            return;
        }

        application.registerActivityLifecycleCallbacks(new YSDKLifeCycle());

        mHasRegister = true;

        try {
            PackageManager pm = application.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(application.getPackageName(),
                    PackageManager.GET_META_DATA);
            String className = appInfo.metaData.getString(MAIN_ACTIVITY_TAG);
            YSDKSystem.getInstance().setupApplicationContext(application);
            YSDKSystem.getInstance().setMainActivity(className);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isForeground() {
        return mIsForeground;
    }

    /**
     * Example: backgrounded at t=100000 and back at t=130000 gives 30000 < 60000, so nothing is
     * reported. Back at t=170000 gives 70000 ≥ 60000, which reports a warm launch if mIsOpen is
     * already true. Otherwise it only sets mIsOpen, so no warm report lands ahead of the cold one.
     * The duration task is added on every foreground entry either way.
     */
    void doForeground() {
        if (!YSDKSystem.getInstance().isInit()) {
            return;
        }

        AntiAddictionApi.getInstance().resetGameStartFromBackground();
        long currentTime = System.currentTimeMillis();
        if (currentTime - mBackgroundTime >= TIME_INTERVAL) {
            StatConstants.EventType eventType = StatConstants.EventType.Media;
            HashMap<String, String> params = new HashMap<String, String>();
            if (!mIsOpen) {
                mIsOpen = true;
            } else {
                params.put("launchType", LAUNCH_TYPE_WARM);
                // Resets the sequence id before the report so the new session's events start from
                // a fresh sequence.
                StatCommonParam.resetSequenceId();
                StatHelper.reportEventData("YSDK_System_Launch",
                        0, APP_LAUNCH,
                        params, currentTime, true, eventType, "");
                mLastSessionId = mSessionId;
                // A random UUID with hyphens stripped, giving 32 hex characters.
                mSessionId = UUID.randomUUID().toString().replace("-", "");
                mForegroundTime = currentTime;
            }
        }

        TaskManager.getInstance().addTask(new UserDurationTask());// 添加用户游戏体验时长定时上报任务
        Logger.debug(TAG, "应用回到前台");
    }

    /**
     * Stores the time used by the interval check in the next doForeground and stops the duration
     * task that doForeground added.
     */
    void doBackground() {
        if (!YSDKSystem.getInstance().isInit()) {
            return;
        }

        mBackgroundTime = System.currentTimeMillis();
        AntiAddictionApi.getInstance().setGameBackground();
        TaskManager.getInstance().removeTask("YSDKDuration");// 删除用户游戏体验时长定时上报任务
        Logger.debug(TAG, "应用进入后台");
    }

    String getActivityName(Activity activity) {
        String activityName = null;
        if (null != activity) {
            activityName = activity.getClass().getName();
        }
        return activityName;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // mHasInit ensures that only the first created activity triggers YSDK startup and the
        // cold-launch report.
        if (!mHasInit) {
            mHasInit = true;

            YSDKSystem.getInstance().onCreate(activity);
            YSDKSystem.getInstance().handleIntent(activity.getIntent());

            // The cold-launch report is queued through DelayReportManager rather than sent at
            // once; when it runs, it sets mIsOpen so later foreground returns can count as warm
            // launches.
            DelayReportManager.getInstance().addDelayReport(new DelayReport(new Runnable() {

                @Override
                public void run() {
                    StatConstants.EventType eventType = StatConstants.EventType.Media;
                    long currentTime = System.currentTimeMillis();
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("launchType", LAUNCH_TYPE_COLD);
                    mIsOpen = true;
                    StatHelper.reportEventData("YSDK_System_Launch",
                            0, APP_LAUNCH,
                            params, currentTime, true, eventType, "");

                    YSDKInitProvider.reportStatList();
                }
            }));
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Activities where the floating view may not be shown are not forwarded to YSDKSystem.
        if (!YSDKSystem.getInstance().checkCanShowFloatingViewInThisActivity(activity)) {
            return;
        }

        YSDKSystem.getInstance().onDestroy(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (!YSDKSystem.getInstance().checkCanShowFloatingViewInThisActivity(activity)) {
            return;
        }

        YSDKSystem.getInstance().onPause(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // This configuration check runs on every resume and only logs diagnostics; processing
        // continues either way.
        if (TextUtils.isEmpty(YSDKSystem.getInstance().getMainActivityClzName())) {
            BaseModuleSelfCheck.printConfigErrorInfo("1、请检查AndroidManifest.xml文件中是否配置了MAIN_ACTIVITY属性");
            BaseModuleSelfCheck.printConfigErrorInfo("2、如果AndroidManifest.xml配置无效，可手动在Application的onCreate()中调用YSDKApi.setMainActivity()接口设置游戏的MainActivity");
            Logger.e(TAG, "请检查AndroidManifest.xml文件中是否配置了MAIN_ACTIVITY属性,MAIN_ACTIVITY的值应为");
        } else {
            if (!YSDKSystem.getInstance().checkIsMainActivityValid()) {
                BaseModuleSelfCheck.printConfigErrorInfo("请检查设置的MAIN_ACTIVITY:"
                        + YSDKSystem.getInstance().getMainActivityClzName() + " 是否是项目中的activity");
            }
        }

        // Forwarded before the isInit check, so YSDKSystem sees resumes even before initialization
        // finishes.
        YSDKSystem.getInstance().onResume(activity);
        if (!YSDKSystem.getInstance().isInit()) {
            return;// 未初始化时不继续处理
        }

        // 检测当前Activity是否可以展示浮窗
        if (!YSDKSystem.getInstance().checkCanShowFloatingViewInThisActivity(activity)) {
            return;
        }

        Logger.d("FloatingWindowManager", "onActivityResumed " + activity.toString());
        YSDKSystem.getInstance().checkFreeLoginActivity();

        FloatingWindowManager.getInstance().onResume(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // When one activity opens another, the new one starts before the old one stops, so the
        // count goes 1→2→1 and never reaches 0 between screens.
        mActivityCount++;
        LaunchGiftInnerApi.handleIntent(activity.getIntent());
        if (mActivityCount > 0) {// 确保在后台时不会再次触发doForeground方法
            if (!mIsForeground) {
                doForeground();
            }
            mIsForeground = true;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mActivityCount--;
        // Only the last stop, when the count reaches 0, marks the app as backgrounded.
        if (mActivityCount == 0) {
            mIsForeground = false;
            doBackground();
        }
    }
}
