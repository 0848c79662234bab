/*
 * A Runnable started from BuglyModule.init that stores the SDK version in the "BuglySdkInfos"
 * shared preferences under a fixed key. The module passed to the constructor is not kept.
 */
package com.tencent.ysdk.shell.module.bugly.impl;

import android.content.SharedPreferences;

import com.tencent.ysdk.shell.framework.YSDKSystem;

class BuglySdkInfoWriter implements Runnable
{
    BuglySdkInfoWriter(final BuglyModule module) {
    }
    
    @Override
    public void run() {
        final SharedPreferences sp = YSDKSystem.getInstance().getApplicationContext().getSharedPreferences("BuglySdkInfos", 0);
        final SharedPreferences.Editor ed = sp.edit();
        ed.putString("900016566", YSDKSystem.getInstance().getVersion());
        ed.commit();
    }
}
