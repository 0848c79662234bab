package com.tencent.ysdk.shell.module.bugly.impl;

/**
 * Crash extras from a native game layer, used when no Java BuglyListener is set. The native
 * library that implements these is not part of this app, so a call throws UnsatisfiedLinkError,
 * which BuglyModule catches.
 */
class BuglyNativeListener {

    static native String OnCrashExtMessageNotify();

    static native byte[] OnCrashExtDataNotify();
}
