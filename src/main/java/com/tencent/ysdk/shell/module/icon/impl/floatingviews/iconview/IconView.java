/*
 * A floating-ball view that inflates its layout, sizes the ball from FloatMenu's configured icon
 * size, and turns calls from its controller into delayed or immediate messages on mUiHandler. The
 * handler dispatches those messages to the pop-show, shadow, fade and edge-hide steps. Pop-show
 * and edge-hide are delegated to animators injected through setPopShowIconAnimator and
 * setHideIconViewAnimator, so those calls do nothing until both are set. Touch events cancel
 * pending hides and running animations, then go to the IconViewTouchStrategy, which moves the
 * view. mEdge, set by the controller, chooses the hide direction and which badge dot is visible.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.libware.util.FloatingWindowAnimatorUtils;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenu;

public class IconView extends LinearLayout implements IconViewInterface {
    private static final String TAG = "YSDK_ICON_VIEW";

    private static final String UI_ID_ICON_VIEW = "com_tencent_ysdk_icon_icon_layout";
    private static final String UI_LAYOUT_ICON_VIEW = "com_tencent_ysdk_icon_icon_view";
    private static final String UI_ID_ICON = "com_tencent_ysdk_icon_icon";
    private static final String UI_ID_RED_LEFT = "com_tencent_ysdk_icon_icon_redl";
    private static final String UI_ID_RED_RIGHT = "com_tencent_ysdk_icon_icon_redr";
    private static final String UI_ID_RED_UP = "com_tencent_ysdk_icon_icon_redu";
    private static final String UI_ID_RED_DOWN = "com_tencent_ysdk_icon_icon_redd";

    /**
     * Root of the inflated layout; its LayoutParams carry the ball size, and it is the view handed
     * to the touch strategy.
     */
    private View mLayout;
    /**
     * 记录当前悬浮球的view位置信息
     */
    private int[] iconLocation = new int[2];

    ImageView mBallView;
    private ImageView mRedViewL;
    private ImageView mRedViewR;
    private ImageView mRedViewU;
    private ImageView mRedViewD;
    /**
     * Ball size in pixels: the layout's default unless FloatMenu supplies one.
     */
    private int mViewWidth;
    private int mViewHeight;

    private static final long TIME_FADE_ICON = 300;

    /**
     *  拖动悬浮球时的旋转动画
     */
    private Animation mIconMovingAnim;
    private boolean isNeedBallMovingAnim = false; // 默认不需要移动动画

    private static final long TIME_START_MOVE_ICON = 300;
    private static final long TIME_ICON_MOVE = 800;
    private static final long TIME_ENTER_SHOW_ICON_DELAY_ICON = 500;  // enter
    private static final long TIME_START_POP_DELAY_ICON = 200;        // pop

    private static final long TIME_SHOW_HIDE_ICON = 300;

    private static final long TIME_DELAY_HIDE_ICON = 300;

    private static final int TIME_DELAY_SHADOW_ICON = 0;

    /**
     * Message codes handled by mUiHandler; each one must be distinct because a single switch
     * dispatches them all.
     */
    private static final int MSG_ICON_CHANGE_ICON_WINDOW_SHADOW = 1;
    private static final int MSG_ICON_CHANGE_ICON_WINDOW_HIDE = -1;
    private static final int MSG_ENTER_SHOW_ICON = 1792;
    private static final int MSG_POP_SHOW_ICON = 896;
    private static final int MSG_FADE_ICON = 448;

    private YSDKThreadManager mThreadManager;

    /**
     * Edge the ball rests against, 0 by default; read by hideIcon, performPopShow and
     * updateRedPoint.
     */
    private int mEdge = 0;
    private IconViewTouchStrategy mTouchStrategy;

    private IHideIconViewAnimator mHideIconViewAnimator;
    private IPopShowIconViewAnimator popShowIconViewAnimator;

    public IconView(Context context, IconViewTouchStrategy iconViewTouchStrategy) {
        super(context);
        this.mTouchStrategy = iconViewTouchStrategy;

        this.mThreadManager = YSDKThreadManager.getInstance();

        LayoutInflater.from(context).inflate(Res.layout(UI_LAYOUT_ICON_VIEW), this);

        mLayout = findViewById(Res.id(UI_ID_ICON_VIEW));

        mBallView = findViewById(Res.id(UI_ID_ICON));
        mRedViewL = findViewById(Res.id(UI_ID_RED_LEFT));
        mRedViewR = findViewById(Res.id(UI_ID_RED_RIGHT));
        mRedViewU = findViewById(Res.id(UI_ID_RED_UP));
        mRedViewD = findViewById(Res.id(UI_ID_RED_DOWN));

        // 悬浮球默认大小
        mViewWidth = mLayout.getLayoutParams().width;
        mViewHeight = mLayout.getLayoutParams().height;

        // FloatMenu 配置的图标大小（dp）
        int channelWidth = FloatMenu.getMenuInstance().getIconSizeWidth();
        int channelHeight = FloatMenu.getMenuInstance().getIconSizeHeight();

        // Both configured dimensions must be positive; if either is zero or negative, the layout
        // defaults are kept for width and height alike.
        if (channelWidth > 0 && channelHeight > 0) {
            mViewWidth = ViewUtils.dip2px(getContext(), channelWidth);
            mViewHeight = ViewUtils.dip2px(getContext(), channelHeight);
        }

        // Applies the same size to both the layout and the ball image so that the two stay the
        // same size.
        ViewGroup.LayoutParams ballLp = mLayout.getLayoutParams();
        ballLp.width = mViewWidth;
        ballLp.height = mViewHeight;

        ViewGroup.LayoutParams newIconLp = mBallView.getLayoutParams();
        newIconLp.width = mViewWidth;
        newIconLp.height = mViewHeight;

        initIconMovingAnim();
    }

    /**
     * Runs on the looper that YSDKSystem.getLooper(0) returns; fade() calls dispatchMessage
     * directly, so its case runs on the caller's thread instead.
     */
    private Handler mUiHandler = new Handler(YSDKSystem.getInstance().getLooper(0)) {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case MSG_ICON_CHANGE_ICON_WINDOW_HIDE: { //隐藏动画
                    Object obj = msg.obj;
                    if (obj instanceof IconViewInterface) {
                        hideIcon((IconViewInterface) obj);
                    }
                    break;
                }
                case MSG_ICON_CHANGE_ICON_WINDOW_SHADOW: { //变成半透明
                    shadowIcon();
                    break;
                }
                case MSG_ENTER_SHOW_ICON: { // 弹入
                    performEnterShow();
                    break;
                }
                case MSG_FADE_ICON: { // 淡出
                    performFade();
                    break;
                }
                case MSG_POP_SHOW_ICON: { //蹦出
                    performPopShow();
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        // Only the shadow and edge-hide messages are removed; queued enter and pop-show messages
        // still run after this call.
        mUiHandler.removeMessages(MSG_ICON_CHANGE_ICON_WINDOW_SHADOW);
        mUiHandler.removeMessages(MSG_ICON_CHANGE_ICON_WINDOW_HIDE);
    }

    private void updateIconOnUIThread() {
        try {
            // Sets the bitmap directly on the main thread and otherwise posts it through the
            // thread manager; the posted runnable reads mIconCache when it runs, so a newer bitmap
            // set in between is the one shown.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                mBallView.setImageBitmap(mIconCache);
            } else {
                mThreadManager.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mBallView.setImageBitmap(mIconCache);
                    }
                });
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    Bitmap mIconCache;

    @Override
    public void updateIconImage(Bitmap bitmap) { // 更新会执行异步操作
        if (bitmap == null ) {
            Logger.e(TAG, "Icon bitmap is Empty can`t update");
            return;
        }
        // Compares by reference, so passing the same Bitmap object again is skipped even if its
        // pixels changed.
        if (mIconCache != null && mIconCache == bitmap) {
            return;
        }
        mIconCache = bitmap;
        updateIconOnUIThread();
    }

    /**
     * Shows exactly one of the four dots: edge 2 shows mRedViewD, edge 3 mRedViewU, edge 0
     * mRedViewR, and any other edge, including 1, mRedViewL.
     */
    private void updateRedPoint() {
        if (mEdge == 2 || mEdge == 3) {
            mRedViewL.setVisibility(INVISIBLE);
            mRedViewR.setVisibility(INVISIBLE);
            if (mEdge == 2) {
                mRedViewU.setVisibility(INVISIBLE);
                mRedViewD.setVisibility(VISIBLE);
            } else {
                mRedViewU.setVisibility(VISIBLE);
                mRedViewD.setVisibility(INVISIBLE);
            }
        } else {
            mRedViewU.setVisibility(INVISIBLE);
            mRedViewD.setVisibility(INVISIBLE);
            if (mEdge == 0) {
                mRedViewL.setVisibility(INVISIBLE);
                mRedViewR.setVisibility(VISIBLE);
            } else {
                mRedViewL.setVisibility(VISIBLE);
                mRedViewR.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public void updateViewContent(boolean hasContent) {
        // With no content, all four dots are hidden regardless of edge; setEdge does not refresh
        // the dots, so this must be called again after an edge change.
        if (hasContent) {
            updateRedPoint();
        } else {
            mRedViewL.setVisibility(INVISIBLE);
            mRedViewR.setVisibility(INVISIBLE);
            mRedViewU.setVisibility(INVISIBLE);
            mRedViewD.setVisibility(INVISIBLE);
        }
    }

    @Override
    public int getLayoutViewWidth() {
        return mViewWidth;
    }

    @Override
    public int getLayoutViewHeight() {
        return mViewHeight;
    }

    @Override
    public View getIconBall() {
        return mBallView;
    }

    @Override
    public View getIconView() {
        return this;
    }

    @Override
    public void setEdge(int edge) {
        this.mEdge = edge;
    }

    @Override
    public int getEdge() {
        return this.mEdge;
    }

    @Override
    public IconViewTouchStrategy getIconViewTouchStrategy() {
        return this.mTouchStrategy;
    }

    @Override
    public void enter() {
        Logger.d(TAG, "enter");
        // Enter and pop-show both end in performPopShow; enter only waits longer (500 ms against
        // 200 ms).
        Message message = Message.obtain();
        message.what = MSG_ENTER_SHOW_ICON;
        mUiHandler.sendMessageDelayed(message, TIME_ENTER_SHOW_ICON_DELAY_ICON);
    }

    @Override
    public void fade() {
        Message message = Message.obtain();
        message.what = MSG_FADE_ICON;
        // 同步处理，不经过消息队列
        mUiHandler.dispatchMessage(message);
    }

    @Override
    public void popShow() {
        Message message = Message.obtain();
        message.what = MSG_POP_SHOW_ICON;
        mUiHandler.sendMessageDelayed(message, TIME_START_POP_DELAY_ICON);
    }

    @Override
    public void moveToEdge(boolean delayed, IconViewInterface iconViewInterface) {
        // The target view travels in msg.obj; the handler ignores the message unless obj is an
        // IconViewInterface.
        Message message = Message.obtain();
        message.what = MSG_ICON_CHANGE_ICON_WINDOW_HIDE;
        message.obj = iconViewInterface;
        if (delayed) {
            mUiHandler.sendMessageDelayed(message, TIME_DELAY_HIDE_ICON);
        } else {
            mUiHandler.sendMessage(message);
        }
    }

    @Override
    public void startShadowIcon() {
        // A zero delay still queues the message instead of running shadowIcon inline.
        mUiHandler.sendEmptyMessageDelayed(MSG_ICON_CHANGE_ICON_WINDOW_SHADOW, TIME_DELAY_SHADOW_ICON);
    }

    final void hideIcon(IconViewInterface iconViewInterface) {
        // Sets the ball's alpha property to 1 before the slide; without an injected hide animator,
        // nothing else happens.
        mBallView.setAlpha(1.0f);
        Logger.d(TAG, "hideIcon edge : " + mEdge);
        if (null != mHideIconViewAnimator) {
            mHideIconViewAnimator.startValueAnimatorByEdge(mEdge, iconViewInterface);
        }
    }

    final void shadowIcon() {
        // Dims the ball to half opacity over 300 ms; fillAfter keeps it dim after the animation
        // ends, until clearViewAnimation clears the ball's animation.
        Animation animation = new AlphaAnimation(1.0f, 0.5f);
        animation.setDuration(TIME_SHOW_HIDE_ICON);
        animation.setFillAfter(true);
        mBallView.startAnimation(animation);
    }

    final void performEnterShow() {
        performPopShow();
    }

    final void performFade() {
        getLocationInWindow(iconLocation);
        // Animates the whole view's alpha from 0.35 to 0 over TIME_FADE_ICON, leaving it
        // invisible; dispatchTouchEvent resets alpha to 1 when a hide animator is set.
        ValueAnimator fadeAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, 0.35F, 0F);
        fadeAnimator.setDuration(TIME_FADE_ICON);
        fadeAnimator.start();
    }

    @Override
    public void clearIconLayoutAnimation() {
        // Clears the layout's view animation only if one is attached and has started; an attached
        // animation that has not started is left in place.
        if (null != mLayout.getAnimation()
                && mLayout.getAnimation().hasStarted()) {
            mLayout.clearAnimation();
        }
    }

    @Override
    public void clearViewAnimation() {
        // Clears the ball's view animations, such as the shadow dim and the rotation, and asks
        // both injected animators to cancel.
        mBallView.clearAnimation();
        // 取消自动隐藏动画和一些属性动画
        if (null != mHideIconViewAnimator) {
            mHideIconViewAnimator.cancel();
        }

        if (null != popShowIconViewAnimator) {
            popShowIconViewAnimator.cancel();
        }
    }

    private void initIconMovingAnim() {
        if (mIconMovingAnim == null) {
            // Spins from 359 to 0 degrees around the ball's centre at a linear rate, once every
            // 800 ms without end; it is only started on touch-down while isNeedBallMovingAnim is
            // true.
            mIconMovingAnim = new RotateAnimation(359f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mIconMovingAnim.setInterpolator(new LinearInterpolator());
            mIconMovingAnim.setDuration(TIME_ICON_MOVE);
            mIconMovingAnim.setRepeatCount(Animation.INFINITE);
        }
    }

    /**
     * Guards onTouchMove so the alpha-in animator starts once per drag; onTouchUp resets it.
     */
    private boolean isStartShowMoveAnimator;
    private Animator startMoveIconAlphaAnimator;

    @Override
    public void onTouchMove() {
        // Every move event after the first one in a drag returns here.
        if (isStartShowMoveAnimator) {
            return;
        }

        try {
            isStartShowMoveAnimator = true;

            // Raises alpha from 0.35 to 1 over 300 ms; if an IllegalArgumentException is thrown,
            // the flag stays set, so nothing retries until onTouchUp.
            startMoveIconAlphaAnimator = FloatingWindowAnimatorUtils.getAlphaAnimator(this, 0.35F, 1F);
            startMoveIconAlphaAnimator.setDuration(TIME_START_MOVE_ICON);
            startMoveIconAlphaAnimator.start();
        } catch (IllegalArgumentException ignore) {
        }
    }

    @Override
    public void onTouchUp() {
        // Clears the guard and stops the alpha-in if it is still running, leaving alpha at
        // whatever value it had reached.
        isStartShowMoveAnimator = false;
        if (startMoveIconAlphaAnimator != null
                && startMoveIconAlphaAnimator.isRunning()) {
            startMoveIconAlphaAnimator.cancel();
        }
    }

    @Override
    public void setHideIconViewAnimator(IHideIconViewAnimator hideIconViewAnimator) {
        mHideIconViewAnimator = hideIconViewAnimator;
    }

    @Override
    public int getCurrentIconViewMode() {
        return 0;
    }

    @Override
    public void setPopShowIconAnimator(IPopShowIconViewAnimator popShowIconViewAnimator) {
        this.popShowIconViewAnimator = popShowIconViewAnimator;
    }

    final void performPopShow() {
        // An IllegalArgumentException from the pop-show animator is printed and the animator is
        // cancelled; other exception types propagate to the handler.
        try {
            if (null != popShowIconViewAnimator) {
                popShowIconViewAnimator.popShow(mEdge, IconView.this);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            if (null != popShowIconViewAnimator) {
                popShowIconViewAnimator.cancel();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event, including moves, first asks the hide animator to put the window back where
        // the slide started (a no-op while the slide is still running) and makes the view fully
        // opaque.
        if (null != mHideIconViewAnimator) {
            mHideIconViewAnimator.clearAnimator(this);
            setAlpha(1f);
        }

        if (null != popShowIconViewAnimator) {
            popShowIconViewAnimator.cancel();
        }

        // 悬浮球的Touch的处理都有一个在 mTouchStrategy 中统一处理， 以达到控制 ballview 移动的目的。
        if (mTouchStrategy != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: { // 开始拖动
                    if (isNeedBallMovingAnim) {
                        mBallView.startAnimation(mIconMovingAnim);
                    }
                    // Removing pending shadow and edge-hide messages on touch-down stops a delayed
                    // hide from sliding the ball away mid-drag.
                    mUiHandler.removeMessages(MSG_ICON_CHANGE_ICON_WINDOW_SHADOW);
                    mUiHandler.removeMessages(MSG_ICON_CHANGE_ICON_WINDOW_HIDE);
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    clearViewAnimation();
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                    break;
            }
            // The strategy receives mLayout, not this view, together with the raw event.
            mTouchStrategy.handleTouchEvent(mLayout, ev);
        }
        // Always returns true without calling super, so every event is consumed here and child
        // views never receive touches.
        return true;
    }
}
