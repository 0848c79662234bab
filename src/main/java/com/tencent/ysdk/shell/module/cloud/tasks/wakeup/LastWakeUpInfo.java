package com.tencent.ysdk.shell.module.cloud.tasks.wakeup;

/**
 * When YYB was last woken and how many wake-ups that day had.
 */
public class LastWakeUpInfo {
    public final long timeStamp;
    public final int count;

    public LastWakeUpInfo(long timeStamp, int count) {
        this.timeStamp = timeStamp;
        this.count = count;
    }
}
