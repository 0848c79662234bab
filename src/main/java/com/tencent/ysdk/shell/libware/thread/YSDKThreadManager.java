package com.tencent.ysdk.shell.libware.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * SDK threads: a pool for one-off work and two loopers, 0 the UI looper and 1 a background looper
 * shared by the modules' handlers.
 */
public class YSDKThreadManager {
  public static final int LOOPER_TYPE_UI = 0;
  private static volatile YSDKThreadManager instance;
  private final ScheduledExecutorService mExecutor = Executors.newScheduledThreadPool(2);
  private final Handler mUiHandler = new Handler(Looper.getMainLooper());
  private HandlerThread mBackgroundThread;

  private YSDKThreadManager() {
  }

  public static YSDKThreadManager getInstance() {
    if (instance == null) {
      synchronized (YSDKThreadManager.class) {
        if (instance == null) {
          instance = new YSDKThreadManager();
        }
      }
    }
    return instance;
  }

  /**
   * Runs the job on a pool thread.
   */
  public void start(Runnable runnable) {
    mExecutor.execute(runnable);
  }

  /**
   * Runs the job on a pool thread after delayMs.
   */
  public void start(Runnable runnable, int delayMs) {
    mExecutor.schedule(runnable, Math.max(0, delayMs), TimeUnit.MILLISECONDS);
  }

  /**
   * Runs the job now when called on the UI thread, else posts it there.
   */
  public void runOnUIThread(Runnable runnable) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      runnable.run();
    } else {
      mUiHandler.post(runnable);
    }
  }

  /**
   * The looper of the given type (0 UI, 1 background); other types give the background looper.
   */
  public synchronized Looper getLooper(int type) {
    if (type == LOOPER_TYPE_UI) {
      return Looper.getMainLooper();
    }
    if (mBackgroundThread == null) {
      mBackgroundThread = new HandlerThread("YSDK_BG");
      mBackgroundThread.start();
    }
    return mBackgroundThread.getLooper();
  }
}
