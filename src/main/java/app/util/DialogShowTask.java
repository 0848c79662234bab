/*
 * A Runnable that shows its dialog when run, so showing can be posted to a view's queue.
 */
package app.util;

import android.app.Dialog;

final class DialogShowTask implements Runnable
{
    final Dialog dialog;

    DialogShowTask(final Dialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void run()
    {
        dialog.show();
    }
}
