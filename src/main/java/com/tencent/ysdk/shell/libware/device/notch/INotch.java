package com.tencent.ysdk.shell.libware.device.notch;

import android.app.Activity;

/**
 * Source of the notch (display cutout) of a screen.
 */
public interface INotch {
    /**
     * Never null; a screen without a notch gives a NotchInfo whose hasNotch() is false.
     */
    NotchInfo getNotchInfo(Activity activity);
}
