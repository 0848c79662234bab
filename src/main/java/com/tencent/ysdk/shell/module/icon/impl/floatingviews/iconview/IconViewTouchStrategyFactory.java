/*
 * Creates the floating icon's common touch strategy and attaches one interceptor to it. That
 * interceptor gets its notch from CUTOUT_NOTCH. The notch reader keeps no state, so one static
 * instance serves every strategy this factory builds.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.device.notch.INotch;
import com.tencent.ysdk.shell.libware.device.notch.NotchInfo;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.notch.AbstractIconViewInterceptor;

/**
 * Builds the icon's touch strategy with its notch interceptor.
 */
public class IconViewTouchStrategyFactory {

    /**
     * The notch is the first bounding rect of the activity window's display cutout (API 28 and
     * above); before API 28, or without a cutout, there is none.
     */
    private static final INotch CUTOUT_NOTCH = new INotch() {
        @Override
        public NotchInfo getNotchInfo(Activity activity) {
            // When no cutout is found, this empty all-zero Rect is still wrapped and returned, so
            // callers get a NotchInfo rather than null.
            Rect rect = new Rect();
            if (Build.VERSION.SDK_INT >= 28 && activity != null) {
                WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
                // getRootWindowInsets returns null while the decor view is not attached to a
                // window, so the insets are checked before the cutout is read.
                DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                if (cutout != null && !cutout.getBoundingRects().isEmpty()) {
                    // Only the first bounding rect is kept; on a device with several cutouts, the
                    // others are ignored.
                    rect.set(cutout.getBoundingRects().get(0));
                }
            }
            return new NotchInfo(rect);
        }
    };

    private IconViewTouchStrategyFactory() {
    }

    public static IconViewTouchStrategy getCommonTouchStrategy(YSDKSystem system, IconViewTouchStrategy.IconViewTouchCallback callback) {
        // The strategy is given the application context rather than the activity.
        IconViewTouchStrategy strategy = new IconViewCommonTouchStrategy(system.getApplicationContext(), callback);
        // Each call creates a new interceptor, but all of them share CUTOUT_NOTCH.
        strategy.addInterceptor(new AbstractIconViewInterceptor(system) {
            @Override
            protected INotch getINotch() {
                return CUTOUT_NOTCH;
            }
        });
        return strategy;
    }
}
