/*
 * Builds a floating menu panel with a sidebar of tabs, the player's avatar and nickname, and an
 * embedded web view that shows tab pages. The constructor inflates a landscape or portrait layout,
 * binds listeners and, in portrait only, sizes the web view and shows a close button. init()
 * applies theme, background and optional preloading, and runs only once until release() because of
 * a static flag. refresh() then loads user info and rebuilds the tab views. The tabs list from
 * IconManager and the parallel tabViews list share indices with currentTabIndex. Helper listener
 * and loader classes reach back into the package-private fields to animate, close and report.
 */
package app.floatmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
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
import com.tencent.ysdk.shell.framework.floatingwindow.RoundCornerImageView;
import com.tencent.ysdk.shell.framework.web.browser.FloatWindowWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.common.DensityUtil;
import app.device.DeviceInfo2;
import app.executor.BackgroundExecutor;
import app.icon.IconSession;
import app.icon.IconStatistics;
import app.log.Logger2;
import app.report.Reporter;
import app.report.ReportBuilder;
import app.report.ReportCategory;
import app.report.ReportType;
import app.report.ReportUtil;
import app.resource.ResourceLookup;
import app.sdk.VersionInfo;
import app.user.UserManager;
import app.util.StringUtils;
import app.util.UrlUtils;
import ui.floatbubble.animator.BubblePrefs;

public class FloatMenuView extends RelativeLayout implements View.OnTouchListener {

    private static final String TAG = "YSDK FloatMenuView";
    /**
     * Theme colours used by applyTheme; the nickname text takes the opposite pair, lightTextColor
     * on the dark background and darkTextColor on the light one.
     */
    private static final int lightBackgroundColor = Color.parseColor("#F5F6F9");
    private static final int darkBackgroundColor = Color.parseColor("#202127");
    private static final int darkTextColor = Color.parseColor("#A6000000");
    private static final int lightTextColor = Color.parseColor("#A6FFFFFF");
    /**
     * Static, so one flag is shared by every instance: once any view has run init(), later views
     * skip theming, background loading and preload until release() clears it.
     */
    private static boolean initialized = false;
    /**
     * Package-private so CloseClickListener can dim it; it is assigned only by adjustLayout in
     * portrait, which is why onClose checks it for null.
     */
    Button closeButton;
    private Context appContext;
    private com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser webBrowser;
    /**
     * Requested tab index, set through setSelectedIndex; it only takes effect when buildTabs runs,
     * which resets it to 0 if it is out of range.
     */
    private int selectedIndex = 0;
    /**
     * Extra child sized by setSpacerSize; it starts GONE with zero width.
     */
    private View spacerView;
    private boolean landscape;
    private LinearLayout itemContainer;
    private RoundCornerImageView avatarView;
    private TextView nickNameView;

    private RelativeLayout sidebar;
    private LinearLayout emptyArea;
    private RelativeLayout iconLayout;
    /**
     * Package-private because BackgroundCallback and BackgroundSetter post to it and replace its
     * drawable after the download.
     */
    RelativeLayout sidebarBackground;
    private FloatWindowWebView webView;
    private ImageView closeImage;
    private ImageView backgroundImage;
    /**
     * downX and downY hold the ACTION_DOWN position and moveX the latest ACTION_MOVE x; onTouch
     * compares them on ACTION_UP.
     */
    private int downX;
    private int moveX;
    private int downY;

    /**
     * Horizontal velocity in pixels per second from the last ACTION_MOVE; negative values mean
     * leftward motion.
     */
    private float velocityX;
    private VelocityTracker velocityTracker;

