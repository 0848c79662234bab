package ysdk.hades;

import android.widget.Toast;

import com.tencent.ysdk.shell.framework.d;

final class ToastNotifier
        implements Runnable
{
    @Override
    public void run()
    {
        Toast.makeText(d.m().g(), "so\u52a0\u8f7d\u5f02\u5e38\uff0c\u7f3a\u5c11libhadeslib.so\u6587\u4ef6", 1).show();
    }
}
