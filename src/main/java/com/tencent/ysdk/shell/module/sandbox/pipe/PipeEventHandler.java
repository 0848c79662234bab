package com.tencent.ysdk.shell.module.sandbox.pipe;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.sandbox.SandboxPayModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles an event that YYB sends through PipeService and returns the reply map. Unknown events
 * answer ret -1.
 */
public class PipeEventHandler {
    private static final String TAG = "pipe_plugin";

    public static Map dispatchEvent(int eventId, Map params) {
        Logger.d(TAG, "dispatchEvent " + eventId);
        if (eventId == SandboxPayModule.EVENT_PAY_RESULT && params != null) {
            return SandboxPayModule.getInstance().onRemotePayResult(params);
        }
        Map reply = new HashMap();
        reply.put("ret", -1);
        return reply;
    }
}
