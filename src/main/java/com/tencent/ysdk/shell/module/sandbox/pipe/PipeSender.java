/*
 * Delivers numbered events with a parameter map to a remote binder service and binds to that
 * service when needed. sendIPCEvent sends at once when a binder is held; otherwise it requests a
 * bind and queues the event, and onServiceConnected drains the queue in order once the binder
 * arrives. The singleton's queue, binder and bind flag are shared state, and onServiceDisconnected
 * clears the binder and the flag so the next send binds again.
 */
package com.tencent.ysdk.shell.module.sandbox.pipe;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Pair;

import com.tencent.pipe.IPipeInterface;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.YSDKSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PipeSender implements ServiceConnection {
    private static final String TAG = "pipe_sandbox";

    private static PipeSender sInstance;

    private IPipeInterface mPipeInterface;

    /**
     * Events waiting for a connection, kept in the order they were sent.
     */
    private List<Pair<Integer, Map>> mEventCache = new ArrayList<>();
    /**
     * Set only when the connection arrives and cleared on disconnect, so while a bind is pending
     * it stays false and each send before the connection calls bindService again.
     */
    private boolean mHasBind = false;

    public static PipeSender getInstance() {
        if (null == sInstance) {
            sInstance = new PipeSender();
        }
        return sInstance;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Logger.d(TAG, "pipe service has connected");
        mHasBind = true;
        mPipeInterface = IPipeInterface.Stub.asInterface(iBinder);
        // Replay runs with mPipeInterface already set, so sendIPCEvent sends each entry instead of
        // queueing it again. Each entry is removed even when its send throws a RemoteException,
        // because that exception is caught inside sendIPCEvent.
        if (!mEventCache.isEmpty() && null != mPipeInterface) {
            for (Iterator<Pair<Integer, Map>> iterator = mEventCache.iterator(); iterator.hasNext(); ) {
                Pair<Integer, Map> pair = iterator.next();
                sendIPCEvent(pair.first, pair.second);
                iterator.remove();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        mPipeInterface = null;
        mHasBind = false;
    }

    public void sendIPCEvent(int eventId, Map params) {
        try {
            Map newParams = params;
            // A null map is replaced by an empty HashMap, so neither the remote side nor the queue
            // gets null params.
            if (null == newParams) {
                newParams = new HashMap();
            }
            if (null != mPipeInterface) {
                mPipeInterface.sendEvent(eventId, newParams);
                Logger.d(TAG, "event : " + eventId + " has send");
            } else {
                Logger.d(TAG, "service not connect");
                if (!mHasBind) {
                    bindService(YSDKSystem.getInstance().getApplicationContext());
                }
                if (mEventCache.add(new Pair<Integer, Map>(eventId, newParams))) {
                    Logger.d(TAG, "event:" + eventId + " has cached");
                }
            }
        } catch (RemoteException e) {
            Logger.e(TAG, e);
        }
    }

    private void bindService(Context context) {
        Logger.d(TAG, "request bind pipe service");
        Intent pipeIntent = new Intent();
        pipeIntent.setAction("com.tencent.ysdk.framework.communicate.PipeService");
        pipeIntent.setPackage("com.tencent.android.qqdownloader");
        // Passes the singleton as the connection, so the callbacks land in the same instance whose
        // queue holds the events.
        context.bindService(pipeIntent, getInstance(), Context.BIND_AUTO_CREATE);
    }
}
