/*
 * Android creates this provider before the first activity, so the SDK receives the Application
 * early. onCreate hands it to YSDKSystem and records the start time and the cost in a static list.
 * reportStatList later drains that list into stat events. The data methods are stubs that return
 * null or 0.
 */
package com.tencent.ysdk.framework;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Started by Android before the first activity: hands the Application to the SDK (which registers
 * its lifecycle callbacks). The start is noted and reported once the SDK is up (reportStatList).
 * It serves no data.
 */
public class YSDKInitProvider extends ContentProvider {
  private static final List<Map<String, String>> sStatList = new ArrayList<>();

  @Override
  public boolean onCreate() {
    long start = System.currentTimeMillis();
    Context context = getContext();
    // Without an Application there is nothing to hand over, so creation reports failure and notes
    // no stat.
    if (context == null || !(context.getApplicationContext() instanceof Application)) {
      return false;
    }
    YSDKSystem.getInstance().init((Application) context.getApplicationContext(), null);
    Map<String, String> stat = new HashMap<>();
    stat.put("provider_start_time", String.valueOf(start));
    // Cost is the milliseconds spent in SDK init; a start at 1000 and an end at 1035 give 35.
    stat.put("provider_init_cost", String.valueOf(System.currentTimeMillis() - start));
    synchronized (sStatList) {
      sStatList.add(stat);
    }
    return true;
  }

  /**
   * Reports the noted start events and forgets them.
   */
  public static void reportStatList() {
    List<Map<String, String>> list;
    synchronized (sStatList) {
      // Copying and clearing under the lock lets reporting run outside it, and each stat is
      // reported only once even if this is called twice.
      list = new ArrayList<>(sStatList);
      sStatList.clear();
    }
    for (Map<String, String> stat : list) {
      StatHelper.reportApiEventWithDeviceInfo("YSDK_Init_Provider", 0, "init provider", stat);
    }
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    return null;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }
}
