/*
 * Turns raw touch events into click, drag and release callbacks. handleTouchEvent stores each
 * event's screen point and routes DOWN, MOVE and UP to private handlers that share the down point,
 * the last handled point and two flags, which a main-looper Handler clears after delays. A press
 * is a click until it moves more than MIN_MOVE_DISTANCE or the tap timeout passes, and an unmoved
 * press blocks new presses for THROTTLE_TIME_OUT. Positions are layoutParams plus finger travel,
 * adjusted by interceptors and, on release, clamped for the edge found. setLayoutParams must be
 * called before any handled move or release.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.notch.IconViewInterceptor;
import com.tencent.ysdk.shell.module.icon.util.IconViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 控制 view 在四边的触摸逻辑：
 *
 * <p>1.过滤连续点击的功能
 * 2.防止 view 太小的时候误判Move的判断
 */
public class IconViewCommonTouchStrategy implements IconViewTouchStrategy {

    private static final String TAG = "IconViewCommonTouchStrategy";
    private static final int BASE_WHAT = 21;
    /**
     * 21 shifted left by 10 gives 21504, and the throttle code doubles it to 43008, so the two
     * message codes differ and can be removed separately.
     */
    private static final int CLICK_CALLBACK = BASE_WHAT << 10;
    private static final int THROTTLE_CALLBACK = CLICK_CALLBACK << 1;
    private static final long CLICK_TIME_OUT = ViewConfiguration.getTapTimeout();
    private static final long THROTTLE_TIME_OUT = 1000L;
    //如果移动距离的大小只要超过12像素就归类为Move事件，否则判定为Click事件
    private static final int MIN_MOVE_DISTANCE = 12;
    /**
     * True from an accepted DOWN until the first handled move or the CLICK_TIME_OUT message; an UP
     * while it holds is delivered as a click.
     */
    boolean mIsClick;
    /**
     * True from an accepted DOWN until the first handled move or the THROTTLE_TIME_OUT message;
     * while set, new DOWN events are not forwarded.
     */
    boolean mIsThrottle;
    @SuppressWarnings("rawtypes")
    private IconViewTouchCallback mCallback;
    private Context mContext;
    /**
     * Set once onClick has fired, so that a press yields at most one click.
     */
    private boolean mIsClickConsumed;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Static, so calling setAppNotchSupport on any instance switches interceptor correction for
     * all instances.
     */
    private static boolean sIsAppNotchSupport;
    /**
     * Interceptors are consulted in the order they were added.
     */
    @SuppressWarnings("rawtypes")
    private List mInterceptor = new ArrayList();
    private Point mLocation = new Point();
    /**
     * Replaced by the rectangle of whichever interceptor last corrected a location; until then it
     * is an empty Rect.
     */
    private Rect mScreenRect = new Rect();

