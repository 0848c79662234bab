/*
 * Receives each frame from a position animator built by AnimUtils. It forwards the frame value to
 * AnimUtils.updatePosition along with the view, LayoutParams and WindowManager captured at
 * construction.
 */
package app.util;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.WindowManager;

final class PositionUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
    final View view;
    final WindowManager.LayoutParams params;
    final WindowManager manager;
    final boolean horizontal;

    PositionUpdateListener(final boolean horizontal, final View view, final WindowManager.LayoutParams params, final WindowManager manager)
    {
        this.horizontal = horizontal;
        this.view = view;
        this.params = params;
        this.manager = manager;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animator)
    {
        // Frames whose value is not a Float are ignored; animators made with ValueAnimator.ofFloat
        // yield Float values.
        if (animator.getAnimatedValue() instanceof Float)
        {
            final float value = (Float)animator.getAnimatedValue();
            AnimUtils.updatePosition(horizontal, view, params, manager, value);
        }
    }
}
