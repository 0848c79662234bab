package com.tencent.ysdk.shell.module.antiaddiction.impl.http.requestparam;

import com.tencent.ysdk.framework.common.ePlatform;

/**
 * Fields of the report that the game executed (showed) an instruction.
 */
public class ReportExecuteRequestParam {
    public String instrTraceId;
    public int execTime; // 秒
    public String ruleName;
    public String openId;
    public ePlatform platform;
}
