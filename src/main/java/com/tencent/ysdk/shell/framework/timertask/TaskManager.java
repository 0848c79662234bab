package com.tencent.ysdk.shell.framework.timertask;

import android.os.Handler;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the named BaseTasks on the background looper. A tick comes every TIME_UNIT_MS; on each tick
 * every task whose time is up runs. Adding a task with the name of a held one replaces it.
 */
public class TaskManager {
  private static final String TAG = "YSDK_TASK";
  static final long TIME_UNIT_MS = 60 * 1000L;
  private static volatile TaskManager instance;
  private final Map<String, BaseTask> mTasks = new LinkedHashMap<>();
  private Handler mHandler;
  private boolean mTicking;

  private final Runnable mTick = new Runnable() {
    @Override
    public void run() {
      tick();
    }
  };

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

  public synchronized void addTask(BaseTask task) {
    if (task == null) {
      return;
    }
    task.mRemain = task.getMyInterval();
    mTasks.put(task.getName(), task);
    Logger.d(TAG, "addTask " + task.getName());
    if (!mTicking) {
      if (mHandler == null) {
        mHandler = new Handler(YSDKSystem.getInstance().getLooper(1));
      }
      mTicking = true;
      mHandler.postDelayed(mTick, TIME_UNIT_MS);
    }
  }

  public synchronized void removeTask(String name) {
    mTasks.remove(name);
    Logger.d(TAG, "removeTask " + name);
  }

  public synchronized BaseTask getTaskByName(String name) {
    return mTasks.get(name);
  }

  private void tick() {
    List<BaseTask> due = new ArrayList<>();
    synchronized (this) {
      for (BaseTask task : mTasks.values()) {
        task.mRemain--;
        if (task.mRemain <= 0) {
          due.add(task);
        }
      }
    }
    for (BaseTask task : due) {
      try {
        task.run();
      } catch (Exception e) {
        Logger.e(TAG, e);
      }
      synchronized (this) {
        task.mRemain = task.getMyInterval();
      }
    }
    synchronized (this) {
      if (mTasks.isEmpty()) {
        mTicking = false;
      } else {
        mHandler.postDelayed(mTick, TIME_UNIT_MS);
      }
    }
  }
}
