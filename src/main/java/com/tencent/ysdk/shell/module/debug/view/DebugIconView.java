/*
 * Draggable floating icon in its own WindowManager window: a tap opens the debug config panel
 * through DebugViewManager, and a drag moves the window. onTouchEvent records the raw screen
 * position, less the status bar height, on every event. On down it stores where the finger landed
 * inside the view and starts a spin. On move it repositions the window once the finger passes a
 * threshold, and on up it either snaps the window to the start edge or performs a click.
 * showDebugIconView must run first, since it supplies the WindowManager that the move and snap
 * calls use.
 */
package com.tencent.ysdk.shell.module.debug.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.debug.DebugViewManager;

public class DebugIconView extends LinearLayout implements View.OnClickListener {

    private static final String UI_LAYOUT_DEBUG_ICON_VIEW = "com_tencent_ysdk_debug_icon_view";
    private static final String UI_IMAGEVIEW_DEBUG_ICON_IMAGE = "com_tencent_ysdk_debug_icon_image";
    /**
     * Pixels the finger must travel on either axis before a touch counts as a drag.
     */
    private static final int MOVEMENT = 12;
    /**
     * Subtracted from y on every drag update, which places the window this many pixels higher than
     * the finger offset alone would.
     */
    private static final int DELTA_MOVEMENT = 60;

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;
    private float xInScreen;
    private float yInScreen;
    private float xInView;
    private float yInView;
    private float xDownInScreen;
    private float yDownInScreen;
    private ImageView mIconView;
    private boolean mHasMoved;
    /**
     * Static cache shared by all instances, where 0 means not yet looked up.
     */
    private static int sStatusBarHeight = 0;
    private Animation mIconMovingAnim;


    public DebugIconView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(Res.layout(UI_LAYOUT_DEBUG_ICON_VIEW), this);
        mIconView = (ImageView) findViewById(Res.id(UI_IMAGEVIEW_DEBUG_ICON_IMAGE));
        // The argument is the window type. START|TOP gravity makes x and y offsets from the top
        // start corner. The flags pass touches outside the icon to the windows beneath and keep
        // the icon from taking key focus.
        mParams = new WindowManager.LayoutParams(1000);
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.gravity = Gravity.START | Gravity.TOP;
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        setOnClickListener(this);
        initIconMovingAnim();
    }

    private int getStatusBarHeight()
    {
        // If the system resource is not found, the cache stays 0, the lookup is repeated on each
        // call, and y uses the raw coordinate.
        if(sStatusBarHeight == 0)
        {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if(resourceId > 0)
            {
                sStatusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
        }

        return sStatusBarHeight;
    }

    private void initIconMovingAnim() {
        if (mIconMovingAnim == null) {
            // Spins once every 800 ms around the centre, repeating without end (-1) until cleared
            // when the touch ends.
            mIconMovingAnim = new RotateAnimation(359, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mIconMovingAnim.setInterpolator(new LinearInterpolator());
            mIconMovingAnim.setDuration(800);
            mIconMovingAnim.setRepeatCount(-1);
        }
    }

    private void moveToEdge() {
        // Only x is reset, so the icon snaps to the start edge and keeps the height it was dragged
        // to.
        mParams.x = 0;
        mWindowManager.updateViewLayout(DebugIconView.this, mParams);
        setAlpha(1f);
    }

    private boolean needUpdateViewPosition() {
        // For a down at (100,200), a move to (110,205) gives deltas of 10 and 5, which is not a
        // drag, while (113,200) gives 13 > 12, which is.
        return Math.abs(xInScreen - xDownInScreen) > MOVEMENT || Math.abs(yInScreen - yDownInScreen) > MOVEMENT;
    }

    private void updateViewPosition() {
        // Window origin is the finger position less the in-view touch offset, so the same point
        // stays under the finger. For a finger at (300,500) that landed at (20,30) in the view, x
        // = 280 and y = 470 - 60 = 410.
        mParams.x = (int) (xInScreen - xInView);
        mParams.y = (int) (yInScreen - yInView) - DELTA_MOVEMENT;
        mWindowManager.updateViewLayout(DebugIconView.this, mParams);
    }

    public void showDebugIconView() {
        mWindowManager = DebugViewManager.getInstance().getWindowManager();
        setVisibility(View.VISIBLE);
        if (getParent() == null) {
            mWindowManager.addView(DebugIconView.this, mParams);
        } else {
            mWindowManager.updateViewLayout(DebugIconView.this, mParams);
        }
    }

    public void closeDebugIconView() {
        setVisibility(View.GONE);
        if (mWindowManager != null) {
            mWindowManager.removeView(DebugIconView.this);
        }
        // Clearing the reference makes a second close skip removeView, and makes the next show
        // fetch it again.
        mWindowManager = null;
    }

    @Override
    public void onClick(View v) {
        DebugViewManager.getInstance().showDebugConfigView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        xInScreen = event.getRawX();
        // Both this and the down point are shifted by the status bar height, so the drag deltas
        // are unaffected by it.
        yInScreen = event.getRawY()  - getStatusBarHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIconView.startAnimation(mIconMovingAnim);
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                yDownInScreen = event.getRawY() - getStatusBarHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                if (needUpdateViewPosition()) {
                    updateViewPosition();
                    mHasMoved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                mIconView.clearAnimation();
                if (mHasMoved) {
                    moveToEdge();
                    mHasMoved = false;
                } else {
                    // A touch that never passed the threshold counts as a tap. performClick
                    // reaches onClick, which opens the config panel.
                    performClick();
                }
                break;
            default:
                // Cancel and any other action stop the spin and reset the drag flag without
                // snapping.
                mIconView.clearAnimation();
                mHasMoved = false;
                break;
        }
        // Consuming every event keeps the move and up events of the gesture coming to this view.
        return true;
    }
}
