/*
 * Captures the screen off the main thread through the module's screen capturer. Back on the UI
 * thread, it opens the share panel with the captured image and marks the share as coming from a
 * capture. A failed or null capture only logs an error.
 */
package app.share;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import app.sdk.internal.core.common.env.AppInfo;
import app.sdk.internal.core.common.log.Logger;
import app.sdk.internal.core.module.stat.report.Reporter;

class ScreenshotTask extends AsyncTask<Object, Object, Bitmap> {

    private final ShareModule shareModule;

    ScreenshotTask(ShareModule shareModule) {
        this.shareModule = shareModule;
    }

    @Override
    protected Bitmap doInBackground(Object[] voids) {
        Bitmap bitmap = null;
        try {
            // Any exception from the capturer is caught here, so the task still completes, with a
            // null result that onPostExecute treats as a failed capture.
            bitmap = shareModule.screenCapturer.capture();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("YSDK_SHARE", "\u83b7\u53d6\u5c4f\u5e55Bitmap\u5f02\u5e38");
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap object) {
        super.onPostExecute(object);
        if (object != null && object instanceof Bitmap) {
            Reporter.report("YSDK_Icon_CAPTURE_CLICK", 0, "click", null);
            // Set before the panel opens because the image share methods copy fromCapture into
            // shareRet.isFromCap when the user picks a channel.
            shareModule.fromCapture = true;
            shareModule.showSharePanel((Bitmap) object,
                    AppInfo.getAppName(com.tencent.ysdk.shell.framework.YSDKSystem.getInstance().getApplicationContext()),
                    "\u6e38\u620f\u622a\u56fe", shareModule.fromCapture, "SDKcaptureImg");
        } else {
            Logger.error("YSDK_SHARE",
                    "\u622a\u5c4f\u529f\u80fd\u5f02\u5e38\uff0c\u672a\u80fd\u622a\u53d6\u5c4f\u5e55\u56fe\u50cf\uff0c\u8bf7\u53c2\u8003Wiki\u4ee5\u53caYSDK Demo\u5904\u7406\u622a\u5c4f&\u5206\u4eab\u6a21\u5757");
        }
    }
}
