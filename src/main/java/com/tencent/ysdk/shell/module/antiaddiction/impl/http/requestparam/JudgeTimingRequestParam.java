package com.tencent.ysdk.shell.module.antiaddiction.impl.http.requestparam;

import com.tencent.ysdk.framework.common.ePlatform;

/**
 * Fields of a judgeTiming request. factType: 11 game start, 12 timing tick, 13 game end.
 */
public class JudgeTimingRequestParam {
    public String context;
    public int factType;
    public ePlatform platform;
    public String openId;
    public int duration; // 秒
    public int visitorSwitch;
}
