/*
 * Shows a dialog by posting a DialogShowTask to its owner activity's decor view. It logs and
 * returns false when the dialog is null, has no owner activity, the activity is finishing, or
 * posting throws.
 */
package app.util;

import app.log.Logger2;

import android.app.Activity;
import android.app.Dialog;

public class DialogUtils
{

    private final static String TAG = "YSDK.DialogUtils";

    public static boolean showSelf(final Dialog dk)
    {
        if (dk == null)
        {
            return false;
        }

        final Activity act = dk.getOwnerActivity();

        if (act == null)
        {
            Logger2.log(TAG, "act is null");
            return false;
        }

        if (act.isFinishing())
        {
            Logger2.log(TAG, "activity is finishing");
            return false;
        }

        try
        {
            // A true result only means the show was queued; the show itself runs later on the UI
            // thread.
            act.getWindow().getDecorView().post(new DialogShowTask(dk));
        }
        catch (final Throwable th)
        {
            Logger2.log(TAG, "showSelf error " + th.getLocalizedMessage());
            return false;
        }

        return true;
    }
}
