/*
 * A Runnable that shows a fixed message as a toast on the application context; the duration value
 * 1 is Toast.LENGTH_LONG.
 */
package com.tencent.ysdk.shell.module.hades;

import android.widget.Toast;

import com.tencent.ysdk.shell.framework.YSDKSystem;

final class ToastNotifier
        implements Runnable
{
    @Override
    public void run()
    {
        Toast.makeText(YSDKSystem.getInstance().getApplicationContext(), "so\u52a0\u8f7d\u5f02\u5e38\uff0c\u7f3a\u5c11libhadeslib.so\u6587\u4ef6", 1).show();
    }
}
