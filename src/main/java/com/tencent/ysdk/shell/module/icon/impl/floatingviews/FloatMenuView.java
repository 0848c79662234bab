/*
 * Builds and drives a slide-in menu panel that pairs a column of tab items with an embedded web
 * browser. Tapping a tab highlights it, reports how long the previous tab was shown and loads the
 * tab's jump URL with extra query parameters. The constructor inflates a landscape or portrait
 * layout by the activity's orientation and wires click handlers; in portrait it also sizes the web
 * area and shows the menu's close button. Callers then use updateLayoutByCloudConfig to apply
 * colors, pictures and optional preloading, and updateViewContent to fill in the user's avatar and
 * name and rebuild the tabs. showView and hideView animate the panel in and out, hideView(true)
 * ends in closeFloatWindow, which hands control back to IconManager and reports stats, and
 * removeView tears down the browser and resets state for the next menu.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.shell.framework.YSDKPlayer;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.floatingwindow.RoundCornerImageView;
import com.tencent.ysdk.shell.framework.web.browser.FloatWindowWebView;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.icon.IconApiImpl;
import com.tencent.ysdk.shell.module.icon.impl.IconManager;
import com.tencent.ysdk.shell.module.icon.impl.IconModuleStat;
import com.tencent.ysdk.shell.module.icon.impl.IconRedPointManager;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewStorageHelper;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 悬浮窗口菜单
 */
public class FloatMenuView extends RelativeLayout implements View.OnTouchListener {
    public static final String TAG = "YSDK FloatMenuView";
    private static final String UI_COLOR_RELEASE_MEMORY_RESULT_TIPS_TEXT_HIGHLIGHT_COLOR = "floating_winddow_result_text_color_highlight";
    private static final String UI_STRING_RELEASE_MEMORY_RESULT_TIPS = "floating_window_result_release_memory_tips";
    private static final String UI_LAYOUT_VIEW_LANDSCAPE = "com_tencent_ysdk_icon_float_menu_view_landscape";
    private static final String UI_LAYOUT_VIEW_PORTRAIT = "com_tencent_ysdk_icon_float_menu_view_portrait";
    private static final String UI_ID_FLOAT_WINDOW = "com_tencent_ysdk_icon_floatwindow";
    private static final String UI_ID_SIDE_BAR_LAYOUT = "com_tencent_ysdk_icon_sidebar";
    private static final String UI_ID_SIDE_BAR_BACKGROUND = "com_tencent_ysdk_float_window_sidebar_background";
    private static final String UI_ID_SIDE_BAR_BACKGROUND_WHITE = "com_tencent_ysdk_float_window_background_gradient_white";
    private static final String UI_ID_SIDE_BAR_BACKGROUND_BLACK = "com_tencent_ysdk_float_window_background_gradient_black";
    private static final String UI_ID_SCREEN_ICON = "com_tencent_ysdk_icon_float_view_screen_capture";
    private static final String UI_ID_XIAOXI_ICON = "com_tencent_ysdk_icon_xiaoxi_icon";
    private static final String UI_ID_NICK_NAME = "com_tencent_ysdk_float_window_nick_name";
    private static final String UI_ID_VERTICAL_ITEM = "com_tencent_ysdk_icon_float_view_vertical_Item";
    private static final String UI_ID_FLOAT_WEB_VIEW = "com_tencent_ysdk_icon_web_browser_view";
    private static final String UI_ID_BUFU_LEVEL_IMAGEVIEW = "com_tencent_ysdk_float_window_bafu_image";
    private static final String UI_ID_CLOSE_BUTTONG = "com_tencent_ysdk_float_window_close_button";
    private static final String UI_ID_EMPTY_AREA = "com_tencent_ysdk_float_window_empty_area";
    private static final long TIME_SHOW_JS_RESULT = 3000;
    /**
     * Query keys that loadUrl appends to every tab page (version, pkgname, gameScreenDir, scene,
     * YSDKVersion, isDarkMode) and that preloadUrl appends to preloaded pages (version,
     * isPreloadUrl).
     */
    private static final String URL_PARA_ICON_VERSION = "version";
    private static final String URL_PARA_PKG_NAME = "pkgname";
    private static final String URL_PARA_MYAPP_REPORT_ID = "scene";
    private static final String URL_PARA_MYAPP_REPORT_ID_VALUE = "20180701";
    private static final String URL_PARA_YSDK_VERSION = "YSDKVersion";
    private static final String URL_PARA_IS_PRELOAD = "isPreloadUrl";
    private static final String URL_PARA_TAB_NAME = "tabName";
    private static final String URL_PARA_GAME_SCREEN_DIR = "gameScreenDir";
    private static final String URL_PARA_IS_DARK_MODE = "isDarkMode";
    /**
     * Swipe thresholds for onTouch's ACTION_UP. Example: the finger goes down at x=300 and lifts
     * at x=250 while moving at -400 px/s; |250-300|=50 > 10 and -400 < -100, so the menu hides.
     */
    private static final float XDISMIN = 10;
    private static final float XSPEED = 100;
    public static final int DEFAULT_MAX_NUM = 10;
    /**
     * Light and dark colors, picked by mIsDarkMode in initLayoutColor for the sidebar, the notch
     * margin, the web view background and the nickname text.
     */
    private static final int MENU_BACKGROUND_WHITE = Color.parseColor("#F5F6F9");
    private static final int MENU_BACKGROUND_DARK = Color.parseColor("#202127");
    private static final int NICK_NAME_TEXT_WHITE = Color.parseColor("#A6000000");
    private static final int NICK_NAME_TEXT_DARK = Color.parseColor("#A6FFFFFF");
    /**
     * Static, so every instance shares it. updateLayoutByCloudConfig returns early while it is
     * true, and removeView clears it so the next menu applies the cloud config again.
     */
    private static boolean mHasInitConfig = false;
    private Context mApplication;
    private RelativeLayout mFloatWindow;
    private RelativeLayout mSideBarLayout;
    RelativeLayout mSideBarBackGround;
    private RoundCornerImageView mXiaoxiIcon;
    private TextView mXiaoxiNum;
    private LinearLayout mVerticalItemLayout;
    private TextView mNickName;
    private View mNotchMarginView;
    /**
     * Obtained lazily by createVelocityTracker on each touch event and released on ACTION_UP by
     * recycleVelocityTracker.
     */
    private VelocityTracker mVelocityTracker;
    private int xInView; // 手指按下时的X坐标
    private int xMove; // 手指移动的结束X坐标
    private float mSpeed; // 手指横向滑动速度
    /**
     * True while a show or hide animation runs. The back key and a touch release are ignored while
     * it is set, so a second hide cannot start mid-animation.
     */
    boolean isMenuMoving;
    /**
     * Fixed at construction. Any orientation other than portrait counts as landscape, and it picks
     * both the layout and whether the portrait sizing runs.
     */
    private boolean mIsLandScape;
    /**
     * The constructor's context. It inflates the tab views, and getStatusBarHeight casts it to
     * Activity.
     */
    private Context mPluginContext;
    Button mCloseButton;
    private int yInView; // 手指按下时的Y坐标
    private LinearLayout mEmptyArea;
    private FloatWindowWebView mFloatWebView;
    private ImageView mBufuLevelImageView;
    private YSDKWebBrowser mFloatWebBrowser;
    /**
     * currentIndex is the tab that stat reports describe. lastClickIndex is the highlighted tab
     * that setButtonState deselects; -1 means none is highlighted yet.
     */
    int currentIndex = 0;
    int lastClickIndex = -1;
    private boolean needShowFirstItem = false;

