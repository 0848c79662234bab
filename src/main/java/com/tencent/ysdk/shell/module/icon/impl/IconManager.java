/*
 * Shows, drags, hides and closes a floating icon window and the float menu window that the icon
 * opens, all through one lazily created singleton and the current activity's WindowManager. The
 * icon view, its touch strategy and its animators are built once by initIconView and share a
 * single WindowManager.LayoutParams object, so a position written by any of them moves the same
 * window. Touch callbacks take the icon from touch-down through dragging to release, where it
 * either snaps to an edge or is dropped on the close background, which hides it or asks for
 * confirmation. showIconWindow must run before the touch, location and bubble paths, because they
 * read the icon view and window parameters it sets up. closeAllView tears everything down and
 * clears the singleton, so the next getInstance builds a fresh manager.
 */
package com.tencent.ysdk.shell.module.icon.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.util.DialogUtils;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenu;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenuBG;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenuView;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.MenuItem;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IHideIconViewAnimator;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconView;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewInterface;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewStorageHelper;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewTouchStrategy;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewTouchStrategyFactory;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.OnIconCloseTipClickCallback;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.ShowHideIconBubbleAnimatorImpl;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.bubble.IconViewBubbleWrapper;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.update.IconCloseDialog;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.update.PopShowIconViewAnimatorImpl;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.update.SmoothHideIconViewAnimatorImpl;
import com.tencent.ysdk.shell.module.icon.util.IconViewUtils;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 管理悬浮球与悬浮小窗的显示、隐藏以及拖动交互。
 * 悬浮窗由悬浮球和悬浮小窗两部分组成。
 */
public class IconManager {

    /**
     * Log tag shared by every Logger call in this class.
     */
    private static final String TAG = "YSDK MyWindowManager";

    private static final String URL_PARA_YSDK_VERSION = "YSDKVersion";
    private static final String URL_PARA_PKG_NAME = "pkgname";
    private static final String URL_PARA_GAME_SCREEN_DIR = "gameScreenDir";
    private static final String URL_PARA_MYAPP_REPORT_ID = "scene";
    private static final String URL_PARA_MYAPP_REPORT_ID_VALUE = "20180701";
    private static final String URL_PARA_ICON_VERSION = "version";

    /**
     * Fallback top offset in dp, used when no positive stored y exists for the logged-in user.
     */
    private static final int DEFAULT_FLOATING_BALL_LOCATION_Y = 92;

    private Context mPluginContext;
    private Context mAppContext;
    private WindowManager mWindowManager;

    /* 配置相关 */
    private static boolean sIsSupportNotch = false;


    /* 悬浮视图 */
    private FloatMenuView mFloatMenuView;
    /**
     * Set to the current time each time the float menu is shown.
     */
    private static long mFloatShowTime = -1;

    FloatMenuBG mBackGround;

    /**
     * 悬浮球相关定义
     */
    IconViewInterface mIconView;

    IHideIconViewAnimator hideIconViewAnimator;

    private View mEmptyCloseButton;


    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * manager to other threads.
     */
    private volatile static IconManager instance;
    private WindowManager.LayoutParams mIconWindowParams;
    private boolean mIsIconViewInit = false;
    private int mBubbleSourceSize;
    private IconViewTouchStrategy mIconViewTouchStrategy;
    private YSDKThreadManager mThreadManager;

    // 单例模式
    public static IconManager getInstance() {
        // The unlocked check skips synchronization once the instance exists; the locked check
        // stops two racing threads from each building a manager.
        if (instance == null) {
            synchronized (IconManager.class) {
                if (instance == null) {
                    instance = new IconManager();
                }
            }
        }
        return instance;
    }

    /**
     * Private so getInstance is the only way in; a new instance also comes after closeAllView has
     * cleared the singleton.
     */
    private IconManager() {
        mPluginContext = YSDKSystem.getInstance().getPluginContext();
        mAppContext = YSDKSystem.getInstance().getApplicationContext();

        mBubbleSourceSize = ViewUtils.dip2px(YSDKSystem.getInstance().getPluginContext(), 44);
        mThreadManager = YSDKThreadManager.getInstance();

        mFloatMenuView = new FloatMenuView(mPluginContext);
        mBackGround = new FloatMenuBG(mPluginContext);
        // Default notch support follows the API level and is reset by each new instance, because
        // the field is static; initIconView may still override it from config.
        sIsSupportNotch = (Build.VERSION.SDK_INT >= 28);
    }

