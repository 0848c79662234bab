/*
 * Stand-in for the Hades security library (com.tencent.ysdk.hadeslib.HadesManager), whose work is
 * done by the native libhadeslib.so that this app does not carry. It keeps the listener and the
 * activity, and logs the decrypted lite dex that load() receives; nothing is run from the dex.
 */
package com.tencent.ysdk.hadeslib;

import android.app.Activity;
import android.util.Log;

public class HadesManager {
  private static final HadesManager INSTANCE = new HadesManager();
  private HadesListener listener;
  private Activity context;

  public static HadesManager getInstance() {
    return INSTANCE;
  }

  public void setHadesListener(HadesListener hadesListener) {
    listener = hadesListener;
  }

  public void setContext(Activity activity) {
    context = activity;
  }

  public synchronized void load(String filePath, String key) {
    Log.i("HadesStandin", "lite dex handed over: " + filePath + " main=" + key);
  }
}
