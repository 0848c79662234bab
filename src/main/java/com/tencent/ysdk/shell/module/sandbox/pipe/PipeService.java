/*
 * Exposes an IPipeInterface binder whose sendEvent forwards each event id and map to
 * PipeEventHandler.dispatchEvent and returns that map to the caller; onCreate and onStartCommand
 * only log.
 */
package com.tencent.ysdk.shell.module.sandbox.pipe;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.pipe.IPipeInterface;
import com.tencent.ysdk.shell.libware.file.Logger;

import java.util.Map;

public class PipeService extends Service {
    private static final String TAG = "pipe_plugin";
    /**
     * One stub per service instance, and onBind returns it to every client.
     */
    IPipeInterface.Stub mStub = new IPipeInterface.Stub() {
        @Override
        public Map sendEvent(int eventId, Map params) {
            return PipeEventHandler.dispatchEvent(eventId, params);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mStub;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG, "PipeService onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(TAG, "PipeService onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }
}