    /**
     * True only while the hide animation runs, set by SidebarAnimationListener; the back key and
     * touches do not start a new hide while it is set.
     */
    boolean animating;
    /**
     * currentTabName, tabShowStartTime and loadedUrl feed reportTabDuration; an empty name means
     * no tab is being timed.
     */
    String currentTabName = "";
    int currentTabIndex = 0;
    /**
     * -1 means no tab has been marked yet; updateTabSelection skips unmarking when the old index
     * is negative.
     */
    int lastTabIndex = -1;
    long tabShowStartTime = 0;
    String loadedUrl = "";
    /**
     * True when the tab selected after clamping is the first one; it is sent as is in the duration
     * report.
     */
    private boolean needShowFirstIcon = false;
    /**
     * tabs holds MenuItem and tabViews holds IconItemView, filled in the same index order by
     * buildTabs.
     */
    List tabs;
    List tabViews;
    private boolean darkMode = true;
    public volatile boolean loading = false;
    /**
     * Set when buildTabs selects a tab; PreloadIdleHandler checks it to skip the first-tab
     * preload, and release() clears it.
     */
    boolean tabLoaded = false;

    /**
     * The order matters: initState sets landscape, which inflateLayout needs to choose the layout
     * and close drawable, and the views it looks up are used by bindListeners and adjustLayout.
     */
    public FloatMenuView(Context context) {
        super(context);
        initState(context);
        inflateLayout(context);
        bindListeners();
        adjustLayout(com.tencent.ysdk.shell.framework.YSDKSystem.getInstance().getActivity(), landscape);
    }

    // Marks the newly selected tab and unmarks the previously selected one.
    final void updateTabSelection(IconItemView itemView, int newIndex, int oldIndex) {
        // Without this return, the second bindView call would unmark the tab that was just marked.
        if (newIndex == oldIndex) {
            return;
        }
        // Both lists are null before buildTabs runs, and tabs is null again after release().
        if (this.tabs != null && this.tabViews != null) {
            ((MenuItem) this.tabs.get(newIndex)).bindView(itemView, true, this.darkMode);
            if (oldIndex < 0) {
                return;
            }
            ((MenuItem) this.tabs.get(oldIndex)).bindView((IconItemView) this.tabViews.get(oldIndex), false, this.darkMode);
        }
    }

