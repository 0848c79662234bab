/*
 * Sets a downloaded bitmap as the sidebar background. It arrives through View.post, so the
 * drawable is applied on the UI thread, and it is built with the resources of the SDK plugin
 * context.
 */
package app.floatmenu;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

class BackgroundSetter implements Runnable {
    final BackgroundCallback owner;
    final Bitmap bitmap;

    BackgroundSetter(BackgroundCallback owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        owner.owner.owner.sidebarBackground.setBackgroundDrawable(new BitmapDrawable(com.tencent.ysdk.shell.framework.YSDKSystem.getInstance().getPluginContext().getResources(), bitmap));
    }
}