    public volatile boolean hasBenAdded = false;
    /**
     * Parallel raw lists: menuItems holds MenuItem and menuItemViews holds the MenuItemView at the
     * same index. Both are rebuilt by updateVercialItem.
     */
    List menuItems;
    List menuItemViews;
    /**
     * State for the tab now on screen, read by reportFloatTabDuration. An empty name means there
     * is nothing to report.
     */
    String mLastShowIconName = "";
    long mLastShowIconTime = 0;
    String mLastShowIconUrl = "";
    /**
     * Copy of needShowFirstItem, sent as needShowFirstIcon in the duration report.
     */
    private boolean mStatNeedShowFirstItem = false;
    /**
     * Starts as dark until updateLayoutByCloudConfig reads the menu config. It also drives the
     * isDarkMode URL parameter and tab highlight styling.
     */
    private boolean mIsDarkMode = true;
    /**
     * Set once a tab page has been loaded; cleared by removeView.
     */
    boolean mHasClickUrl = false;

    /**
     * Order matters: initParameter sets mIsLandScape, which initView needs to choose a layout.
     * initView must find the views before initOnclick attaches listeners and before
     * initLayoutSizeInPortrait reads the sidebar and web view layout params.
     */
    public FloatMenuView(Context context) {
        super(context);
        initParameter(context);
        initView(context);
        initOnclick();
        initLayoutSizeInPortrait(YSDKSystem.getInstance().getActivity(), mIsLandScape);
    }

