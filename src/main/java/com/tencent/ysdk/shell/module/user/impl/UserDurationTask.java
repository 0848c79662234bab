/*
 * Timer task that measures the whole seconds elapsed since the task object was created and reports
 * them as a game-time stat event. The event also carries the creation time and the current login
 * record's platform and open id. Each run recomputes the duration, then sets the interval the
 * scheduler reads through getMyInterval: 1 during the first 600 seconds and 5 after that.
 */
package com.tencent.ysdk.shell.module.user.impl;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.timertask.BaseTask;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;

public class UserDurationTask extends BaseTask
{

	private static final String LOG_PARAM_GAMETIME = "gameTime";
	
	private static final String LOG_PARAM_LOCALTIME = "localTime";
	
	// 游戏时间任务名
	public static final String TASK_NAME = "YSDKDuration";
	// 当前登陆时长
	private long durationTime = 0L;
	/**
	 * Captured in seconds at construction, so the duration counts from when the task object was
	 * built, not from its first run.
	 */
	private long startTime = System.currentTimeMillis() / 1000;

	private int interval = 1;
	
	public UserDurationTask() {
		super(TASK_NAME);
	}

	@Override
	public int getMyInterval() 
	{
		return interval;
	}

	@Override
	protected int getNextEarlyRunTime() 
	{
		return 1;
	}

	@Override
	public void run() 
	{

		// Example: built at 1000 s and run at 1700 s gives 700, which is past 600 and switches the
		// interval to 5.
		durationTime = System.currentTimeMillis() / 1000 - startTime;

		if (durationTime < 600)
		{
			// within the first 10 minutes use the short interval
			interval = 1;
		} else{
			interval = 5;
		}

		Logger.d(TASK_NAME, "Game time Duration :" + durationTime);
		HashMap<String, String> reportParams = new HashMap<String, String>();
		reportParams.put("gameType", String.valueOf(5));
		reportParams.put(LOG_PARAM_GAMETIME, String.valueOf(durationTime));
		reportParams.put(LOG_PARAM_LOCALTIME, String.valueOf(startTime));
		UserLoginRet ret = UserApi.getInstance().getLoginRecord();
		StatHelper.reportApiEventWithDeviceInfo("YSDK_Game_GameTime", 0, "", ret.platform, ret.open_id, reportParams,
				System.currentTimeMillis(), false);
	}
}