    /**
     * 对Icon的初始位置进行收缩处理
     *
     * @param location 需要修复的收缩的坐标
     */
    private void iconViewLocationInitCorrect(Point location) {
        // point is only an alias of location, so the half-size shifts made through it land in the
        // caller's location.
        Point point;
        int screenWidth = ViewUtils.getScreenWindowWidth(YSDKSystem.getInstance().getActivity());
        int realScreenHeight = ViewUtils.getScreenWindowHeightByActivity(YSDKSystem.getInstance().getActivity());
        int navigationHeight = ViewUtils.getNavigationBarHeight(YSDKSystem.getInstance().getActivity());

        int edge = mIconView.getEdge();
        Logger.d(TAG, "iconViewLocationInitCorrect edge = " + edge);
        // Pins one coordinate to the side that matches the edge, lets the touch strategy correct
        // the point, then shifts it by half the icon so half the icon sits past that side. For
        // example, with edge 1, screen width 1080, icon width 120 and no navigation bar, x becomes
        // 960, and if the correction leaves it there, 960 + 60 = 1020.
        switch (edge) {
            case 1:
                location.x = screenWidth - mIconView.getLayoutViewWidth() - navigationHeight;
                correctLocation(mIconView.getIconView(), location);
                point = location;
                point.x = (int) (point.x + mIconView.getLayoutViewWidth() / 2f);
                break;
            case 2:
                location.y = 0;
                correctLocation(mIconView.getIconView(), location);
                point = location;
                point.y = (int) (point.y - mIconView.getLayoutViewHeight() / 2f);
                break;
            case 3:
                location.y = realScreenHeight - mIconView.getLayoutViewHeight();
                correctLocation(mIconView.getIconView(), location);
                point = location;
                point.y = (int) (point.y + mIconView.getLayoutViewHeight() / 2f);
                break;
            default:
                // Any edge other than 1, 2 or 3 takes this branch: x goes to 0 and then, after
                // correction, to minus half the width, for example -60 for a 120 px icon.
                location.x = 0;
                correctLocation(mIconView.getIconView(), location);
                location.x = (int) (location.x - mIconView.getLayoutViewWidth() / 2f);
                break;
        }
        Logger.d(TAG, "iconViewLocationInitCorrect location = " + location.toString());
    }

    /**
     * Skips correction silently while the touch strategy has not been created by initIconView.
     */
    private void correctLocation(View mIconView, Point location) {
        if (null != mIconViewTouchStrategy) {
            mIconViewTouchStrategy.correctLocation(mIconView, location);
        }
    }

    /**
     * Handles the two answers of the close-icon dialog shown after the icon is dropped on the
     * close area.
     */
    private OnIconCloseTipClickCallback mIconCloseTipClickCallback = new OnIconCloseTipClickCallback() {
        @Override
        public void onCloseClick() {
            // Fades the icon and reports removal, then hides the view completely.
            hideIconWindow();
            if (null != mIconView) {
                mIconView.getIconView().setVisibility(View.GONE);
            }
        }

        @Override
        public void onNoCloseClick() {
            Logger.d(TAG, "onNoCloseClick");
            // Animations are cleared and the view made visible first, because
            // updateIconViewLocation does nothing unless the view is VISIBLE.
            mIconView.clearIconLayoutAnimation();
            mIconView.clearViewAnimation();
            mIconView.getIconView().setVisibility(View.VISIBLE);
            // Puts the icon back where the drag began and saves that spot for the user, keeping it
            // inside screen limits.
            updateIconViewLocation(mDownLocation.x, mDownLocation.y, true, false);
            // 渐渐变淡
            mIconView.moveToEdge(false, mIconView);
        }
    };

