/*
 * Exercises the floating icon after login. Each test logs in through the engine's SDKLoginNative
 * interface, finds the icon among the window manager's root views, and drives it with touch events
 * whose positions come from the window's layout params. Icon place, close count and tip mode are
 * read from IconViewStorageHelper under the openId saved at login. restart() destroys the activity
 * and resets statics, so those stored values are checked across a new start. endGame destroys
 * whatever activity loggedIn last saw.
 */
package com.tencent.tmgp.ksmysjhzol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenuBG;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenuView;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconView;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewStorageHelper;
import com.tencent.ysdk.shell.module.icon.util.IconViewUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import standin.backend.Backend;

/** The floating icon: shown after login, its menu of the stand-in's tabs, docking, the close area. */
public class IconTest extends GameTestBase {
  /**
   * Set by loggedIn from the last login message; each IconViewStorageHelper lookup here uses it.
   */
  private String openId;
  /**
   * The last host passed to loggedIn, for endGame; it stays null in a test that never logs in.
   */
  private GameHost host;

  /** The game's process ends with the test: the icon module lets its windows go. */
  @After
  public void endGame() {
    if (host != null) {
      host.controller.pause().stop().destroy();
    }
  }

  private GameHost loggedIn(GameHost host) throws Exception {
    this.host = host;
    host.script("SDKLoginNative", "{\"ePlatform\":1}");
    host.idle(2);
    openId = host.lastMessage("login").getString("open_id");
    // The click's result is ignored, so login goes on whether or not a view shows 知道了.
    host.click("知道了");
    // Drains pending changes, so a test's first changes() call shows only what it then does.
    host.changes();
    return host;
  }

  private static <T extends View> T window(Class<T> type) {
    for (View root : GameHost.roots()) {
      // Only a visible root counts, so an icon set to GONE reads as null here.
      if (type.isInstance(root) && root.getVisibility() == View.VISIBLE) {
        return type.cast(root);
      }
    }
    return null;
  }

  private static void touch(View view, int action, float rawX, float rawY) {
    long now = SystemClock.uptimeMillis();
    // An event from obtain carries no offset, so its raw position equals the given coordinates.
    MotionEvent event = MotionEvent.obtain(now, now, action, rawX, rawY, 0);
    view.dispatchTouchEvent(event);
    event.recycle();
  }

  /** Drags the icon so that its window lands at (x, y), releases it there. */
  private static void drag(GameHost host, IconView icon, int x, int y) throws Exception {
    WindowManager.LayoutParams params = (WindowManager.LayoutParams) icon.getLayoutParams();
    touch(icon, MotionEvent.ACTION_DOWN, 0, 0);
    touch(icon, MotionEvent.ACTION_MOVE, 40, 40);
    host.idle(0.2);
    // Target raw position is the 40 px already moved plus the gap from the window's current x;
    // e.g. params.x reading 40 and x 30 give rawX 30.
    float rawX = 40 + x - params.x;
    float rawY = 40 + y - params.y;
    touch(icon, MotionEvent.ACTION_MOVE, rawX, rawY);
    host.idle(0.2);
    touch(icon, MotionEvent.ACTION_UP, rawX, rawY);
    host.idle(1.5);
  }

  /** Drags the icon onto the close area's target. */
  private static void dragToClose(GameHost host, IconView icon) throws Exception {
    touch(icon, MotionEvent.ACTION_DOWN, 0, 0);
    touch(icon, MotionEvent.ACTION_MOVE, 40, 40);
    host.idle(0.2);
    // The close target is looked up in the visible FloatMenuBG window; if none shows after the
    // first move, window() returns null and findViewById throws.
    View target = window(FloatMenuBG.class).findViewById(R.id.com_tencent_ysdk_icon_movetoremove_icon);
    int[] at = new int[2];
    target.getLocationOnScreen(at);
    WindowManager.LayoutParams params = (WindowManager.LayoutParams) icon.getLayoutParams();
    // Centres the icon over the target: e.g. target x 500 and 200 wide, icon 100 wide and params.x
    // 40 give 40 + 500 + 50 - 40 = 550.
    float rawX = 40 + at[0] + (target.getWidth() - icon.getWidth()) / 2 - params.x;
    float rawY = 40 + at[1] + (target.getHeight() - icon.getHeight()) / 2 - params.y;
    touch(icon, MotionEvent.ACTION_MOVE, rawX, rawY);
    host.idle(0.2);
    touch(icon, MotionEvent.ACTION_UP, rawX, rawY);
    host.idle(1);
  }

