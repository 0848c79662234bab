/*
 * Builds animators that fade a view, move a WindowManager window along one axis, or only spend
 * time. The position animator registers a PositionUpdateListener, which sends each frame back to
 * updatePosition. That method writes x or y into the shared LayoutParams and relays out the view.
 */
package app.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.WindowManager;

public class AnimUtils
{

    public static Animator createAlphaAnimator(final View target, final float value1, final float value2)
    {
        return ObjectAnimator.ofFloat(target, View.ALPHA, value1, value2);
    }

    public static Animator createPositionAnimator(final View target, final WindowManager.LayoutParams params, final WindowManager windowManager, final boolean isX,
                                                  final float from, final float to)
    {

        final ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.addUpdateListener(new PositionUpdateListener(isX, target, params, windowManager));
        return animator;
    }

    public static Animator createDelayAnimator(final long time)
    {
        // Animates from 0 to 0, so it changes nothing and only lasts the given duration.
        final ValueAnimator animator = ObjectAnimator.ofFloat(new float[] { 0, 0 });
        animator.setDuration(time);
        return animator;
    }

    static void updatePosition(final boolean isX, final View target, final WindowManager.LayoutParams params, final WindowManager windowManager,
                               final float value)
    {
        if (isX)
        {
            // The cast truncates, so a frame value of 12.7 moves the window to 12.
            params.x = (int)value;
        }
        else
        {
            params.y = (int)value;
        }
        // updateViewLayout throws IllegalArgumentException when the view is no longer attached to
        // the window manager; that frame is then dropped.
        try
        {
            windowManager.updateViewLayout(target, params);
        }
        catch (final IllegalArgumentException e)
        {
        }
    }

}
