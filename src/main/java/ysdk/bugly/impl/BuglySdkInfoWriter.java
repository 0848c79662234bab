package ysdk.bugly.impl;

import android.content.SharedPreferences;

import com.tencent.ysdk.shell.framework.d;

class BuglySdkInfoWriter implements Runnable
{
    BuglySdkInfoWriter(final BuglyModule module) {
    }
    
    @Override
    public void run() {
        final SharedPreferences sp = d.m().g().getSharedPreferences("BuglySdkInfos", 0);
        final SharedPreferences.Editor ed = sp.edit();
        ed.putString("900016566", d.m().t());
        ed.commit();
    }
}
