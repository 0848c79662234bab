/*
 * Shows a dialog by posting show to the decor view of its owner activity, and refuses when there
 * is no dialog, no owner activity, or the activity is finishing.
 */
package com.tencent.ysdk.shell.libware.util;

import android.app.Activity;
import android.app.Dialog;

import com.tencent.ysdk.shell.libware.file.Logger;

/**
 * Dialog工具<br>
 * 一般通过DialogUtils.showSelf方法来处理<br>
 */
public class DialogUtils {
    private static final String TAG = "YSDK.DialogUtils";

    private DialogUtils() {
    }

    public static boolean showSelf(final Dialog dialog) {
        if (null == dialog) {
            return false;
        }

        // The owner is set only if the creator called setOwnerActivity, so a dialog without one is
        // never shown here.
        final Activity act = dialog.getOwnerActivity();

        if (null == act) {
            Logger.e(TAG, "act is null");
            return false;
        }

        if (act.isFinishing()) {
            Logger.e(TAG, "activity is finishing");
            return false;
        }

        try {
            act.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });

            // True means the show was queued, not that the dialog is visible; the activity can
            // still finish before the Runnable runs.
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "showSelf error " + e.getLocalizedMessage());
        }

        return false;
    }
}
