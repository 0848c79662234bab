package com.tencent.ysdk.shell.module.bugly;

import com.tencent.ysdk.module.bugly.BuglyListener;

/**
 * Contract of the module "bugly" (crash reports), as BuglyApi reaches it.
 */
public interface BuglyInterface {

    void setListener(BuglyListener listener);
}
