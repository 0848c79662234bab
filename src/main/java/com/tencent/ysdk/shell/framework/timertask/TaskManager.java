package com.tencent.ysdk.shell.framework.timertask;

import android.os.Handler;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs the named BaseTasks on the background looper. Each task ticks every TIME_UNIT_MS from when
 * it was added, and runs when its time is up. Adding a task with the name of a held one replaces it.
 */
public class TaskManager {
  private static final String TAG = "YSDK_TASK";
  static final long TIME_UNIT_MS = 60 * 1000L;
  private static volatile TaskManager instance;
  private final Map<String, BaseTask> mTasks = new LinkedHashMap<>();
  private Handler mHandler;

  private TaskManager() {
  }

  public static TaskManager getInstance() {
    if (instance == null) {
      synchronized (TaskManager.class) {
        if (instance == null) {
          instance = new TaskManager();
        }
      }
    }
    return instance;
  }

  public synchronized void addTask(final BaseTask task) {
    if (task == null) {
      return;
    }
    task.mRemain = task.getMyInterval();
    mTasks.put(task.getName(), task);
    Logger.d(TAG, "addTask " + task.getName());
    if (mHandler == null) {
      mHandler = new Handler(YSDKSystem.getInstance().getLooper(1));
    }
    mHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (tick(task)) {
          mHandler.postDelayed(this, TIME_UNIT_MS);
        }
      }
    }, TIME_UNIT_MS);
  }

  public synchronized void removeTask(String name) {
    mTasks.remove(name);
    Logger.d(TAG, "removeTask " + name);
  }

  public synchronized BaseTask getTaskByName(String name) {
    return mTasks.get(name);
  }

  /**
   * One unit of the task's time; false once the task was removed or replaced.
   */
  private boolean tick(BaseTask task) {
    synchronized (this) {
      if (mTasks.get(task.getName()) != task) {
        return false;
      }
      if (--task.mRemain > 0) {
        return true;
      }
    }
    try {
      task.run();
    } catch (Exception e) {
      Logger.e(TAG, e);
    }
    synchronized (this) {
      task.mRemain = task.getMyInterval();
    }
    return true;
  }
}