    /**
     * Gets a browser bound to the given web view from the manager (type 1), tags it with the
     * FLOAT_MENU scene and registers the close listener. It is called both from initView and from
     * updateVercialItem, and each call registers a fresh listener.
     */
    private void buildFloatWebBrowser(FloatWindowWebView floatWebView) {
        mFloatWebBrowser = YSDKWebBrowserManager.getInstance(1, floatWebView);
        mFloatWebBrowser.setScene(YSDKWebBrowser.BrowserScene.FLOAT_MENU);
        mFloatWebBrowser.regOnBrowserStateChangeListener(new YSDKWebBrowser.OnBrowserStateChangeListener() {
            /**
             * The browser's own close (landscape shows its close button) closes the menu, as the
             * menu's close button does.
             */
            @Override
            public void onClose(int closeType) {
                hideView(true);
            }

            @Override
            public void onPageFinish() {
            }

            @Override
            public void onPageStart() {
            }

            // Not part of OnBrowserStateChangeListener: the browser reports no state reason yet.
            public void onBrowserStateChange(int newState, int oldState, final String scene, final String externReason) {
                /**
                 * 浮窗反馈的中间态
                 */
                if (!TextUtils.isEmpty(externReason) && externReason.contains(IconSystem.CLOSE_ICON_WEB_SOLUTION_KEYWORD)) {
                    YSDKSystem.getInstance().runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            String fileName = YSDKWebBrowser.BrowserScene.FLOAT_MENU.name().equals(scene) ? "悬浮窗" : "弹窗";
                            String toastStr;
                            if (externReason.length() > IconSystem.CLOSE_ICON_WEB_SOLUTION_KEYWORD.length()) {
                                toastStr = YSDKSystem.getInstance().getStringByResId(Res.string("floating_winddow_result_tips")) + fileName + externReason.substring(2);
                            } else {
                                toastStr = YSDKSystem.getInstance().getStringByResId(Res.string("floating_winddow_result_tips")) + fileName;
                            }
                            YSDKSystem.getInstance().makeWarnToast(null, toastStr);
                        }
                    });
                    // 关闭浮窗
                    IconManager.getInstance().closeIcon();
                }
            }
        });
    }

    /**
     * 关闭浮窗
     */
    private void closeFloatWindow() {
        // Close path used when a hide animation finishes; it reports close type "1".
        closeFloatWindow("1");
    }

    /**
     * Hands control back to IconManager (hide the menu window, show the icon), restores the close
     * button's alpha, flushes the current tab's duration report and then reports the close with
     * the given type.
     */
    final void closeFloatWindow(String closeType) {
        IconManager.getInstance().hideFloatWindow();
        IconManager.getInstance().showIconWindow(null);
        if(mCloseButton != null){
            mCloseButton.setAlpha(1);
        }
        onFloatMenuClose();
        reportFloatClose(closeType);
    }


    /**
     * Every event is fed in, including DOWN, so the velocity on MOVE reflects the whole gesture.
     * It pairs with recycleVelocityTracker on ACTION_UP.
     */
    private void createVelocityTracker(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }


    /**
     * Display height minus the status bar; the subtraction is 0 when the activity window is
     * fullscreen.
     */
    private int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels - getStatusBarHeight();
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Units of 1000 give pixels per second along x, and a negative value means the finger moves
     * left.
     */
    private int getScrollVelocity() {
        mVelocityTracker.computeCurrentVelocity(1000);
        return (int) mVelocityTracker.getXVelocity();
    }


    /**
     * Reads the platform's status_bar_height dimension, then zeroes it when the activity window
     * has FLAG_FULLSCREEN. On any exception (for example a context that is not an Activity) it
     * logs and returns the value reached so far: 0 if the lookup failed, or the looked-up height
     * if only the flag check failed.
     */
    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        try {
            Resources res = getContext().getResources();
            int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
            statusBarHeight = res.getDimensionPixelSize(resourceId);
            int flags = ((Activity) mPluginContext).getWindow().getAttributes().flags;
            if ((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                statusBarHeight = 0;
            }
            Logger.w("Browser", "status_bar_height:" + statusBarHeight);
        } catch (Exception e) {
            Logger.e("Browser", e.toString());
        }
        return statusBarHeight;
    }

    /**
     * Slides the panel out toward the side where the floating icon sits, using the X saved for the
     * logged-in open_id. Example: on a 1080 px wide screen a stored x of 200 is below 540, so the
     * panel moves left by its full width. Tab items are unclickable for the 400 ms run and
     * clickable again at the end.
     */
    private void hideView(final boolean closeWhenHideEnd) {
        /*
         * 根据悬浮图标保存的X坐标判断菜单向左还是向右收起
         */
        int state = IconViewStorageHelper.getLocationXFromStorage(UserApi.getInstance().getLoginRecord().open_id);
        boolean isOnLeft = state < ViewUtils.getScreenWidth(mPluginContext) / 2;

        for (int i = 0; i < mVerticalItemLayout.getChildCount(); i++) {
            mVerticalItemLayout.getChildAt(i).setClickable(false);
        }

        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                isOnLeft ? -1f : 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(400);
        animation.setRepeatCount(0);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isMenuMoving = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                for (int i = 0; i < mVerticalItemLayout.getChildCount(); i++) {
                    mVerticalItemLayout.getChildAt(i).setClickable(true);
                }
                isMenuMoving = false;
                // The translation only moves the drawing, so the window is hidden explicitly once
                // it ends offscreen. Only then is the close run, when requested.
                mFloatWindow.setVisibility(View.GONE);

                if (closeWhenHideEnd) {
                    closeFloatWindow();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mFloatWindow.startAnimation(animation);
    }

    /**
     * Applies one palette to the sidebar, the notch margin view, the nickname text and the web
     * view, and swaps the sidebar background drawable between its black and white gradients.
     */
    private void initLayoutColor(boolean isDarkMode) {
        mSideBarLayout.setBackgroundColor(isDarkMode ? MENU_BACKGROUND_DARK : MENU_BACKGROUND_WHITE);
        mNotchMarginView.setBackgroundColor(isDarkMode ? MENU_BACKGROUND_DARK : MENU_BACKGROUND_WHITE);
        mSideBarBackGround.setBackgroundResource(Res.drawable(isDarkMode ? UI_ID_SIDE_BAR_BACKGROUND_BLACK : UI_ID_SIDE_BAR_BACKGROUND_WHITE));
        mNickName.setTextColor(isDarkMode ? NICK_NAME_TEXT_DARK : NICK_NAME_TEXT_WHITE);
        mFloatWebView.getWebView().setBackgroundColor(isDarkMode ? MENU_BACKGROUND_DARK : MENU_BACKGROUND_WHITE);
    }

    /**
     * 竖屏下初始化网页区域的大小
     */
    private void initLayoutSizeInPortrait(Activity activity, boolean mIsLandScape) {
        if (mIsLandScape) {
            return;
        }

        int screenWindowHeight = ViewUtils.getScreenWindowHeightByActivity(activity);
        int expectHeightInDp = mSideBarLayout.getLayoutParams().height;
        int expectHeight = (int) ((double) screenWindowHeight * 0.7) - expectHeightInDp;

        if (expectHeight > 0) {
            ViewGroup.LayoutParams params = mFloatWebView.getLayoutParams();
            params.height = expectHeight;
            mFloatWebView.setLayoutParams(params);
        }

        // In portrait the web view's own close button is hidden and the menu's close button is
        // shown instead; both the browser close and this button route to hideView(true).
        if (mFloatWebView != null) {
            mFloatWebView.hideCloseButton();
        }

        mCloseButton = (Button) this.findViewById(Res.id(UI_ID_CLOSE_BUTTONG));
        mCloseButton.setVisibility(View.VISIBLE);
        mCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideView(true);
            }
        });
    }


    /**
     * Tapping the avatar starts a login through the icon only when no user is logged in. Tapping
     * the empty area beside the panel closes the menu.
     */
    private void initOnclick() {
        mXiaoxiIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserApi.getInstance().isLoginned()) {
                    return;
                }
                IconApiImpl.getInstance().loginByIcon();
            }
        });

        mEmptyArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideView(true);
            }
        });
    }

    /**
     * 初始化参数
     */
    private void initParameter(Context context) {
        // Orientation is read from the current activity, not from the given context.
        mPluginContext = context;
        mIsLandScape = isLandScape(YSDKSystem.getInstance().getActivity());
        mApplication = YSDKSystem.getInstance().getApplicationContext();
    }

    /**
     * 初始化悬浮窗图片及背景
     */
    private void initPic() {
        try {
            String bufuPic = FloatMenu.getMenuInstance().getMenuBufuPicUrl();
            ViewUtils.setBitmapToImageView(mBufuLevelImageView, bufuPic);

            final String menuBackgroundPic = FloatMenu.getMenuInstance().getMenuBackgroundPicUrl();
            String menuBackgroundColor = FloatMenu.getMenuInstance().getMenuBackgroundColor();

            if (!TextUtils.isEmpty(menuBackgroundPic)) {
                YSDKThreadManager.getInstance().start(new Runnable() {

                    @Override
                    public void run() {
                        ViewUtils.downloadBitmap(menuBackgroundPic, new ViewUtils.DownloadBitmapListener() {
                            @Override
                            public void onBitmapDownloadSuccess(final Bitmap bitmap) {
                                // Posting applies the bitmap on the view's UI thread. On failure
                                // the background stays as it is.
                                mSideBarBackGround.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mSideBarBackGround.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                                    }
                                });
                            }

                            @Override
                            public void onBitmapDownloadFail() {
                            }
                        });
                    }
                });
            } else {
                if (!TextUtils.isEmpty(menuBackgroundColor)) {
                    mSideBarBackGround.setBackgroundColor(Color.parseColor(menuBackgroundColor));
                }
            }

        } catch (Exception e) {
            StatHelper.reportStatError(null, e);
        }

    }

    /**
     * Inflates the orientation's layout straight into this view, so findViewById works on the
     * inflated tree. The browser is then built on the inflated web view.
     */
    private void initView(Context context) {
        LayoutInflater inflater = null;
        if (mIsLandScape) {
            inflater = LayoutInflater.from(context);
            inflater.inflate(Res.layout(UI_LAYOUT_VIEW_LANDSCAPE), this);
        } else {
            inflater = LayoutInflater.from(context);
            inflater.inflate(Res.layout(UI_LAYOUT_VIEW_PORTRAIT), this);
        }

        mFloatWindow = (RelativeLayout) findViewById(Res.id(UI_ID_FLOAT_WINDOW));
        mXiaoxiIcon = (RoundCornerImageView) findViewById(Res.id(UI_ID_XIAOXI_ICON));
        mNickName = (TextView) findViewById(Res.id(UI_ID_NICK_NAME));
        mSideBarLayout = (RelativeLayout) findViewById(Res.id(UI_ID_SIDE_BAR_LAYOUT));
        mSideBarBackGround = (RelativeLayout) findViewById(Res.id(UI_ID_SIDE_BAR_BACKGROUND));
        mFloatWebView = (FloatWindowWebView) findViewById(Res.id(UI_ID_FLOAT_WEB_VIEW));
        buildFloatWebBrowser(mFloatWebView);
        mBufuLevelImageView = (ImageView) findViewById(Res.id(UI_ID_BUFU_LEVEL_IMAGEVIEW));
        mEmptyArea = (LinearLayout) findViewById(Res.id(UI_ID_EMPTY_AREA));

        // Placeholder for a display cutout, added first at zero width and full height and kept
        // gone until adjustNotchIfExist sizes it.
        mNotchMarginView = new View(context);
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        mNotchMarginView.setLayoutParams(params);
        mNotchMarginView.setVisibility(GONE);
        addView(mNotchMarginView, 0);
    }

    /**
     * Schedules a one-shot idle task on the calling thread's looper that preloads every item
     * flagged as preloadable. Each URL gets version and isPreloadUrl=1 before it goes to
     * IconCacheManager. The calling thread must have a looper for Looper.myQueue().
     */
    private void preloadUrl() {
        menuItems = FloatMenu.getMenuInstance().getMenuItems();
        if (menuItems == null) {
            return;
        }

        MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // menuItems is re-read when the queue goes idle, so a removeView that ran in
                // between makes this pass do nothing.
                if (menuItems == null) {
                    return false;
                }

                try {
                    for (int i = 0; i < menuItems.size(); i++) {
                        MenuItem menuItem = (MenuItem) menuItems.get(i);
                        if (menuItem.isCanBePreload()) {
                            String iconVersion = IconApiImpl.getInstance().getIconVersion();
                            String inputUrl = menuItem.getJumpUrl();
                            String toLoadUrl = YSDKURLUtils.marge(inputUrl, URL_PARA_ICON_VERSION + "=" + iconVersion + "&"
                                    + URL_PARA_IS_PRELOAD + "=1");
                            IconCacheManager.preloadIconContent(toLoadUrl);
                        }
                    }
                } catch (Exception e) {
                    StatHelper.reportStatError(null, e);
                }
                // Returning false removes the handler after this single pass.
                return false;
            }
        };

        Looper.myQueue().addIdleHandler(idleHandler);
    }

    /**
     * Nulled after recycling so the next gesture's DOWN obtains a new tracker.
     */
    private void recycleVelocityTracker() {
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    /**
     * Builds the close event on the calling thread and sends it on a worker thread. The tab's name
     * and source are added only when currentIndex is inside the current menu list; closeType is
     * always added.
     */
    private void reportFloatClose(String closeType) {
        IconModuleStat.IconEventParams params = new IconModuleStat.IconEventParams();
        params.setEventName("YSDK_Icon_FLOAT_CLOSE");
        params.setFlag(0);
        params.setRetDetail("closeFloatWindow");
        params.setPageType(StatConstants.PageType.FloatWindow);
        params.setPageId("1");
        params.setEventType(StatConstants.EventType.Click);
        params.setEventTarget("floatWindow");

        List menuItems = FloatMenu.getMenuInstance().getMenuItems();
        Map<String, String> eventParams = new HashMap<String, String>();
        if (menuItems != null && menuItems.size() > currentIndex) {
            MenuItem item = (MenuItem) menuItems.get(currentIndex);
            eventParams.put("iconName", item.getTitle());
            eventParams.put("tab_source", String.valueOf(item.getPicUrlSource()));
        }
        eventParams.put("closeType", closeType);
        params.setEventParams(eventParams);
        YSDKThreadManager.getInstance().start(new Runnable() {

            @Override
            public void run() {
                IconModuleStat.reportIconPageEvent(params);
            }
        });
    }

    /**
     * Exposure report, sent synchronously on the calling thread. The event params map is attached
     * only when currentIndex points at an existing item.
     */
    final void reportFloatExposure() {
        IconModuleStat.IconEventParams params = new IconModuleStat.IconEventParams();
        params.setEventName("YSDK_Icon_FLOAT_EXPOSURE");
        params.setFlag(0);
        params.setRetDetail("exposureFloatWindow");
        params.setPageType(StatConstants.PageType.FloatWindow);
        params.setPageId("1");
        params.setEventType(StatConstants.EventType.Show);
        params.setEventTarget("floatWindow");
        List menuItems = FloatMenu.getMenuInstance().getMenuItems();
        if (menuItems != null && menuItems.size() > currentIndex) {
            MenuItem item = (MenuItem) menuItems.get(currentIndex);
            Map<String, String> eventParams = new HashMap<String, String>();
            params.setEventParams(eventParams);
            eventParams.put("iconName", item.getTitle());
            eventParams.put("tab_source", String.valueOf(item.getPicUrlSource()));
        }
        IconModuleStat.reportIconPageEvent(params);
    }

    /**
     * Reports how long the last shown tab was visible, only when a tab name is recorded. Example:
     * a tab shown at t=10,000 ms and left at t=13,500 ms reports showDuration "3500".
     * firstIconName reads item 0, so menuItems must be non-empty whenever a name is set.
     */
    final void reportFloatTabDuration() {
        if (!TextUtils.isEmpty(mLastShowIconName)) {

            final Map<String, String> eventParams = new HashMap<String, String>();
            eventParams.put("iconName", mLastShowIconName);
            eventParams.put("showDuration", String.valueOf(System.currentTimeMillis() - mLastShowIconTime));
            eventParams.put("firstIconName", ((MenuItem) menuItems.get(0)).getTitle());
            eventParams.put("needShowFirstIcon", String.valueOf(mStatNeedShowFirstItem));
            eventParams.put("loadH5", mLastShowIconUrl);

            IconModuleStat.reportIconBasicEvent("YSDK_Icon_FLOAT_TAB_DURATION", 0, "tabShowDuration", eventParams);
        }
    }

    /**
     * Highlights the new tab through the view it was given and un-highlights the previous one
     * through its stored view. The same index does nothing, and a negative previous index means
     * there is nothing to un-highlight.
     */
    final void setButtonState(MenuItemView menuItemView, int newIndex, int lastClickIndex) {
        if (newIndex == lastClickIndex) {
            return;
        }

        if (menuItems == null || menuItemViews == null) {
            return;
        }

        MenuItem newClickItem = (MenuItem) menuItems.get(newIndex);
        newClickItem.setSelected(menuItemView, true, mIsDarkMode);

        if (lastClickIndex < 0) {
            return;
        }

        MenuItem lastClickItem = (MenuItem) menuItems.get(lastClickIndex);
        MenuItemView lastMenuItemView = (MenuItemView) menuItemViews.get(lastClickIndex);
        lastClickItem.setSelected(lastMenuItemView, false, mIsDarkMode);
    }

    /**
     * Fills the avatar and nickname after an async user-info query. Only ret 0 with info_type 1 is
     * used; the first person is stored in YSDKPlayer and applied. Errors, such as an empty persons
     * list, are printed and leave the views unchanged.
     */
    private class UserRelationListenerImpl implements UserRelationListener {

        @Override
        public void OnRelationNotify(UserRelationRet ret) {
            if (ret.ret == 0 && 1 == ret.info_type) {
                try {
                    PersonInfo info = (PersonInfo) ret.persons.firstElement();
                    YSDKPlayer.getInstance().setPlayerInfo(info.openId, info.nickName, info.pictureMiddle);
                    YSDKPlayer.getInstance().setHeadBitmapToImgView(mXiaoxiIcon);

                    mNickName.setText(info.nickName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // 拉取用户相关信息失败
                Logger.e("query user info is bad");
            }
        }
    }

    /**
     * A missing cached picture URL for the logged-in open_id triggers an async query that fills
     * the views in UserRelationListenerImpl. Otherwise the cached head image and nickname are
     * applied right away.
     */
    private void updateUserIcon() {
        UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
        boolean isNeedForceGetUserInfo = YSDKTextUtils.ckIsEmpty(YSDKPlayer.getInstance().getPictureUrl(loginRet.open_id));
        if (isNeedForceGetUserInfo) { // 获取游戏账号基础信息
            UserApi.getInstance().queryUserInfo(ePlatform.getEnum(loginRet.platform), new UserRelationListenerImpl());
        } else {
            YSDKPlayer.getInstance().setHeadBitmapToImgView(mXiaoxiIcon);
            mNickName.setText(YSDKPlayer.getInstance().getNickname());
        }
    }

    /**
     * Rebuilds the tab column from the current menu items. Item 0 starts selected, its red point
     * state is updated and its URL is remembered, then loaded once all views are added. A null
     * item list leaves the column empty and loads nothing.
     */
    private void updateVercialItem() {
        mVerticalItemLayout = (LinearLayout) findViewById(Res.id(UI_ID_VERTICAL_ITEM));
        mVerticalItemLayout.removeAllViews();
        menuItems = FloatMenu.getMenuInstance().getMenuItems();
        menuItemViews = new ArrayList();
        buildFloatWebBrowser(mFloatWebView);

        if (menuItems != null) {
            needShowFirstItem = true;
            mStatNeedShowFirstItem = needShowFirstItem;

            for (int i = 0; i < menuItems.size(); i++) {
                final MenuItem menuItemData = (MenuItem) menuItems.get(i);
                String itemWord = menuItemData.getTitle();
                MenuItemView itemView = new MenuItemView(mPluginContext, mIsLandScape);

                menuItemViews.add(itemView);
                itemView.itemWord.setText(itemWord);

                if (i == 0) {
                    mHasClickUrl = true;
                    currentIndex = i;
                    lastClickIndex = i;
                    menuItemData.setSelected(itemView, true, mIsDarkMode);
                    menuItemData.setIsNew(false);
                    // Clears the tab's red point using its id and timestamp, the same as a tap
                    // does.
                    IconRedPointManager.stateUpdate(menuItemData.getIconID(), menuItemData.getTs());
                    mLastShowIconUrl = getTabUrl(menuItemData);

                    mLastShowIconName = menuItemData.getTitle();
                    mLastShowIconTime = System.currentTimeMillis();
                } else {
                    menuItemData.setSelected(itemView, false, mIsDarkMode);
                }

                final int finalItemIndex = i;

                itemView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int index = finalItemIndex;
                        // Order matters: setButtonState needs the old lastClickIndex before it is
                        // overwritten, and reportFloatTabDuration must read the previous tab's
                        // name and time before they are replaced below.
                        setButtonState(itemView, index, lastClickIndex);
                        lastClickIndex = index;
                        currentIndex = index;

                        reportFloatTabDuration();

                        // Cleared on every tap, so a tab reached by tapping reports an empty
                        // loadH5 in its duration event; only the first tab reports its URL.
                        mLastShowIconUrl = "";
                        mLastShowIconName = menuItemData.getTitle();
                        mLastShowIconTime = System.currentTimeMillis();
                        menuItemData.setIsNew(false);
                        IconRedPointManager.stateUpdate(menuItemData.getIconID(), menuItemData.getTs());

                        loadUrl(getTabUrl(menuItemData));
                        mHasClickUrl = true;
                    }

                });

                // Inserted at index i so that the view order matches menuItemViews and menuItems.
                mVerticalItemLayout.addView(itemView, finalItemIndex);
            }
            // The first tab's page opens with the menu.
            loadUrl(mLastShowIconUrl);
        }
    }

    /**
     * For example, a title "News" appends isPreloadUrl=0, uniq_id=<the item's uniq id> and
     * tabName=News to the trimmed jmp_url; the title is URL-encoded.
     */
    private String getTabUrl(MenuItem menuItemData) {
        String inputUrl = menuItemData.getJumpUrl();
        if (!TextUtils.isEmpty(inputUrl)) {
            inputUrl = inputUrl.trim();
        }
        return YSDKURLUtils.marge(inputUrl, "isPreloadUrl=0" + "&" + "uniq_id" + "=" + menuItemData.getUniqId() + "&" + "tabName" + "=" + YSDKURLUtils.encode(menuItemData.getTitle()));
    }

    /**
     * Grows the notch margin view to the cutout size: its width takes outPoint.x in landscape, its
     * height takes outPoint.y in portrait, and other orientations leave it unchanged.
     */
    public void adjustNotchIfExist(WindowManager.LayoutParams lp, Point outPoint) {
        switch (DeviceUtils.getOrientation(getContext())) {
            case Configuration.ORIENTATION_LANDSCAPE:
                //横屏
                mNotchMarginView.setVisibility(VISIBLE);
                ViewGroup.LayoutParams viewLp = mNotchMarginView.getLayoutParams();
                viewLp.width = outPoint.x;
                mNotchMarginView.setLayoutParams(viewLp);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                //竖屏
                mNotchMarginView.setVisibility(VISIBLE);
                viewLp = mNotchMarginView.getLayoutParams();
                viewLp.height = outPoint.y;
                mNotchMarginView.setLayoutParams(viewLp);
                break;
            default:
        }
    }

    /**
     * Consumes only the back key's release, and only when no animation runs; it hides and then
     * closes the menu. Key presses and other keys go to the normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !isMenuMoving) {
            hideView(true);
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Treats any orientation other than portrait, including an undefined one, as landscape.
     */
    public boolean isLandScape(Activity activity) {
        return DeviceUtils.getOrientation(activity) != Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Appends the icon version, the plugin package name, the game screen direction, the scene id,
     * the SDK version and the dark mode flag (1 or 0) to the URL, then loads it in the menu
     * browser. An empty URL is logged and returns null without loading.
     */
    public YSDKWebBrowser loadUrl(String jumpUrl) {
        if (YSDKTextUtils.ckIsEmpty(jumpUrl)) {
            Logger.e(TAG, "jumpUrl is null");
            return null;
        }

        String pkgName = YSDKSystem.getInstance().getPluginContext().getPackageName();
        jumpUrl = YSDKURLUtils.marge(jumpUrl, URL_PARA_ICON_VERSION + "=" + IconApiImpl.getInstance().getIconVersion() + "&" + URL_PARA_PKG_NAME
                + "=" + pkgName + "&" + URL_PARA_GAME_SCREEN_DIR + "=" + YSDKSystem.getInstance().getGameScreenDir().val() + "&"
                + URL_PARA_MYAPP_REPORT_ID + "=" + URL_PARA_MYAPP_REPORT_ID_VALUE + "&" + URL_PARA_YSDK_VERSION
                + "=" + YSDKSystem.getInstance().getVersion() + "&" + URL_PARA_IS_DARK_MODE + "=" + (mIsDarkMode ? "1" : "0"));

        Logger.d(TAG, "loadUrlInH5Async" + jumpUrl);
        mFloatWebBrowser.loadURL(jumpUrl);
        return mFloatWebBrowser;
    }

    /**
     * Flushes the duration of the tab on screen, then clears the name so a later flush reports
     * nothing twice.
     */
    public void onFloatMenuClose() {
        reportFloatTabDuration();
        mLastShowIconName = "";
        mLastShowIconTime = 0;
    }

    /**
     * Always returns false, so the touched view still handles the event. The panel closes on
     * release when the gesture was a fast left swipe, or when the finger went down outside the tab
     * column's visible rectangle.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Rect rect = new Rect();
        mVerticalItemLayout.getGlobalVisibleRect(rect);
        createVelocityTracker(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // 手指按下屏幕时初始化X,Y的坐标
                xInView = (int) event.getX();
                yInView = (int) event.getY();
                xMove = xInView;
                mSpeed = 0;
                break;
            case MotionEvent.ACTION_MOVE: // 手指移动时,记录X坐标和横向滑动速度
                xMove = (int) event.getX();
                mSpeed = getScrollVelocity();
                break;
            case MotionEvent.ACTION_UP: // 手指松开时,快速左滑或按下位置在菜单区域外则收起菜单
                if (!isMenuMoving) {
                    if (Math.abs(xMove - xInView) > XDISMIN && mSpeed < -XSPEED) {
                        hideView(true);
                    } else {
                        // Tests where the finger went down, not where it lifted.
                        if (!rect.contains(xInView, yInView)) {
                            hideView(true);
                        }
                    }
                }
                recycleVelocityTracker();
                break;
        }

        return false;
    }

    /**
     * Unregisters the browser listener before dropping it, and the browser with it, so the next
     * menu builds one on its own web view. It also resets the static config flag so the next menu
     * applies the cloud config again.
     */
    public void removeView() {
        if (mFloatWebBrowser != null) {
            mFloatWebBrowser.regOnBrowserStateChangeListener(null);
            mFloatWebBrowser = null;
            YSDKWebBrowserManager.destroyByType(YSDKWebBrowserManager.FLOAT_MENU_WEBVIEW_TYPE);
        }

        if (mFloatWebView != null) {
            mFloatWebView.removeView();
            mFloatWebView = null;
        }

        mHasInitConfig = false;
        mHasClickUrl = false;
        menuItems = null;
    }

    /**
     * Opens the tab whose jump url is the given url, as a tap on it does; false when no tab has it.
     */
    public boolean openTab(String url) {
        // Compares each trimmed tab URL to the given string exactly, and stops at the first match.
        // performClick runs the same listener a tap runs and returns true when one ran.
        for (int i = 0; menuItems != null && menuItemViews != null && i < menuItemViews.size(); i++) {
            String tabUrl = ((MenuItem) menuItems.get(i)).getJumpUrl();
            if (tabUrl != null && tabUrl.trim().equals(url)) {
                return ((View) menuItemViews.get(i)).performClick();
            }
        }
        return false;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    /**
     * Requires a browser, so it must not be called after removeView.
     */
    public void showErrorPage(boolean isOfflineErrorPage) {
        mFloatWebBrowser.showErrorPage(isOfflineErrorPage);
    }

    /**
     * With isMoveRight the panel starts one full width to the left and slides right; otherwise it
     * starts one full height below and slides up, over 300 ms. The window becomes visible when the
     * animation starts, and isMenuMoving blocks input until it ends.
     */
    public void showView(boolean isMoveRight) {
        TranslateAnimation animation = null;
        if (isMoveRight) {
            /* from left to right */
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f);
        } else {
            /* from bottom to top */
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
                    Animation.RELATIVE_TO_SELF, 0f);
        }
        animation.setDuration(300);
        animation.setRepeatCount(0);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isMenuMoving = true;
                mFloatWindow.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isMenuMoving = false;

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mFloatWindow.startAnimation(animation);
    }

    /**
     * Runs once while the static flag is set. The dark mode flag is read before initLayoutColor
     * uses it, and pages are preloaded only when the menu config allows it.
     */
    public void updateLayoutByCloudConfig() {
        if (mHasInitConfig) {
            return;
        }

        mIsDarkMode = FloatMenu.getMenuInstance().isMenuDarkMode();
        initLayoutColor(mIsDarkMode);
        initPic();
        if (FloatMenu.getMenuInstance().isMenuCanBePreload()) {
            preloadUrl();
        }
        mHasInitConfig = true;
    }

    /**
     * Updates the user header first, then rebuilds the tabs, which also loads the first tab's
     * page.
     */
    public void updateViewContent() {
        updateUserIcon();
        updateVercialItem();
    }


}
