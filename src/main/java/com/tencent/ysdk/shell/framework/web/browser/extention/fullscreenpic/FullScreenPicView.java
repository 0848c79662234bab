/*
 * A LinearLayout that adds itself as an overlay on the Activity's decor view as soon as it is
 * constructed. It hosts the ViewPager and sizes its container to the screen below the status bar,
 * and it removes itself on close or on the back key. setPresenter must be called before showPic.
 * showPic checks the URL list and start index, lets the presenter fill the pager, then keeps every
 * page alive offscreen.
 */
package com.tencent.ysdk.shell.framework.web.browser.extention.fullscreenpic;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.res.Res;

import java.util.ArrayList;

public class FullScreenPicView extends LinearLayout implements FullScreenPicContract.View {

    private FullScreenPicContract.Presenter mPresenter;
    private ViewPager mViewPager;
    private LinearLayout mContainer;
    private Activity mActivity;
    private ViewGroup mWindowManager;

    public FullScreenPicView(Activity context) {
        super(context);
        mActivity = context;
        initView();
        initEvents();
    }

    private int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    private int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Returns 0 if the platform status bar height lookup fails. If the window flags cannot be
     * read, it returns the full looked-up height. It returns 0 when the window has
     * FLAG_FULLSCREEN.
     */
    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        int dimensionPixelSize;
        try {
            Context context = getContext();
            // 获取status_bar_height  资源ID  
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            dimensionPixelSize = resources.getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            Logger.e("Browser", e.toString());
            return statusBarHeight;
        }

        int flags;
        try {
            WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
            flags = params.flags;
        } catch (Exception e) {
            Logger.e("Browser", e.toString());
            return dimensionPixelSize;
        }

        // No status bar offset in fullscreen mode
        if ((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            statusBarHeight = dimensionPixelSize;
        }
        try {
            Logger.w("Browser", "status_bar_height:" + statusBarHeight);
        } catch (Exception e) {
            Logger.e("Browser", e.toString());
        }
        return statusBarHeight;
    }

    /**
     * The decor view's root is cached on the first call. close later removes this view from that
     * cached root.
     */
    private ViewGroup getWindowManager() {
        if (mWindowManager == null)
            mWindowManager = (ViewGroup) mActivity.getWindow().getDecorView().getRootView();
        return mWindowManager;
    }

    private void initEvents() {
        buildWindow();
        requestFocus();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(Res.layout("con_tencent_ysdk_fullscreenpic_view"), this);
        mViewPager = (ViewPager) (findViewById(Res.id("fullscreenpic_viewpager")));
        mContainer = (LinearLayout) findViewById(Res.id("fullscreenpic_container"));
    }
    
    public void buildWindow() {
        mWindowManager = getWindowManager();
        // The overlay is attached before the container is resized. The params are cast to
        // LinearLayout.LayoutParams, so the container's parent in the layout must be a
        // LinearLayout.
        mWindowManager.addView(this);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
        layoutParams.width = getScreenWidth();
        // For example, a 1920-pixel-high screen with a 72-pixel status bar gives a 1848-pixel
        // container shifted down by 72 pixels, so it ends at the bottom edge.
        layoutParams.height = getScreenHeight() - getStatusBarHeight();
        layoutParams.topMargin = getStatusBarHeight();
        layoutParams.gravity = Gravity.TOP;
        mContainer.setLayoutParams(layoutParams);
        setVisibility(VISIBLE);
    }

    @Override
    public void close() {
        setVisibility(GONE);
        // mWindowManager is set by buildWindow during construction, so it is already filled here.
        mWindowManager.removeView(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the DOWN action of the back key closes the viewer and is consumed. The back key's
        // UP event and all other keys go through normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
            close();
        else
            return super.dispatchKeyEvent(event);

        return true;
    }

    @Override
    public void setAdapter(FullScreenPicPresenter.FullPicAdapter adapter) {
        mViewPager.setAdapter((PagerAdapter) adapter);
        // The same adapter object serves as both the pager adapter and the page listener, which
        // keeps the counter updated on swipes.
        mViewPager.addOnPageChangeListener((ViewPager.OnPageChangeListener) (adapter));
    }

    @Override
    public void setCurrentView(int currentView) {
        mViewPager.setCurrentItem(currentView);
    }

    @Override
    public void setPresenter(Object presenter) {
        // Routes the untyped setter to the typed one. A presenter of any other type throws
        // ClassCastException.
        setPresenter((FullScreenPicContract.Presenter) presenter);
    }

    public void setPresenter(FullScreenPicContract.Presenter presenter) {
        mPresenter = presenter;
        // The presenter is started as soon as it is set.
        mPresenter.start();
    }

    @Override
    public void showPic(ArrayList urls, int startPos) {
        // Rejects a null or empty list and a start index at or past the end, for example startPos
        // 3 with 3 URLs.
        if (urls == null || urls.size() == 0 || urls.size() <= startPos) {
            Logger.e(FullScreenPic.TAG, "PicUrls size error");
            return;
        }
        mPresenter.showPic(this, urls, startPos);
        // With the limit equal to the page count, the pager keeps every page on either side of the
        // current one, so each picture is fetched once unless its page is destroyed.
        mViewPager.setOffscreenPageLimit(urls.size());
    }

}
