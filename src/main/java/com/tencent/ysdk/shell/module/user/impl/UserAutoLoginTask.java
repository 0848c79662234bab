package com.tencent.ysdk.shell.module.user.impl;

import com.tencent.ysdk.shell.framework.timertask.BaseTask;
import com.tencent.ysdk.shell.module.user.UserApi;

/**
 * Timer task "YSDKAutoLogin": checks the logged-in account's tokens every 30 minutes, or one
 * minute after letTaskRunEarly (the WX module asks so when an automatic check failed on the
 * network).
 */
public class UserAutoLoginTask extends BaseTask {
    public static final String TASK_NAME = "YSDKAutoLogin";

    public UserAutoLoginTask() {
        super(TASK_NAME);
    }

    @Override
    public int getMyInterval() {
        return 30;
    }

    @Override
    protected int getNextEarlyRunTime() {
        return 1;
    }

    @Override
    public void run() {
        UserApi.getInstance().checkLoginInBackground();
    }
}
