/*
 * Shows floating windows by running command objects on the current activity's UI thread, either at
 * once or later. addCommand runs a command at once when the current activity is the main one and
 * not finishing; otherwise it queues it, and onResume drains the queue into the resumed activity.
 * Every command gets an add event in stats, and each shown command gets a show event tagged
 * display type 0 when shown at once or 1 when taken from the queue. One shared instance owns the
 * queue.
 */
package com.tencent.ysdk.shell.framework.floatingwindow;

import android.app.Activity;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.apk.PackageUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

public class FloatingWindowManager {

    private static final String TAG = "FloatingWindowManager";

    /**
     * Volatile so the unlocked null check in getInstance sees a fully built instance.
     */
    private static volatile FloatingWindowManager instance = null;

    /**
     * Raw FIFO queue of pending IShowFloatingWindowCommand objects, held until an eligible
     * activity resumes; onResume casts each polled element back.
     */
    private Queue mCommandQueue;

    public static FloatingWindowManager getInstance() {

        if (instance != null) {
            return instance;
        }

        synchronized (FloatingWindowManager.class) {
            if (instance == null) {
                instance = new FloatingWindowManager();
            }
        }

        return instance;
    }

    private FloatingWindowManager() {

        mCommandQueue = new ArrayDeque();
    }

    private void executeCommand(Activity act, final IShowFloatingWindowCommand command) {

        Logger.d(TAG, "executeCommand " + act.toString());
        // Posting to the decor view puts execute() on the activity's UI thread message queue, so
        // the command runs later rather than inside the caller.
        act.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {

                command.execute();
            }
        });
    }

    public void addCommand(IShowFloatingWindowCommand command) {

        boolean isMain = YSDKSystem.getInstance().checkCurActivityIsMain();
        Activity act = YSDKSystem.getInstance().getActivity();
        // The add event is reported before the branch, so every command is counted whether it is
        // shown now or queued.
        reportAddFloatingWindow(command.getFloatingWindowType());
        if (isMain && act != null && !act.isFinishing()) {
            reportShowFloatingWindow(command.getFloatingWindowType(), 0);
            executeCommand(act, command);
            return;
        }
        // Commands added while a non-main or finishing activity is current wait here; duplicates
        // are not filtered.
        mCommandQueue.add(command);
    }

    public void onResume(Activity act) {

        // A null or finishing activity leaves the queue intact for a later resume.
        if (act == null || act.isFinishing()) {
            Logger.d(TAG, "onResume act is null or finishing");
            return;
        }
        UserLoginRet ret = UserApi.getInstance().getLoginRecord();
        // A non-zero ret in the stored login record discards every pending command, so none of
        // them is shown.
        if (ret.ret != 0) {
            mCommandQueue.clear();
        }
        while (!mCommandQueue.isEmpty()) {
            IShowFloatingWindowCommand command = (IShowFloatingWindowCommand) mCommandQueue.poll();
            if (command == null) {
                continue;
            }
            executeCommand(act, command);
            // Display type 1 marks a show that came from the queue; addCommand reports 0.
            reportShowFloatingWindow(command.getFloatingWindowType(), 1);
        }
    }

    private void reportAddFloatingWindow(int type) {
        Map<String, String> extraMap = new HashMap<>();
        extraMap.put("app_name", PackageUtils.getAppName(YSDKSystem.getInstance().getApplicationContext()));
        extraMap.put("media_type", YSDKSystem.getInstance().getAppPkgName());
        extraMap.put("media_version", PackageUtils.getAppVersionName(YSDKSystem.getInstance().getApplicationContext()));
        extraMap.put("media_channel", YSDKSystem.getInstance().getChannelId());
        extraMap.put("log_version", YSDKSystem.getInstance().getVersion());
        extraMap.put("floating_window_type", String.valueOf(type));

        UserLoginRet userLoginRet = UserApi.getInstance().getLoginRecord();
        StatHelper.reportApiEventWithDeviceInfo("YSDK_Add_Floating_Window", 0, "add floating window", userLoginRet.platform, userLoginRet.open_id, extraMap, System.currentTimeMillis(), true);
    }

    /**
     * Sends the same fields as reportAddFloatingWindow plus displayType, under the show event
     * name.
     */
    private void reportShowFloatingWindow(int type, int displayType) {

        Map<String, String> extraMap = new HashMap<>();
        extraMap.put("app_name", PackageUtils.getAppName(YSDKSystem.getInstance().getApplicationContext()));
        extraMap.put("media_type", YSDKSystem.getInstance().getAppPkgName());
        extraMap.put("media_version", PackageUtils.getAppVersionName(YSDKSystem.getInstance().getApplicationContext()));
        extraMap.put("media_channel", YSDKSystem.getInstance().getChannelId());
        extraMap.put("log_version", YSDKSystem.getInstance().getVersion());
        extraMap.put("floating_window_type", String.valueOf(type));
        extraMap.put("floating_window_display_type", String.valueOf(displayType));

        UserLoginRet userLoginRet = UserApi.getInstance().getLoginRecord();
        StatHelper.reportApiEventWithDeviceInfo("YSDK_Show_Floating_Window", 0, "show floating window", userLoginRet.platform, userLoginRet.open_id, extraMap, System.currentTimeMillis(), true);
    }
}
