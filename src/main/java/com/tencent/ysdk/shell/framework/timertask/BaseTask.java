package com.tencent.ysdk.shell.framework.timertask;

/**
 * A job TaskManager runs again and again. Times are in TaskManager units (one minute): the first
 * run comes after getMyInterval(), each later run getMyInterval() after the previous one;
 * letTaskRunEarly() moves the next run to getNextEarlyRunTime() from now.
 */
public abstract class BaseTask implements Runnable {
  private final String mName;
  /**
   * Units left until the next run.
   */
  int mRemain;

  public BaseTask(String name) {
    mName = name;
  }

  public String getName() {
    return mName;
  }

  /**
   * Units between two runs; read again after every run.
   */
  public abstract int getMyInterval();

  /**
   * Units until the run that letTaskRunEarly asks for.
   */
  protected abstract int getNextEarlyRunTime();

  public void letTaskRunEarly() {
    mRemain = Math.min(mRemain, getNextEarlyRunTime());
  }
}
