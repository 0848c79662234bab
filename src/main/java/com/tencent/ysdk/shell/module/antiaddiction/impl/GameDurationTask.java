/*
 * Periodic timer task that reports play time to the anti-addiction server. Each run reads the
 * seconds since the previous run, capped at 300, resets the start, and sends a JudgeTimingRequest
 * with the logged-in user's platform and openid. The server's answer goes to the handler given at
 * construction.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.framework.timertask.BaseTask;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.request.JudgeTimingRequest;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.requestparam.JudgeTimingRequestParam;
import com.tencent.ysdk.shell.module.user.UserApi;

public class GameDurationTask extends BaseTask
{
  private static final int INTERVAL = 5;
  private static final int MAX_ANTI_DURATION = 300;
  public static final String TASK_NAME = "YSDKGameDuration";
  private AntiAddictModule.JudgeTimingResponseHandler mHandler;
  private boolean mIsVisitorSwitch;
  /**
   * In seconds; counting starts when the task is created.
   */
  private long mStartTime = System.currentTimeMillis() / 1000L;
  
  public GameDurationTask(AntiAddictModule.JudgeTimingResponseHandler handler, boolean isVisitorSwitch)
  {
    super("YSDKGameDuration");
    this.mHandler = handler;
    this.mIsVisitorSwitch = isVisitorSwitch;
  }
  
  /**
   * Seconds elapsed since mStartTime, capped: 7 seconds give 7, 420 seconds give 300.
   */
  public int getDuration()
  {
    int i = (int)(System.currentTimeMillis() / 1000L - this.mStartTime);
    if (i >= 300) {
      return 300;
    }
    return i;
  }
  
  public int getMyInterval()
  {
    return 5;
  }
  
  protected int getNextEarlyRunTime()
  {
    return 0;
  }
  
  public void run()
  {
    int i = getDuration();
    // The start is reset right after reading, so each second is reported at most once; time beyond
    // the 300-second cap is not carried over.
    this.mStartTime = (System.currentTimeMillis() / 1000L);
    // The login record is dereferenced below without a null check.
    UserLoginRet loginRecord = UserApi.getInstance().getLoginRecord();
    JudgeTimingRequestParam requestParam = new JudgeTimingRequestParam();
    requestParam.factType = 12;
    requestParam.platform = ePlatform.getEnum(loginRecord.platform);
    requestParam.openId = loginRecord.open_id;
    requestParam.duration = i;
    // The boolean is sent as 1 or 0.
    requestParam.visitorSwitch = this.mIsVisitorSwitch ? 1 : 0;
    YSDKServer.getInstance().doRequest(new JudgeTimingRequest(requestParam, this.mHandler));
  }
}