    /**
     * Only portrait changes anything. The web view gets 70% of the screen height minus the sidebar
     * height; for example, a 2000 px screen with a 300 px sidebar gives 1400 - 300 = 1100 px.
     */
    private void adjustLayout(Activity activity, boolean landscape) {
        if (!landscape) {
            int height = DensityUtil.getScreenHeight(activity);
            int sidebarHeight = this.sidebar.getLayoutParams().height;
            int webViewHeight = (int) ((double) height * 0.7) - sidebarHeight;
            // When the sidebar would take 70% of the screen or more, the web view keeps the height
            // from the layout.
            if (webViewHeight > 0) {
                ViewGroup.LayoutParams layoutParams = this.webView.getLayoutParams();
                layoutParams.height = webViewHeight;

                this.webView.setLayoutParams(layoutParams);
            }

            if (this.webView != null) {
                this.webView.h();
            }

            // The close button is looked up and wired only here, so landscape menus close through
            // other paths.
            closeButton = (Button) findViewById(ResourceLookup.getViewId("com_tencent_ysdk_float_window_close_button"));
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new CloseClickListener(this));
        }
    }

    private void initState(Context context) {
        this.appContext = context;
        // Orientation is read from the SDK's current activity, not from the context passed to the
        // constructor.
        this.landscape = this.isLandscape(com.tencent.ysdk.shell.framework.YSDKSystem.getInstance().getActivity());
        com.tencent.ysdk.shell.framework.YSDKSystem.getInstance().getApplicationContext();

    }

    /**
     * Creates the tracker on first use; onTouch feeds it every event before handling, so
     * velocities include the current event.
     */
    private void trackVelocity(MotionEvent motionEvent) {
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }

        this.velocityTracker.addMovement(motionEvent);
    }

    /**
     * Called on each ACTION_UP; nulling the field makes the next trackVelocity obtain a new
     * tracker, because a recycled one must not be reused.
     */
    private void recycleVelocityTracker() {
        this.velocityTracker.recycle();
        this.velocityTracker = null;
    }

    /**
     * The 1000 unit gives pixels per second; for example, 50 px moved left in 0.1 s yields -500.
     */
    private int computeVelocity() {
        this.velocityTracker.computeCurrentVelocity(1000);
        return (int) this.velocityTracker.getXVelocity();
    }

    /**
     * Gets the browser bound to this web view from the manager and tags its scene. It registers
     * WebBrowserListener so browser close and exposure events reach onClose and reportExposure.
     * buildTabs calls this again, which registers a new listener on each rebuild.
     */
    private void initWebBrowser(FloatWindowWebView webView) {
        webBrowser = com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager.getInstance(1, webView);
        webBrowser.a(false);
        webBrowser.setScene(com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser.BrowserScene.FLOAT_MENU);
        webBrowser.regOnBrowserStateChangeListener(new WebBrowserListener(this));
    }

    private void inflateLayout(Context context) {
        LayoutInflater layoutInflater;
        // The landscape flag picks the layout, and both are inflated straight into this
        // RelativeLayout.
        if (landscape) {
            layoutInflater = LayoutInflater.from(context);
            layoutInflater.inflate(ResourceLookup.getLayoutId("com_tencent_ysdk_icon_float_menu_view_landscape"), this);

        } else {
            layoutInflater = LayoutInflater.from(context);
            layoutInflater.inflate(ResourceLookup.getLayoutId("com_tencent_ysdk_icon_float_menu_view_portrait"), this);

        }
        iconLayout = findViewById(ResourceLookup.getViewId("com_tencent_ysdk_icon_floatwindow"));
        avatarView = findViewById(ResourceLookup.getViewId("com_tencent_ysdk_icon_xiaoxi_icon"));
        nickNameView = findViewById(ResourceLookup.getViewId("com_tencent_ysdk_float_window_nick_name"));
        sidebar = findViewById(ResourceLookup.getViewId("com_tencent_ysdk_icon_sidebar"));
        sidebarBackground = findViewById(ResourceLookup.getViewId("com_tencent_ysdk_float_window_sidebar_background"));
        webView = findViewById(ResourceLookup.getViewId("com_tencent_ysdk_icon_web_browser_view"));
        closeImage = findViewById(ResourceLookup.getViewId("com_tencent_ysdk_floating_window_close"));
        // This must follow the closeImage lookup, and initWebBrowser must follow the webView
        // lookup.
        configCloseView();
        initWebBrowser(webView);
        backgroundImage = findViewById(ResourceLookup.getViewId("com_tencent_ysdk_float_window_bafu_image"));
        emptyArea = findViewById(ResourceLookup.getViewId("com_tencent_ysdk_float_window_empty_area"));
        spacerView = new View(context);
        LayoutParams spacerLayout = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        spacerView.setLayoutParams(spacerLayout);
        spacerView.setVisibility(View.GONE);
        // It is inserted as the first child, so the inflated views draw on top of it.
        addView(spacerView, 0);
    }

    /**
     * Each themed view gets its dark or light variant from the one flag; the nickname colour is
     * inverted against the background.
     */
    private void applyTheme(boolean darkMode) {
        sidebar.setBackgroundColor(darkMode ? darkBackgroundColor : lightBackgroundColor);
        spacerView.setBackgroundColor(darkMode ? darkBackgroundColor : lightBackgroundColor);
        sidebarBackground.setBackgroundResource(ResourceLookup.getDrawableId(darkMode ? "com_tencent_ysdk_float_window_background_gradient_black" : "com_tencent_ysdk_floating_window_menu_bg"));
        nickNameView.setTextColor(darkMode ? lightTextColor : darkTextColor);
        webView.b().setBackgroundColor(darkMode ? darkBackgroundColor : lightBackgroundColor);
    }

    /**
     * Called with "1" by CloseClickListener and with "1", "2" or "3" by WebBrowserListener.
     * resetTabState sends the duration report and clears the timing before the close report is
     * queued.
     */
    void onClose(String closeType) {
        IconSession.getInstance().reset();
        IconSession.getInstance().setCurrentTab((String) null);
        if (closeButton != null) {
            closeButton.setAlpha(1.0f);
        }
        this.resetTabState();
        this.reportClose(closeType);
    }

    /**
     * Reads the tab list from IconManager rather than this.tabs. iconName and tab_source are added
     * only when currentTabIndex is inside that list, and closeType is always added. Sending runs
     * on BackgroundExecutor.
     */
    private void reportClose(String closeType) {
        ReportBuilder reportBuilder = new ReportBuilder();
        reportBuilder.setEventName("YSDK_Icon_FLOAT_CLOSE");
        reportBuilder.setResultCode(0);
        reportBuilder.setFunction("closeFloatWindow");
        reportBuilder.setCategory(ReportCategory.FloatWindow);
        reportBuilder.setFlag("1");
        reportBuilder.setType(ReportType.Click);
        reportBuilder.setModule("floatWindow");

        List tabList = IconManager.getInstance().getTabs();
        Map params = new HashMap();
        if (tabList != null && tabList.size() > currentTabIndex) {
            MenuItem tab = (MenuItem) tabList.get(currentTabIndex);
            params.put("iconName", tab.getTitle());
            params.put("tab_source", String.valueOf(tab.getTabSource()));
        }
        params.put("closeType", closeType);
        reportBuilder.setParams(params);
        BackgroundExecutor.getInstance().execute(new ReportSendTask(this, reportBuilder));

    }

    /**
     * The slide direction comes from the bubble's last saved x for the logged-in open_id. For
     * example, on a 1080 px wide screen, x = 200 is less than 540, so the panel slides left by its
     * own width; otherwise it slides right.
     */
    private void hideSidebar(boolean clearSelection) {
        boolean left = false;
        int x = BubblePrefs.getLastX(UserManager.getInstance().getLoginRet().open_id);
        if (x < DensityUtil.getScreenWidth(appContext) / 2) {
            left = true;
        }

        // Tab items are made unclickable before the 400 ms animation starts, so taps during the
        // slide do not switch tabs.
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            itemContainer.getChildAt(i).setClickable(false);
        }

        Animation disappearAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, left ? -1f : 1f,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0
        );
        disappearAnim.setDuration(400);
        disappearAnim.setRepeatCount(0);
        disappearAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        // The listener sets animating while the animation runs and passes clearSelection on so the
        // session's current tab can be cleared at the end.
        disappearAnim.setAnimationListener(new SidebarAnimationListener(this, clearSelection));

        this.iconLayout.startAnimation(disappearAnim);
    }

    /**
     * Chooses the horizontal or vertical close drawable by orientation; each variant uses black in
     * dark mode and white otherwise.
     */
    private void configCloseView() {
        if (this.landscape) {
            this.configLandscapeCloseView();
        } else {
            this.configPortraitCloseView();
        }

    }

    private void configLandscapeCloseView() {
        try {
            int colorId = ResourceLookup.getDrawableId("com_tencent_ysdk_icon_floating_window_close_hori_white");

            // Uses IconManager's dark-mode flag, because the darkMode field still holds its
            // default true until init() runs.
            if (IconManager.getInstance().isDarkMode()) {
                colorId = ResourceLookup.getDrawableId("com_tencent_ysdk_icon_floating_window_close_hori_black");
            }

            this.closeImage.setImageResource(colorId);
        } catch (Exception e) {
            Logger2.logError(TAG, "configLandscapeFloatingWindowCloseView e= " + e.getMessage());
        }

    }

    private void configPortraitCloseView() {
        try {
            int colorId = ResourceLookup.getDrawableId("com_tencent_ysdk_icon_floating_window_close_ver_white");

            if (IconManager.getInstance().isDarkMode()) {
                colorId = ResourceLookup.getDrawableId("com_tencent_ysdk_icon_floating_window_close_ver_black");
            }

            this.closeImage.setImageResource(colorId);
        } catch (Exception e) {
            Logger2.logError(TAG, "configPortraitFloatingWindowCloseView e= " + e.getMessage());
        }
    }

    /**
     * The top image is always requested. For the sidebar, a picture URL takes priority over a
     * colour: the picture is downloaded off the UI thread and posted back, while a colour is
     * applied at once. Color.parseColor throws on a malformed string, which lands in the catch and
     * is reported instead of propagating.
     */
    private void loadBackground() {
        try {
            String backgroundImageUrl = IconManager.getInstance().getBackgroundImageUrl();
            DensityUtil.loadImage(this.backgroundImage, backgroundImageUrl);
            String backgroundUrl = IconManager.getInstance().getBackgroundPicUrl();
            String backgroundColor = IconManager.getInstance().getBackgroundColor();
            if (!TextUtils.isEmpty(backgroundUrl)) {
                BackgroundExecutor.getInstance().execute(new BackgroundLoader(this, backgroundUrl));
            } else if (!TextUtils.isEmpty(backgroundColor)) {
                this.sidebarBackground.setBackgroundColor(Color.parseColor(backgroundColor));
            }

        } catch (Exception e) {
            ReportUtil.report(null, e);
        }
    }

    /**
     * The idle handler returns false, so it runs once when the calling thread's queue goes idle.
     * Looper.myQueue() is the queue of the calling thread, so this must be called on a thread with
     * a Looper.
     */
    private void scheduleTabPreload() {
        this.tabs = IconManager.getInstance().getTabs();
        if (this.tabs != null) {
            PreloadIdleHandler idleHandler = new PreloadIdleHandler(this);
            Looper.myQueue().addIdleHandler(idleHandler);
        }
    }

    /**
     * Triggered through WebBrowserListener.b(). Tab params, including redpoint_status as "1" or
     * "0", are attached only when currentTabIndex is inside IconManager's tab list. Unlike
     * reportClose, this reports on the calling thread.
     */
    final void reportExposure() {
        ReportBuilder reportBuilder = new ReportBuilder();
        reportBuilder.setEventName("YSDK_Icon_FLOAT_EXPOSURE");
        reportBuilder.setResultCode(0);
        reportBuilder.setFunction("exposureFloatWindow");
        reportBuilder.setCategory(ReportCategory.FloatWindow);
        reportBuilder.setFlag("1");
        reportBuilder.setType(ReportType.Show);
        reportBuilder.setModule("floatWindow");
        List tabList = IconManager.getInstance().getTabs();
        if (tabList != null && tabList.size() > this.currentTabIndex) {
            MenuItem tab = (MenuItem) tabList.get(this.currentTabIndex);
            Map params = new HashMap();
            reportBuilder.setParams(params);
            params.put("iconName", tab.getTitle());
            params.put("tab_source", String.valueOf(tab.getTabSource()));
            params.put("redpoint_status", tab.isRedPoint() ? "1" : "0");
        }
        Reporter.report(reportBuilder);
    }

    /**
     * The close image is wired only when the layout provided one.
     */
    private void bindListeners() {
        this.avatarView.setOnClickListener(new HeadIconClickListener(this));
        this.emptyArea.setOnClickListener(new TabSwitchSecondListener(this));
        if (this.closeImage != null) {
            this.closeImage.setOnClickListener(new TabSwitchFirstListener(this));
        }
    }

    /**
     * Requires tabs to be non-null. For example, with 3 tabs both 5 and -1 become 0.
     */
    private void clampSelectedIndex() {
        if (this.selectedIndex < 0 || this.selectedIndex >= this.tabs.size()) {
            this.selectedIndex = 0;
        }

    }

    /**
     * With no cached picture URL for the current open_id, user info is queried asynchronously and
     * UserInfoCallback fills the avatar and nickname later; otherwise the cached player data is
     * shown at once.
     */
    private void loadUserInfo() {
        UserLoginRet loginRet = UserManager.getInstance().getLoginRet();
        if (StringUtils.isEmpty(com.tencent.ysdk.shell.framework.YSDKPlayer.getInstance().getPictureUrl(loginRet.open_id))) {
            UserManager.getInstance().queryUserInfo(ePlatform.getEnum(loginRet.platform), new UserInfoCallback());
        } else {
            com.tencent.ysdk.shell.framework.YSDKPlayer.getInstance().setHeadBitmapToImgView(this.avatarView);
            this.nickNameView.setText(com.tencent.ysdk.shell.framework.YSDKPlayer.getInstance().getNickname());
        }

    }

    /**
     * Rebuilds everything on each call by clearing the container and tabViews and fetching tabs
     * again. For the selected tab it sets tabLoaded, which makes a pending preload skip, records
     * the indices and last show, and starts the duration timer. loadedUrl is only recorded here;
     * this method loads nothing into the browser.
     */
    private void buildTabs() {
        this.itemContainer = findViewById(ResourceLookup.getViewId("com_tencent_ysdk_icon_float_view_vertical_Item"));
        this.itemContainer.removeAllViews();
        this.tabs = IconManager.getInstance().getTabs();
        this.tabViews = new ArrayList();
        this.initWebBrowser(this.webView);
        if (this.tabs != null) {
            this.clampSelectedIndex();
            this.needShowFirstIcon = this.selectedIndex == 0;

            for (int i = 0; i < this.tabs.size(); i++) {
                MenuItem item = (MenuItem) this.tabs.get(i);
                String title = item.getTitle();
                // Each tab's view goes into tabViews and into the container at the same index i,
                // so tabs, tabViews and container children line up.
                IconItemView iconItemView = new IconItemView(this.appContext, this.landscape);
                this.tabViews.add(iconItemView);
                iconItemView.wordView.setText(title);
                iconItemView.redPointView.setVisibility(item.getRedPointVisibility());
                if (i == this.selectedIndex) {
                    tabLoaded = true;
                    currentTabIndex = i;
                    lastTabIndex = i;
                    item.bindView(iconItemView, true, this.darkMode);
                    item.setNew(false);
                    IconStatistics.recordLastShow(item.getId(), item.getLastTs());
                    String jumpUrl = item.getJumpUrl();
                    // The URL is trimmed only when non-empty; null or empty values go to
                    // appendParams unchanged.
                    if (!TextUtils.isEmpty(jumpUrl)) {
                        jumpUrl = jumpUrl.trim();
                    }

                    // Marked as a non-preload load; for example, uniq id 7 with title "Gifts"
                    // appends "isPreloadUrl=0&uniq_id=7&tabName=" followed by the encoded title.
                    this.loadedUrl = UrlUtils.appendParams(jumpUrl, "isPreloadUrl=0&uniq_id=" + item.getUniqId() + "&tabName=" + UrlUtils.encodeUrlComponent(item.getTitle()));
                    this.currentTabName = item.getTitle();
                    this.tabShowStartTime = System.currentTimeMillis();
                } else {
                    item.bindView(iconItemView, false, this.darkMode);
                }

                // The listener captures i and the view, so a click knows which tab and view to
                // select.
                iconItemView.setOnClickListener(new TabItemClickListener(this, i, iconItemView, item));
                this.itemContainer.addView(iconItemView, i);
            }

        }
    }

    /**
     * The duration is now minus tabShowStartTime; for example, a tab shown at 10000 ms and closed
     * at 25500 ms reports "15500". Nothing is sent when no tab name is set, so calling it again
     * after resetTabState does not report twice. firstIconName is empty when there are no tabs.
     */
    final void reportTabDuration() {
        if (!TextUtils.isEmpty(this.currentTabName)) {
            HashMap params = new HashMap();
            params.put("iconName", this.currentTabName);
            params.put("showDuration", String.valueOf(System.currentTimeMillis() - this.tabShowStartTime));
            params.put("firstIconName", this.tabs != null && this.tabs.size() > 0 ? ((MenuItem) this.tabs.get(0)).getTitle() : "");
            params.put("needShowFirstIcon", String.valueOf(this.needShowFirstIcon));
            params.put("loadH5", this.loadedUrl);
            Reporter.report("YSDK_Icon_FLOAT_TAB_DURATION", 0, "tabShowDuration", params);
        }

    }

    /**
     * Linear search by exact string equality on each tab's jumpUrl; the first match wins, and -1
     * comes back when no tab matches or there are no tabs. jumpUrl must not be null, because
     * equals is called on it.
     */
    public int indexOfTab(String jumpUrl) {
        if (this.tabs != null && this.tabs.size() > 0) {
            for (int i = 0; i < this.tabs.size(); i++) {
                MenuItem item = (MenuItem) this.tabs.get(i);
                if (jumpUrl.equals(item.getJumpUrl())) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * darkMode is set here before applyTheme and before any later loadH5Url, which appends it as
     * isDarkMode.
     */
    public void init() {
        if (!initialized) {
            this.darkMode = IconManager.getInstance().isDarkMode();
            this.applyTheme(this.darkMode);
            this.loadBackground();
            if (IconManager.getInstance().isPreloadEnabled()) {
                this.scheduleTabPreload();
            }

            initialized = true;
        }
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    /**
     * An orientation of 2 sets the spacer's width from point.x, and 1 sets its height from
     * point.y; any other value leaves the spacer as it was.
     */
    public void setSpacerSize(WindowManager.LayoutParams params, Point point) {
        int orientation = DeviceInfo2.getOrientation(this.getContext());
        if (orientation == 2) {
            this.spacerView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = this.spacerView.getLayoutParams();
            layoutParams.width = point.x;
            this.spacerView.setLayoutParams(layoutParams);
        } else if (orientation == 1) {
            this.spacerView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = this.spacerView.getLayoutParams();
            layoutParams.height = point.y;
            this.spacerView.setLayoutParams(layoutParams);
        }

    }

    /**
     * webBrowser is null after release(), so this must be called before it.
     */
    public void setWebBrowserVisible(boolean visible) {
        this.webBrowser.b(visible);
    }

    /**
     * Requires tabs to be loaded and currentTabIndex to be inside the list.
     */
    public void setTabData(String[] data) {
        MenuItem currentTab = (MenuItem) this.tabs.get(this.currentTabIndex);
        currentTab.clearRedPoints(data);
    }

    /**
     * Every orientation value other than 1 counts as landscape.
     */
    public boolean isLandscape(Activity activity) {
        return DeviceInfo2.getOrientation(activity) != 1;
    }

    public com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser loadH5Url(String jumpUrl) {
        if (!StringUtils.isEmpty(jumpUrl) && this.webBrowser != null) {
            // Appends version, package name, screen direction, scene, SDK version and isDarkMode
            // ("1" or "0" from the darkMode field) to the given URL.
            String jumpUrlNew = UrlUtils.appendParams(jumpUrl, "version=" + VersionInfo.getInstance().getVersion() + "&pkgname" + "=" + com.tencent.ysdk.shell.framework.YSDKSystem.getInstance().getPluginContext().getPackageName() + "&gameScreenDir" + "=" + com.tencent.ysdk.shell.framework.YSDKSystem.getInstance().getGameScreenDir().val() + "&scene" + "=" + "20180701" + "&YSDKVersion" + "=" + com.tencent.ysdk.shell.framework.YSDKSystem.getInstance().getVersion() + "&isDarkMode" + "=" + (darkMode ? "1" : "0"));
            Logger2.logDebug(TAG, "loadUrlInH5Async" + jumpUrlNew);
            this.webBrowser.loadURL(jumpUrlNew);
            return this.webBrowser;
        } else {
            Logger2.logError(TAG, "jumpUrl is null");
            return null;
        }
    }

    /**
     * Runs user info first, then tabs; buildTabs also registers a new browser listener.
     */
    public void refresh() {
        this.loadUserInfo();
        this.buildTabs();
    }

    /**
     * With slideToLeft, the panel enters from one own width to the left; otherwise it rises from
     * one own height below. Both take 300 ms, move iconLayout, and end in WebViewSlideListener.
     */
    public void slideWebView(boolean slideToLeft) {
        TranslateAnimation animation;
        if (slideToLeft) animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        else animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0);

        animation.setDuration(300);
        animation.setRepeatCount(0);
        animation.setAnimationListener(new WebViewSlideListener(this));

        this.iconLayout.startAnimation(animation);
    }

    public JSONObject getTabConfig() {
        // Falls back to an empty object only when tabs is null; currentTabIndex must be inside the
        // list.
        return this.tabs != null && this.tabs.get(this.currentTabIndex) != null ? ((MenuItem) this.tabs.get(this.currentTabIndex)).getRedPointH5() : new JSONObject();
    }

    public MenuItem getCurrentTab() {
        // Same checks as getTabConfig, but returns null when tabs is null.
        return this.tabs != null && this.tabs.get(this.currentTabIndex) != null ? (MenuItem) this.tabs.get(this.currentTabIndex) : null;
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back key released: hide the menu unless an animation is running
        if (event.getKeyCode() == 4 && event.getAction() == 1) {
            // While the hide animation runs, the back release falls through to default handling;
            // otherwise it is consumed and clearSelection is passed as true.
            if (!this.animating) {
                this.hideSidebar(true);
                return true;
            }

            return super.dispatchKeyEvent(event);
        }

        return super.dispatchKeyEvent(event);
    }


    /**
     * The index is checked against both lists, and then the view's red point and the model's
     * red-point type are cleared together.
     */
    public void hideCurrentTabBadge() {
        if (this.tabViews != null && this.tabs != null && currentTabIndex < this.tabViews.size()
                && currentTabIndex < this.tabs.size() && this.tabViews.get(currentTabIndex) != null) {
            ((IconItemView) this.tabViews.get(currentTabIndex)).redPointView.setVisibility(GONE);
            ((MenuItem) this.tabs.get(currentTabIndex)).setRedPointType(0);
        }
    }

    /**
     * Clearing the name after reporting makes later reportTabDuration calls do nothing until
     * buildTabs times a new tab.
     */
    public void resetTabState() {
        this.reportTabDuration();
        this.currentTabName = "";
        this.tabShowStartTime = 0;
    }

    /**
     * Unregisters the browser listener and drops the browser and web view. It also resets the
     * static initialized flag, so the next instance's init() runs in full. With tabs null,
     * getTabConfig returns an empty object, getCurrentTab returns null and updateTabSelection does
     * nothing.
     */
    public void release() {
        if (this.webBrowser != null) {
            this.webBrowser.regOnBrowserStateChangeListener((com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser.OnBrowserStateChangeListener) null);
            this.webBrowser = null;
        }

        if (this.webView != null) {
            this.webView.k();
            this.webView = null;
        }

        initialized = false;
        tabLoaded = false;
        tabs = null;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Visible rectangle of the tab list, used on ACTION_UP to tell whether the touch began
        // outside it.
        Rect rect = new Rect();
        this.itemContainer.getGlobalVisibleRect(rect);
        this.trackVelocity(motionEvent);

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) motionEvent.getX();
                downY = (int) motionEvent.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) motionEvent.getX();
                this.velocityX = this.computeVelocity();
                break;
            case MotionEvent.ACTION_UP:
                // Hide on a fast swipe to the left or on a touch outside the tab list
                if (!animating && (Math.abs(moveX - downX) > 10 && velocityX < -100 || !rect.contains(downX, downY))) {
                    hideSidebar(true);
                }
                // The tracker is recycled on every release, and the next event obtains a new one.
                recycleVelocityTracker();
                break;
        }

        // Returning false leaves the event for other handlers.
        return false;
    }

    /**
     * Accepts only ret 0 with info_type 1, takes the first person, and stores their details in
     * YSDKPlayer before updating the views. An empty persons vector makes firstElement throw
     * NoSuchElementException, which is printed and ignored along with any other exception.
     */
    private class UserInfoCallback implements UserRelationListener {
        @Override
        public void OnRelationNotify(UserRelationRet userRelationRet) {
            if (userRelationRet.ret == 0 && 1 == userRelationRet.info_type) {
                try {
                    PersonInfo personInfo = (PersonInfo) userRelationRet.persons.firstElement();
                    com.tencent.ysdk.shell.framework.YSDKPlayer.getInstance().setPlayerInfo(personInfo.openId, personInfo.nickName, personInfo.pictureMiddle);
                    com.tencent.ysdk.shell.framework.YSDKPlayer.getInstance().setHeadBitmapToImgView(avatarView);
                    nickNameView.setText(personInfo.nickName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Logger2.logError("query user info is bad");
            }

        }
    }
}