  /** Clicks the view that takes the click for the text shown (a tab, the "no more tips" box). */
  private static void clickText(GameHost host, String text) throws Exception {
    ArrayList<View> found = new ArrayList<>();
    for (View root : GameHost.roots()) {
      root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
    }
    // Only the first match is used, and the climb stops at the first view, itself or an ancestor,
    // that has a click listener.
    View view = found.get(0);
    while (!view.hasOnClickListeners()) {
      view = (View) view.getParent();
    }
    view.performClick();
    host.idle(0.5);
  }

  /** Ends the game's process: the activity is destroyed and the singletons are dropped. */
  private static void restart(GameHost host) throws Exception {
    host.controller.pause().stop().destroy();
    host.idle(0.5);
    // The reset leaves stored values such as the icon's place and close count untouched, so the
    // next startAgreed sees them as a new process would.
    GameHost.resetStatics();
  }

  @Test
  public void loginShowsTheIconWhoseMenuShowsTheTabPages() throws Exception {
    GameHost host = loggedIn(startAgreed());
    IconView icon = window(IconView.class);
    assertNotNull(icon);
    Backend.Request menuRequest = null;
    int preloads = 0;
    // The last get_menu request is kept, and tab requests flagged as preloads are counted; three
    // tabs give 3.
    for (Backend.Request request : Backend.received()) {
      if (request.path.equals("/icon/get_menu")) {
        menuRequest = request;
      } else if (request.path.startsWith("/icon/tab/") && "1".equals(request.param("isPreloadUrl"))) {
        preloads++;
      }
    }
    assertEquals(openId, menuRequest.param("openid"));
    assertEquals(3, preloads);
    // A down and an up at the same spot, with no move between, act as a tap that opens the menu.
    touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
    touch(icon, MotionEvent.ACTION_UP, 10, 10);
    host.idle(1.5);
    FloatMenuView menu = window(FloatMenuView.class);
    assertTrue(GameHost.texts(menu).contains("礼包 | 资讯 | 客服"));
    WebView page = GameHost.webViews(menu, new ArrayList<>()).get(0);
    assertTrue(page.getUrl(), page.getUrl().startsWith("http://127.0.0.1:17780/icon/tab/gift?isPreloadUrl=0&uniq_id=gift"));
    clickText(host, "资讯");
    assertTrue(page.getUrl(), page.getUrl().contains("/icon/tab/news?isPreloadUrl=0&uniq_id=news"));
    assertEquals(1, menu.getCurrentIndex());
    // a page asks for a tab's url (that tab opens), then for another url (a browser window of type 8)
    shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
        "jsb://jumpFloatWindowTab/1/cb?url=" + Uri.encode("http://127.0.0.1:17780/icon/tab/gift"));
    host.idle(0.5);
    assertEquals(0, menu.getCurrentIndex());
    // A url matching a tab selects that tab without a browser; the unknown url below opens a
    // type-8 browser and leaves the index at 0.
    assertNull(YSDKWebBrowserManager.getInstance(8));
    shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
        "jsb://jumpFloatWindowTab/2/cb?url=" + Uri.encode("http://127.0.0.1:17780/msg/page"));
    host.idle(0.5);
    assertEquals(0, menu.getCurrentIndex());
    assertNotNull(YSDKWebBrowserManager.getInstance(8));
    // 收起菜单 is matched by content description or text; collapsing removes the menu window but keeps
    // the icon.
    assertTrue(host.click("收起菜单"));
    host.idle(1);
    assertNull(window(FloatMenuView.class));
    assertNotNull(window(IconView.class));
    host.script("SDKLogoutNative", "");
    host.idle(1);
    assertNull(window(IconView.class));
    // the next login's menu shows its tab on a browser of its own, with the player's picture
    host.script("SDKLoginNative", "{\"ePlatform\":2}");
    host.idle(0.5);
    // This login asks for another activity, which launchStarted starts as Android would.
    host.launchStarted();
    host.idle(2);
    icon = window(IconView.class);
    touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
    touch(icon, MotionEvent.ACTION_UP, 10, 10);
    host.idle(1.5);
    menu = window(FloatMenuView.class);
    assertTrue(GameHost.webViews(menu, new ArrayList<>()).get(0).getUrl().contains("/icon/tab/gift?isPreloadUrl=0"));
    ImageView picture = menu.findViewById(R.id.com_tencent_ysdk_icon_xiaoxi_icon);
    assertEquals(100, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
  }

  @Test
  public void theDroppedIconDocksAndKeepsItsPlaceAfterARestart() throws Exception {
    GameHost host = loggedIn(startAgreed());
    // Dropped at (30, 300): y is kept, while x is stored as a negative value near the left edge.
    drag(host, window(IconView.class), 30, 300);
    assertEquals(300, IconViewStorageHelper.getLocationYFromStorage(openId));
    assertTrue(IconViewStorageHelper.getLocationXFromStorage(openId) < 0);
    restart(host);
    // A new start and login read the place stored for this openId, so y is 300 again.
    loggedIn(startAgreed());
    assertEquals(300, ((WindowManager.LayoutParams) window(IconView.class).getLayoutParams()).y);
  }

  @Test
  public void dockingEdgeIsTheNearestEdgeOfTheIconsCentre() {
    View view = new View(RuntimeEnvironment.getApplication());
    view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
    Rect screen = new Rect(0, 0, 1080, 1920);
    // A 100 px view on a 1080×1920 screen: the centre (60, 950) is 60 from the left, nearer than
    // any other edge, so 0; (950, 550) is nearest right, 1; (550, 70) top, 2; (550, 1850) bottom,
    // 3.
    assertEquals(0, IconViewUtils.getIconViewEdgeByLocation(view, 10, 900, screen));
    assertEquals(1, IconViewUtils.getIconViewEdgeByLocation(view, 900, 500, screen));
    assertEquals(2, IconViewUtils.getIconViewEdgeByLocation(view, 500, 20, screen));
    assertEquals(3, IconViewUtils.getIconViewEdgeByLocation(view, 500, 1800, screen));
    // a tie between left and top goes to the side
    assertEquals(0, IconViewUtils.getIconViewEdgeByLocation(view, 0, 0, screen));
  }

  @Test
  public void dropOnTheCloseAreaAsksKeepRestoresCloseHidesAndIsCounted() throws Exception {
    GameHost host = loggedIn(startAgreed());
    IconView icon = window(IconView.class);
    dragToClose(host, icon);
    // Dropping on the target asks first; keeping the icon leaves it visible and the close count at
    // 0.
    assertTrue(host.changes().contains("确定隐藏悬浮球吗？重新登录后悬浮球会再出现 | 继续使用 | 隐藏悬浮球"));
    assertTrue(host.click("继续使用"));
    assertEquals(View.VISIBLE, icon.getVisibility());
    assertEquals(0, IconViewStorageHelper.getIconCloseCount(openId));
    host.idle(1);
    dragToClose(host, icon);
    // Hiding sets the icon GONE and raises the close count from 0 to 1.
    assertTrue(host.click("隐藏悬浮球"));
    assertEquals(View.GONE, icon.getVisibility());
    assertEquals(1, IconViewStorageHelper.getIconCloseCount(openId));
  }

  @Test
  public void fromTheThirdCloseTheDialogOffersNoMoreTipsWhichThenHidesAtOnce() throws Exception {
    GameHost host = loggedIn(startAgreed());
    // With three closes already stored, the dialog adds the 不再提示 option.
    IconViewStorageHelper.saveIconCloseCount(openId, 3);
    IconView icon = window(IconView.class);
    dragToClose(host, icon);
    assertTrue(host.changes().contains("继续使用 | 隐藏悬浮球 | 不再提示"));
    // Ticking the option and then hiding raises the count to 4 and stores tip mode 1.
    clickText(host, "不再提示");
    assertTrue(host.click("隐藏悬浮球"));
    assertEquals(4, IconViewStorageHelper.getIconCloseCount(openId));
    assertEquals(1, IconViewStorageHelper.getIconCloseTipMode(openId));
    restart(host);
    host = loggedIn(startAgreed());
    // After the restart, tip mode 1 hides the icon at once with no dialog, so window() finds no
    // visible icon.
    dragToClose(host, window(IconView.class));
    assertFalse(host.changes().contains("继续使用"));
    assertNull(window(IconView.class));
  }
}