    // 收到悬浮球交互回调
    private IconViewTouchStrategy.IconViewTouchCallback mIconViewTouchCallback = new IconViewTouchStrategy.IconViewTouchCallback() {

        @Override
        public void onTouchDown() {
            if (null == mIconView) {
                return;
            }
            // Records where the window was at touch-down; this feeds the move report's previous
            // position and the restore after a declined close.
            final WindowManager.LayoutParams params = getIconViewLayoutParams();
            mDownLocation.x = params.x;
            mDownLocation.y = params.y;
        }

        @Override
        public void onTouchMove(int x, int y) {
            if (null != mIconView) {
                mIconView.onTouchMove();
            }
            // 悬浮球跟随用户拖动
            updateIconViewLocation(x, y);

            // 处理移动到关闭label区域逻辑
            updateFloatMenuBg(x, y);
            return;
        }

        @Override
        public void onTouchUp(int moveX, int moveY, int gravity) {
            if (null == mIconView) {
                return;
            }
            mIconView.onTouchUp();
            mIconView.clearViewAnimation();
            // Dropping onto the close background hides the icon instead of snapping it to an edge.
            if (mBackGround.isInRange(mIconView.getIconView())) {
                // 弹出关闭并隐藏悬浮球
                hideIconWindow();
                handleShowCloseIconTipsOrHide();
            } else {
                // Applies the release position, then takes the edge from the gravity the touch
                // strategy computed before animating to it.
                updateIconViewLocation(moveX, moveY);
                mIconView.setEdge(gravity);

                mIconView.moveToEdge(false, mIconView);
            }
            // Move report and background removal happen on both branches, including a drop on the
            // close area.
            reportIconMoveEvent();
            changeVisibility(mBackGround, false);
            return;
        }

        @Override
        public void onClick(View v) {
            Logger.d(TAG, "onClick");
            // Taps that arrive while the view's animation is running are ignored.
            if (v.getAnimation() != null && v.getAnimation().hasStarted()) {
                return;
            }

            hideIconViewAnimator.clearAnimator(mIconView.getIconView());

            // The icon window is resized to the size of its current mode before the icon hides and
            // the menu opens.
            handleIconViewSizeByMode();
            hideIconWindow();
            showFloatWindow();
            if (mIconView != null) {
                Map params = new HashMap();
                params.put("icon_source", String.valueOf(FloatMenu.getMenuInstance().getIconPicSource()));
                IconModuleStat.reportIconEvent("YSDK_Icon_CLICK_ICON", 0, "onClick", params, StatConstants.EventType.Click, "icon");
            }
            return;
        }

        /**
         * 取消点击动作
         */
        @Override
        public void onCancel() {
            // A cancelled touch only stops the icon animation and removes the close background,
            // leaving the position as it was.
            mIconView.clearViewAnimation();
            changeVisibility(mBackGround, false);
            return;
        }

    };
    /**
     * Window position at the last touch-down, or at the last bubble shown; a reset, a declined
     * close and the move report read it.
     */
    Point mDownLocation = new Point();

    /**
     * Builds the report map with positions written as "{x,y}"; a drag from (0,184) to (960,400)
     * gives "{0,184}" and "{960,400}".
     */
    private Map getMoveEventMap() {
        Map params = new HashMap();
        params.put("iconPrePosition", "{" + mDownLocation.x + "," + mDownLocation.y + "}");
        WindowManager.LayoutParams iconViewLayoutParams = getIconViewLayoutParams();
        params.put("iconAftPosition", "{" + iconViewLayoutParams.x + "," + iconViewLayoutParams.y + "}");
        params.put("icon_source", String.valueOf(FloatMenu.getMenuInstance().getIconPicSource()));
        return params;
    }

    /**
     * 非普通模式下,按当前模式的尺寸修正悬浮球的窗口与布局大小
     */
    final boolean handleIconViewSizeByMode() {
        // Returns true only when the icon was in a non-zero mode and both its window and its view
        // layout were resized.
        boolean res = false;
        if (mIconView.getCurrentIconViewMode() != 0) {
            WindowManager.LayoutParams params = getIconViewLayoutParams();
            //修正ICON当前Size尺寸
            params.width = mIconView.getLayoutViewWidth();
            params.height = mIconView.getLayoutViewHeight();

            final ViewGroup.LayoutParams barLayout = mIconView.getIconView().getLayoutParams();
            barLayout.width = mIconView.getLayoutViewWidth();
            barLayout.height = mIconView.getLayoutViewHeight();

            mIconView.getIconView().setLayoutParams(barLayout);
            // The view's own layout params and the window params are both set so that the view and
            // its window agree on size.
            getWindowManager().updateViewLayout(mIconView.getIconView(), params);
            res = true;
        }
        return res;
    }

