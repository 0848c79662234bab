/*
 * A full-screen picture viewer that adds itself to the activity's decor root view as soon as it is
 * built, and removes itself on close or the back key. A PicController (PicGallery) must be bound
 * before showPics. showPics checks the URL list, then lets the controller fill the ViewPager
 * through the PicContainer callbacks setAdapter and setCurrentPage. The inner container is sized
 * to the screen height minus the status bar and moved down by the status bar height.
 */
package com.tencent.ysdk.shell.framework.web.browser.gallery;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.sdk.core.impl.base.log.Logger2;
import app.resource.ResourceLookup;

import java.util.ArrayList;

public class FullScreenPicView extends LinearLayout implements
    PicContainer {
  
  private ViewGroup rootView;
  private ViewPager viewPager;
  private LinearLayout container;
  private PicController controller;
  private Activity activity;
  
  public FullScreenPicView(Activity activity) {
    super(activity);
    this.activity = activity;
    initViews();
    setup();
  }
  
  private int getScreenHeight() {
    return this.getResources().getDisplayMetrics().heightPixels;
  }
  
  private int getScreenWidth() {
    return this.getResources().getDisplayMetrics().widthPixels;
  }
  
  /**
   * Reads the platform status_bar_height dimension and returns 0 when the window has
   * FLAG_FULLSCREEN or when the lookup throws (for an unknown resource id), so the layout then
   * uses the whole screen height.
   */
  private int getStatusBarHeight() {
    int result = 0;
    
    try {
      Resources resources = this.getContext().getResources();
      int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
      
      result = resources.getDimensionPixelSize(resourceId);
      
      int fullScreenFlag = activity.getWindow().getAttributes().flags
          & WindowManager.LayoutParams.FLAG_FULLSCREEN;
      
      boolean isFullScreen = fullScreenFlag == WindowManager.LayoutParams.FLAG_FULLSCREEN;
      
      if (isFullScreen) {
        result = 0;
      }
      
      Logger2.info("Browser", "status_bar_height:" + result);
      
    } catch (Exception e) {
      Logger2.error("Browser", e.toString());
      
    }
    
    return result;
  }
  
  /**
   * Caches the decor view's root on first use; close removes this view from that cached root.
   */
  private ViewGroup getRootView2() {
    if (rootView == null)
      rootView = (ViewGroup) activity.getWindow().getDecorView()
          .getRootView();
    return rootView;
  }
  
  private void setup() {
    layoutFullScreen();
    this.requestFocus();
  }
  
  private void initViews() {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    inflater.inflate(ResourceLookup.getLayoutId("con_tencent_ysdk_fullscreenpic_view"), this);
    viewPager = (ViewPager) findViewById(ResourceLookup.getViewId("fullscreenpic_viewpager"));
    container = (LinearLayout) findViewById(ResourceLookup.getViewId("fullscreenpic_container"));
  }
  
  /**
   * Example: on a 1080x1920 screen with a 72px status bar, the container becomes 1080 wide and
   * 1848 tall and starts 72px from the top.
   */
  public void layoutFullScreen() {
    rootView = getRootView2();
    rootView.addView(this);
    
    LayoutParams rlp = (LayoutParams) container.getLayoutParams();
    rlp.width = getScreenWidth();
    rlp.height = getScreenHeight() - getStatusBarHeight();
    rlp.topMargin = getStatusBarHeight();
    rlp.gravity = Gravity.TOP;
    container.setLayoutParams(rlp);
    this.setVisibility(View.VISIBLE);
  }
  
  /**
   * Rejects a null or empty list and an initialIndex at or past the end, logging an error instead
   * of showing anything.
   */
  public void showPics(ArrayList picUrls, int initialIndex) {
    if (picUrls == null || picUrls.size() == 0 || picUrls.size() <= initialIndex) {
      Logger2.error(LogTags.GALLERY, "PicUrls size error");
      return;
    }
    
    controller.show(this, picUrls, initialIndex);
    // Keeps every page alive offscreen, so the ViewPager does not destroy and re-instantiate
    // pages, which would start another download thread each time.
    viewPager.setOffscreenPageLimit(picUrls.size());
  }
  
  @Override
  public void setCurrentPage(int initialIndex) {
    viewPager.setCurrentItem(initialIndex);
  }
  
  public void setController(PicController controller) {
    this.controller = controller;
    controller.onDismiss();
  }
  
  @Override
  public void setAdapter(PicGallery.PicPagerAdapter adapter) {
    viewPager.setAdapter(adapter);
    // The adapter also acts as the page-change listener, so the page counter follows the selected
    // page.
    viewPager.setOnPageChangeListener((ViewPager.OnPageChangeListener) adapter);
  }
  
  @Override
  public void bindController(Object controller) {
    setController((PicController) controller);
  }
  
  @Override
  public void close() {
    setVisibility(View.GONE);
    rootView.removeView(this);
  }
  
  /**
   * Back key down closes the viewer and consumes the event; every other event goes to the normal
   * dispatch.
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
        && event.getAction() == KeyEvent.ACTION_DOWN) {
      close();
      return true;
    }
    return super.dispatchKeyEvent(event);
  }
}