    /**
     * 上次处理时的屏幕坐标、按下时的屏幕坐标以及当前的屏幕坐标。
     *
     */
    private float xInView;
    private float yInView;
    private float xDownInScreen;
    private float yDownInScreen;
    private float xInScreen;
    private float yInScreen;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public IconViewCommonTouchStrategy(
            Context context, IconViewTouchCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    /**
     * Does nothing while notch support is off. Otherwise it asks each interceptor in insertion
     * order to adjust point in place. The first one that reports a change supplies the screen
     * rectangle used for edge detection, and later interceptors are not asked.
     */
    @SuppressWarnings("unchecked")
    private void correctLocation(View view, Point point, boolean force) {
        if (!sIsAppNotchSupport) {
            Logger.d(TAG, "app not support notch");
            return;
        }
        for (IconViewInterceptor interceptor : (List<IconViewInterceptor>) mInterceptor) {
            if (interceptor.correctLocation(view, point, force)) {
                mScreenRect = interceptor.getScreenRect();
                break;
            }
        }
    }

    /**
     * Clamps point in place using the edge code. Edge 3 keeps x within 0 to screenWidth minus the
     * measured width, and edge 1 keeps y within 0 to screenHeight minus the measured height. Edge
     * 2 and any other code keep y in that range and x at least 0. For example, with a screen
     * height of 1920 and a view 100 tall, y = 1900 becomes 1820.
     */
    private void correctLocationIfCorners(int edge, View view, Point point) {
        int screenWidth = ViewUtils.getScreenWidth(mContext);
        int screenHeight = ViewUtils.getScreenHeight(mContext);
        switch (edge) {
            case 3:
                if (point.x > screenWidth - view.getMeasuredWidth()) {
                    point.x = screenWidth - view.getMeasuredWidth();
                } else if (point.x < 0) {
                    point.x = 0;
                }
                break;
            case 1:
                if (point.y < 0) {
                    point.y = 0;
                } else if (point.y > screenHeight - view.getMeasuredHeight()) {
                    point.y = screenHeight - view.getMeasuredHeight();
                }
                break;
            case 2:
                if (point.y < 0) {
                    point.y = 0;
                }
                if (point.x < 0) point.x = 0;
                // 继续按默认规则修正
            default:
                // For case 2 this repeats the lower check on y and adds the upper bound.
                if (point.y < 0) {
                    point.y = 0;
                } else if (point.y > screenHeight - view.getMeasuredHeight()) {
                    point.y = screenHeight - view.getMeasuredHeight();
                }
                if (point.x < 0) point.x = 0;
        }
    }

    /**
     * Returns true while mIsClick holds, so the UP ends as a click. onClick fires only for the
     * first such UP, later ones are swallowed, and the pending tap-timeout message is dropped.
     */
    @SuppressWarnings("unchecked")
    private boolean handleActionClick(View view) {
        if (mIsClick) {
            if (mIsClickConsumed) {
                return true;
            }
            mIsClickConsumed = true;
            mHandler.removeMessages(CLICK_CALLBACK);
            if (mCallback != null) {
                mCallback.onClick(view);
            }
            return true;
        }
        return false;
    }

    private void handleActionDown(MotionEvent event) {
        mIsClick = true;
        mIsClickConsumed = false;
        mIsThrottle = true;
        // These two messages later clear mIsClick and mIsThrottle, which gives a click window
        // equal to the platform tap timeout and a one-second throttle window.
        mHandler.sendEmptyMessageDelayed(CLICK_CALLBACK, CLICK_TIME_OUT);
        mHandler.sendEmptyMessageDelayed(THROTTLE_CALLBACK, THROTTLE_TIME_OUT);
        if (mCallback != null) {
            mCallback.onTouchDown();
        }
        // Both the last handled point and the down point start at the press position.
        xInView = event.getRawX();
        yInView = event.getRawY();

        xDownInScreen = event.getRawX();
        yDownInScreen = event.getRawY();
    }

    @SuppressWarnings("unchecked")
    private void handleActionMove(View view, MotionEvent event) {
        // The first handled move ends the click and the throttle together, so dragging lifts the
        // DOWN block without waiting for THROTTLE_TIME_OUT.
        if (mIsClick) {
            mIsClick = false;
            mIsThrottle = false;
            mHandler.removeMessages(CLICK_CALLBACK);
            mHandler.removeMessages(THROTTLE_CALLBACK);
        }
        if (mCallback != null) {
            // The step is the travel since the last handled point, not since the down point. Moves
            // inside MIN_MOVE_DISTANCE leave xInView unchanged, so the first handled move carries
            // all of them: a down at x = 300, ignored moves to 305 and 310, then 313 gives xMove =
            // 13 added to layoutParams.x.
            int xMove = (int) (xInScreen - xInView);
            int yMove = (int) (yInScreen - yInView);

            mLocation.x = layoutParams.x + xMove;
            mLocation.y = layoutParams.y + yMove;
            xInView = event.getRawX();
            yInView = event.getRawY();
            correctLocation(view, mLocation);
            mCallback.onTouchMove(mLocation.x, mLocation.y);
        }
    }

    @SuppressWarnings("unchecked")
    private void handleActionUp(View view) {
        if (mCallback != null) {
            // Adds any travel since the last handled move, then adjusts through the interceptors.
            // It finds the edge against the current screen rectangle and clamps for that edge
            // before reporting the position and the edge.
            int xMove = (int) (xInScreen - xInView);
            int yMove = (int) (yInScreen - yInView);
            mLocation.x = layoutParams.x + xMove;
            mLocation.y = layoutParams.y + yMove;

            correctLocation(view, mLocation);

            int noCornerEdge = IconViewUtils.getIconViewEdgeByLocation(view, mLocation.x, mLocation.y, getScreenRect());
            Logger.d(TAG, "edge : " + noCornerEdge);
            correctLocationIfCorners(noCornerEdge, view, mLocation);
            mCallback.onTouchUp(mLocation.x, mLocation.y, noCornerEdge);
        }
    }

    private boolean needUpdateViewPosition() {
        // The test is strictly greater in either axis, so 12 pixels from the down point is ignored
        // and 13 is handled. A finger that returns within range is ignored again.
        return Math.abs(xInScreen - xDownInScreen) > MIN_MOVE_DISTANCE
                || Math.abs(yInScreen - yDownInScreen) > MIN_MOVE_DISTANCE;
    }

    @Override
    public void addInterceptor(IconViewInterceptor interceptor) {
        mInterceptor.add(interceptor);
    }

    @Override
    public void correctLocation(View view, Point point) {
        correctLocation(view, point, false);
    }

    @Override
    public void forceCorrectLocation(View view, Point point) {
        correctLocation(view, point, true);
    }

    @Override
    public Rect getScreenRect() {
        return mScreenRect;
    }

    @Override
    public void handleTouchEvent(View view, MotionEvent event) {
        // Stored before dispatch because the move and up handlers read the current point from
        // these fields rather than from the event.
        xInScreen = event.getRawX();
        yInScreen = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new press within THROTTLE_TIME_OUT of a press that did not move is dropped
                // here; its point still becomes the reference for the moves that follow.
                if (mIsThrottle) {
                    Logger.d(TAG, "isThrottle");
                    xInView = xInScreen;
                    yInView = yInScreen;
                    xDownInScreen = xInScreen;
                    yDownInScreen = yInScreen;
                    return;
                }
                handleActionDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (needUpdateViewPosition()) {
                    handleActionMove(view, event);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release inside the click window is reported only as a click; any other release
                // finishes through handleActionUp.
                if (handleActionClick(view)) {
                    break;
                }
                handleActionUp(view);
                break;
            case MotionEvent.ACTION_CANCEL:
                // CANCEL only notifies; it leaves the flags and the pending messages as they are.
                if (mCallback != null) {
                    mCallback.onCancel();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setAppNotchSupport(boolean isAppNotchSupport) {
        sIsAppNotchSupport = isAppNotchSupport;
    }

    @Override
    public void setLayoutParams(WindowManager.LayoutParams lp) {
        layoutParams = lp;
    }

    /**
     * Bound to the main looper; its delayed messages only clear the click and throttle flags.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CLICK_CALLBACK:
                    mIsClick = false;
                    break;
                case THROTTLE_CALLBACK:
                    mIsThrottle = false;
                    break;
                default:
                    break;
            }
        }
    };
}