    /**
     * 如果符合显示条件，展示icon close提示
     * 否则隐藏悬浮球
     */
    final void handleShowCloseIconTipsOrHide() {
        // When the dialog is not needed, the icon is hidden straight away with no confirmation.
        if (!IconCloseDialog.isNeedShowCloseIconTipsView()) {
            if (null != mIconView) {
                mIconView.getIconView().setVisibility(View.GONE);
            }
            return;
        }
        IconCloseDialog dialog = new IconCloseDialog(YSDKSystem.getInstance().getActivity(), mIconCloseTipClickCallback);
        DialogUtils.showSelf(dialog);
    }

    public WindowManager.LayoutParams getBasicWindowManagerLayoutParams() {
        // A fresh object is built on each call, so callers can change it without touching other
        // windows' parameters.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(1000);
        if (Build.VERSION.SDK_INT > 28) {
            // On newer APIs the window may extend into the display cutout along the short edges.
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        params.format = PixelFormat.TRANSLUCENT; //使背景透明
        // Top-left gravity makes x and y absolute offsets from the top-left of the screen, which
        // all the position code here relies on.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        return params;
    }

    public WindowManager getWindowManager() {
        if (mWindowManager == null) {
            // Taken from whichever activity is current at the first call and kept for every later
            // call.
            mWindowManager = (WindowManager) YSDKSystem.getInstance().getActivity().getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    /**
     * 获取悬浮球窗口参数，首次调用时从存储中恢复位置
     *
     * @return params
     */
    final WindowManager.LayoutParams getIconViewLayoutParams() {
        // Built once and then shared with the touch strategy and animators, so every later change
        // in x, y, flags or size edits this same object.
        if (null != mIconWindowParams) {
            return mIconWindowParams;
        }

        mIconWindowParams = getBasicWindowManagerLayoutParams();

        // Needs mIconView on first use, which is why initIconView assigns the view before asking
        // for these params.
        mIconWindowParams.width = mIconView.getLayoutViewWidth();
        mIconWindowParams.height = mIconView.getLayoutViewHeight();

        // The stored position is looked up by the logged-in user's open_id, so each account keeps
        // its own icon position.
        int iconLocationX = IconViewStorageHelper.getLocationXFromStorage(UserApi.getInstance().getLoginRecord().open_id);
        int iconLocationY = IconViewStorageHelper.getLocationYFromStorage(UserApi.getInstance().getLoginRecord().open_id);
        if (iconLocationY <= 0) {
            iconLocationY = ViewUtils.dip2px(YSDKSystem.getInstance().getPluginContext(), DEFAULT_FLOATING_BALL_LOCATION_Y);
        }
        Point location = new Point(iconLocationX, iconLocationY);
        mIconWindowParams.x = location.x;
        mIconWindowParams.y = location.y;
        Logger.d(TAG, "init x : " + location.x + " , y : " + location.y + " , locationXFromStorage : " + iconLocationX + " , locationYFromStorage : " + iconLocationY);
        // Starts with screen limits off so the icon can sit partly off screen;
        // updateIconViewLocation rewrites these flags on each move.
        mIconWindowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        return mIconWindowParams;
    }

    /**
     * 初始化悬浮球
     */
    private void initIconView() {

        // Runs only once until closeAllView clears the flag, so the many callers can invoke it
        // freely.
        if(mIsIconViewInit){
            return;
        }

        mIconViewTouchStrategy = IconViewTouchStrategyFactory.getCommonTouchStrategy(YSDKSystem.getInstance(), mIconViewTouchCallback);
        // Config "1" forces notch support on and "2" forces it off; any other value keeps the
        // API-level default or the value from setNotchSupport.
        String isSupportNotch = Config.readConfig("YSDK_ICON_NOTCH_SUPPORT_STATUS", "0");
        if ("1".equals(isSupportNotch)) {
            sIsSupportNotch = true;
        } else if ("2".equals(isSupportNotch)) {
            sIsSupportNotch = false;
        }
        mIconViewTouchStrategy.setAppNotchSupport(sIsSupportNotch);
        mIconView = new IconView(mPluginContext, mIconViewTouchStrategy);
        // The icon starts at 35% opacity.
        mIconView.getIconView().setAlpha(0.35f);

        if (mIconView instanceof IconViewBubbleWrapper) {
            // All animators get the same shared window params, so their movements act on the
            // icon's real window position.
            ShowHideIconBubbleAnimatorImpl showHideAnimator = new ShowHideIconBubbleAnimatorImpl(getIconViewLayoutParams());
            ((IconViewBubbleWrapper) mIconView).setShowIconBubbleAnimator(showHideAnimator);
        }

        // 收缩动画相关
        hideIconViewAnimator = new SmoothHideIconViewAnimatorImpl(mIconViewTouchStrategy, getIconViewLayoutParams(), getWindowManager());

        // 召唤动画相关
        PopShowIconViewAnimatorImpl mPuthIconViewAnimator = new PopShowIconViewAnimatorImpl(getIconViewLayoutParams(), getWindowManager(), mIconViewTouchStrategy);

        mIconView.setPopShowIconAnimator(mPuthIconViewAnimator);
        mIconView.setHideIconViewAnimator(hideIconViewAnimator);

        // Handing the shared params to the touch strategy lets drag calculations read and write
        // the live window position.
        mIconViewTouchStrategy.setLayoutParams(getIconViewLayoutParams());

        mIsIconViewInit  = true;
    }

    private boolean isLandScape(Activity activity) {
        return mFloatMenuView.isLandScape(activity);
    }

    /**
     * 上报悬浮球拖动事件
     */
    final void reportIconMoveEvent() {
        // Reports with device info the move from the touch-down position to the current window
        // position.
        StatHelper.reportApiEventWithDeviceInfo("YSDK_Icon_Move_Icon", 0, "icon move", getMoveEventMap(), System.currentTimeMillis(), true);
    }

    final void updateFloatMenuBg(int x, int y) {
        if (mBackGround == null) {
            return;
        }

        // Adds the background window only when it is not attached yet, so repeated move events do
        // not add it twice.
        changeVisibility(mBackGround, true);
        getIconViewLayoutParams();

        mBackGround.changeFocus(mBackGround.isInRange(mIconView.getIconView()));
        changeVisibility(mEmptyCloseButton, true);
        return;
    }

    private void updateIconImage(final String url) {
        // An empty URL is logged and skipped, before the icon view is built.
        if (TextUtils.isEmpty(url)) {
            Logger.e(TAG, "Icon URL is Empty can`t update");
            return;
        }

        initIconView();

        if (!TextUtils.isEmpty(url)) {
            // Download and decode run on the thread manager, not on the calling thread.
            mThreadManager.start(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL IconUrl = new URL(url);
                        InputStream in = IconUrl.openStream();
                        Bitmap bitmap;
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            // The stream is closed even when decoding throws.
                            in.close();
                        }
                        // mIconView is read once into a local, so the null check and the update
                        // both use the same reference even if closeAllView clears the field
                        // meanwhile.
                        IconViewInterface iconView = mIconView;
                        if (null != bitmap && null != iconView) {
                            iconView.updateIconImage(bitmap);
                        }
                    } catch (Exception e) {
                        // Bad URLs, network errors and other failures are only logged and leave
                        // the current image.
                        Logger.e(TAG, e);
                    }
                }
            });
        }
    }

    final void updateIconViewLocation(int x, int y) {
        // Plain moves neither save the position nor lift screen limits.
        updateIconViewLocation(x, y, false, false);
    }

    final void updateIconViewLocation(int x, int y, boolean isSave, boolean noLimits) {
        // Does nothing while the icon view is missing or not VISIBLE, so callers that need a move
        // must show the view first.
        if (null != mIconView && mIconView.getIconView().getVisibility() == View.VISIBLE) {
            final WindowManager.LayoutParams params = getIconViewLayoutParams();
            params.x = x;
            params.y = y;
            // noLimits adds FLAG_LAYOUT_NO_LIMITS so the window may be placed past the screen
            // edges; without it the system keeps the window on screen.
            params.flags = noLimits
                    ? WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    : WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // The edge is worked out from the new position before the window update and stored
            // after it.
            int edge = IconViewUtils.getIconViewEdgeByLocation(mIconView.getIconView(), params.x, params.y, mIconViewTouchStrategy.getScreenRect());
            getWindowManager().updateViewLayout(mIconView.getIconView(), params);
            mIconView.setEdge(edge);
            if (isSave) {
                // Saved per open_id, as read back on the first getIconViewLayoutParams call.
                IconViewStorageHelper.updateIconViewLocation(UserApi.getInstance().getLoginRecord().open_id, params.x, params.y);
            }
        }
    }

    /**
     * Adds the view with its own layout params, which must already be set, or removes it, based on
     * whether it has a parent, so repeated calls do not add or remove twice.
     */
    public void changeVisibility(View view, boolean isOpen) {
        if (null == view) {
            return;
        }
        try {
            if (isOpen) {
                if (view.getParent() == null) {
                    getWindowManager().addView(view, view.getLayoutParams());
                }
            } else {
                if (view.getParent() != null) {
                    getWindowManager().removeView(view);
                }
            }
        } catch (Exception e) {
            // WindowManager errors here are logged, not thrown.
            Logger.e(TAG, e);
        }
    }


    /**
     * Removes the icon, menu and background windows, drops every reference and clears the
     * singleton, so later work needs a new getInstance.
     */
    public void closeAllView() {
        Logger.d(TAG, "closeAllView");
        if (null != mIconView) {
            mIconView.getIconView().setVisibility(View.GONE);
            mIconView.clearViewAnimation();
            try {
                // Removal errors, such as for a view that was never added, are ignored so teardown
                // goes on.
                getWindowManager().removeView(mIconView.getIconView());
            } catch (Exception e) {
            }
            mIconView = null;
            // Clearing the flag lets initIconView rebuild the icon view if this manager is used
            // again.
            mIsIconViewInit  = false;
        }

        if (null != mFloatMenuView) {
            mFloatMenuView.setVisibility(View.GONE);
            mFloatMenuView.removeView();
            try {
                getWindowManager().removeView(mFloatMenuView);
            } catch (Exception e) {
            }
            mFloatMenuView = null;
        }

        if (null != mBackGround) {
            mBackGround.setVisibility(View.GONE);
            try {
                getWindowManager().removeView(mBackGround);
            } catch (Exception e) {
            }
            mBackGround = null;
        }
        // Clearing the instance makes the next getInstance build a new manager, contexts and menu
        // views included.
        instance = null;
    }



    public void hideIconWindow() {
        Logger.d(TAG, "hideIconWindow");
        if (null != mIconView) {
            // fade is left to the icon view; the window itself stays attached, which is why
            // showIconWindow may only pop it back.
            mIconView.fade();
        }
        Map params = new HashMap();
        params.put("icon_source", String.valueOf(FloatMenu.getMenuInstance().getIconPicSource()));
        // The removal report is sent even when no icon view exists.
        IconModuleStat.reportIconEvent("YSDK_Icon_REMOVE_ICON", 0, "removeGameAssistantAsync", params, StatConstants.EventType.Click, "icon");
        return;
    }

    /**
     * A page in the menu asked to close the icon: the menu goes and the icon is hidden, as after a
     * confirmed close in the close dialog.
     */
    public void closeIcon() {
        // The menu window goes first, then the same steps as a confirmed close in the dialog run.
        hideFloatWindow();
        mIconCloseTipClickCallback.onCloseClick();
    }

    // 隐藏悬浮窗
    public void hideFloatWindow() {
        Logger.d(TAG, "hideFloatWindow");
        if (null != mFloatMenuView) {
            // Only removes the menu window; the menu view object is kept for the next show.
            changeVisibility(mFloatMenuView, false);
        }
    }

    // 显示悬浮窗
    public void showFloatWindow() {
        Logger.d(TAG, "showFloatWindow");

        // 根据开关显示ICON
        if (!FloatMenu.getMenuInstance().isIconCanBeShowed()) { //全局开关
            Logger.d(TAG, "float menu can't be showed by config ");
            return;
        }
        if (!FloatMenu.getMenuInstance().isSandboxIconCanBeShowed()) {
            Logger.d(TAG, "float menu can't be showed by sandbox config ");
            return;
        }

        // The icon view and touch strategy are built first, because forceCorrectLocation below
        // needs the strategy.
        initIconView();
        mFloatMenuView.updateViewContent();
        WindowManager.LayoutParams params = getBasicWindowManagerLayoutParams();

        Point location = new Point(0, 0);
        // The touch strategy corrects a point starting at (0,0), and the menu then adjusts its
        // params around any notch at that point.
        mIconViewTouchStrategy.forceCorrectLocation(mFloatMenuView, location);
        Logger.d(TAG, location.toString());
        mFloatMenuView.adjustNotchIfExist(params, location);

        // Centred vertically at the start edge, overriding the top-left gravity from the basic
        // params.
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mFloatMenuView.setLayoutParams(params);

        mFloatMenuView.showView(this.isLandScape(YSDKSystem.getInstance().getActivity()));

        mFloatShowTime = System.currentTimeMillis();

        mFloatMenuView.hasBenAdded = true;

        // The menu's layout params were set above, so changeVisibility can add it with them.
        changeVisibility(mFloatMenuView, true);

        // A random UUID with dashes removed gives a 32-character hex page-view id for this show.
        String pvId = UUID.randomUUID().toString().replace("-", "");

        IconModuleStat.IconEventParams iconEventParams = new IconModuleStat.IconEventParams();
        iconEventParams.setEventName("YSDK_Icon_FLOAT_SHOW");
        iconEventParams.setFlag(0);
        iconEventParams.setRetDetail("showFloatWindow");

        iconEventParams.setPageType(StatConstants.PageType.FloatWindow);
        iconEventParams.setPageId("1");
        iconEventParams.setPvId(pvId);

        iconEventParams.setEventType(StatConstants.EventType.Show);
        iconEventParams.setEventTarget("floatWindow");

        List<MenuItem> menuItems = FloatMenu.getMenuInstance().getMenuItems();

        // Only the first menu item's title and picture source go into the report, and only when
        // the menu has items.
        if (menuItems != null && menuItems.size() > 0) {
            MenuItem menuItem = menuItems.get(0);
            Map params2 = new HashMap();
            params2.put("iconName", menuItem.getTitle());
            params2.put("tab_source", String.valueOf(menuItem.getPicUrlSource()));

            iconEventParams.setEventParams(params2);
        }

        IconModuleStat.reportIconPageEvent(iconEventParams);
    }

    /**
     * Only logs; the windows stay as they are across pause and resume.
     */
    public void onPause() {
        Logger.d(TAG, "onPause");
    }

    public void onResume() {
        Logger.d(TAG, "onResume");
    }

    /**
     * Expects the icon window parameters to exist already. The icon goes back to the last
     * touch-down position, and if the icon view is already in the window only its pop-show runs.
     */
    public void resetAndShowIconWindow() {
        mIconWindowParams.x =mDownLocation.x;
        mIconWindowParams.y = mDownLocation.y;

        showIconWindow(null);
    }

    /**
     * synchronized so that two callers cannot both find the icon detached and add it twice.
     */
    public synchronized void showIconWindow(final String url) {
        Logger.d(TAG, "showIconWindow");
        // When the icon is already in the window, this only replays its pop-show and skips all
        // layout and reporting.
        if (null != mIconView && mIconView.getIconView().getParent() != null) {
            mIconView.popShow();
            return;
        }

        // Built before the config checks, so the icon view exists even when showing is not
        // allowed.
        initIconView();

        //根据配置判断图标是否应该显示
        if (!FloatMenu.getMenuInstance().isIconCanBeShowed()) {
            Logger.d(TAG, "icon can't be showed by config ");
            return;
        }
        if (!FloatMenu.getMenuInstance().isSandboxIconCanBeShowed()) {
            Logger.d(TAG, "icon can't be showed by sandbox config ");
            return;
        }

        mFloatMenuView.updateLayoutByCloudConfig();

        //获取背景蒙层参数
        WindowManager.LayoutParams params = getBasicWindowManagerLayoutParams();
        // The close background spans the full width at the bottom of the screen with its content's
        // height.
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mBackGround.setLayoutParams(params);
        // Its params are set here, so later drags can add it through changeVisibility.
        mBackGround.isAdded = true;

        //根据当前悬浮球位置,设置IconView的收缩边沿
        WindowManager.LayoutParams iconViewLayoutParams = getIconViewLayoutParams();

        // The edge comes from the stored or current position, and iconViewLocationInitCorrect then
        // pins the icon to that edge.
        int edge = IconViewUtils.getIconViewEdgeByLocation(mIconView.getIconView(), iconViewLayoutParams.x, iconViewLayoutParams.y, mIconViewTouchStrategy.getScreenRect());
        mIconView.setEdge(edge);

        Point location = new Point(iconViewLayoutParams.x,iconViewLayoutParams.y);

        iconViewLocationInitCorrect(location);
        iconViewLayoutParams.x = location.x;
        iconViewLayoutParams.y = location.y;
        mIconView.getIconView().setLayoutParams(iconViewLayoutParams);

        // The icon may already be attached at this point, so it is updated in place rather than
        // added a second time.
        if (mIconView.getIconView().getParent() != null) {
            getWindowManager().updateViewLayout(mIconView.getIconView(), iconViewLayoutParams);
        } else {
            getWindowManager().addView(mIconView.getIconView(), iconViewLayoutParams);
        }

        // 更新悬浮球内容
        updateIconImage(url);

        boolean isNew = FloatMenu.getMenuInstance().getIconIsNew();
        // The red point follows the menu's new-content flag.
        mIconView.updateViewContent(isNew);

        mIconView.getIconView().setVisibility(View.VISIBLE);
        // The view is made VISIBLE before enter so later location updates are not skipped.
        mIconView.enter();

        Map iconMap = new HashMap();
        iconMap.put("icon_source", String.valueOf(FloatMenu.getMenuInstance().getIconPicSource()));
        IconModuleStat.reportIconEvent("YSDK_Icon_SHOW_ICON", 0, "showIconWindow", iconMap, StatConstants.EventType.Show, "icon");
    }


    /**
     * 悬浮球常规更新红点
     */
    public void updateIconViewRedPoint(){
        // Builds the icon view on first use, so this can run before the icon was ever shown.
        initIconView();

        if(null != mIconView){
            Log.d(IconRedPointManager.TAG, "Icon notifyStateChange updateViewRed point");
            boolean isNew = FloatMenu.getMenuInstance().getIconIsNew();
            mIconView.updateViewContent(isNew);
        } else {
            Log.d(IconRedPointManager.TAG,"Icon notifyStateChange has no Icon to be show");
        }
    }

    /**
     * 设置是否展示错误页面
     */
    public void showErrorPage(boolean isShow) {
        // The icon view and touch strategy are built first here too, so the menu may be used
        // before the icon is shown.
        initIconView();
        mFloatMenuView.showErrorPage(isShow);
    }


    /**
     * 在悬浮窗的webview中加载url
     */
    public YSDKWebBrowser loadUrlInH5(final String url) {
        Logger.d(TAG, "loadUrlInH5Async");
        initIconView();
        // Returns whatever browser the float menu's loadUrl gives back.
        YSDKWebBrowser retWebView = mFloatMenuView.loadUrl(url);
        return retWebView;
    }


    /**
     * Opens the float menu's tab whose url this is; false when no tab has it.
     */
    public boolean openTab(String url) {
        initIconView();
        return mFloatMenuView.openTab(url);
    }

    /**
     * Stored statically and, once the touch strategy exists, passed on at once; before that,
     * initIconView applies it unless config "1" or "2" overrides it.
     */
    public void setNotchSupport(boolean isSupport) {
        sIsSupportNotch = isSupport;

        if (null != mIconViewTouchStrategy) {
            mIconViewTouchStrategy.setAppNotchSupport(sIsSupportNotch);
        }
    }

    public void showIconBubble(MsgItem msgItem) {
        // Only icon views that wrap a bubble can show one; for others the message is dropped.
        if(mIconView instanceof IconViewBubbleWrapper){
            // Reads the shared window params, so the icon window params must already exist; the
            // position saved here is where resetAndShowIconWindow later returns the icon.
            mDownLocation.x = mIconWindowParams.x;
            mDownLocation.y = mIconWindowParams.y;

            ((IconViewBubbleWrapper) mIconView).showBubble(msgItem);
        }
    }
}
