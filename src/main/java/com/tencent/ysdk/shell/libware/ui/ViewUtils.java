/*
 * Static helpers for Android UI: converting between dp and pixels, reading screen, window,
 * status-bar and navigation-bar sizes, capturing a view as a bitmap, and loading a bitmap from a
 * URL into an ImageView. The image path starts at setBitmapToImageView, which hands a Runnable to
 * YSDKThreadManager. That Runnable calls downLoadBitmap, which reads and decodes the stream and
 * posts the result back to the view. The two navigation-bar height methods share
 * getNavigationHeight but decide whether a bar is present in different ways: one checks the
 * visibility of the navigationBarBackground view, the other uses isUserVirtualBar's width
 * comparison. The status-bar height is cached in a static field once found.
 */
package com.tencent.ysdk.shell.libware.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.io.InputStream;
import java.net.URL;

/**
 * View相关的工具类
 */
public class ViewUtils {

    private static String TAG = "ViewUtils";

    /**
     * Cache for getStatusBarHeight, where 0 means not yet found; if the system dimen is missing,
     * the lookup runs again on every call.
     */
    private static int statusBarHeight = 0;
    private static float DEVICE_DENSITY;

    static void downLoadBitmap(final ImageView view, String url) {

        // Network reading and decoding happen on whatever thread calls this, which
        // setBitmapToImageView supplies through YSDKThreadManager. Any failure, including a
        // malformed URL or a stream that does not decode, is printed and leaves the ImageView
        // unchanged.
        try (InputStream in = new URL(url).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null && !bitmap.isRecycled()) {
                // Posting to the view makes setImageBitmap run on the view's UI thread instead of
                // the thread that did the download.
                view.post(new Runnable() {
                    public void run() {
                        view.setImageBitmap(bitmap);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking variant that reports through the listener on the calling thread. It reports success
     * with the decoded bitmap, and failure when decoding yields null or any exception is thrown. A
     * null listener simply discards the outcome.
     */
    public static void downloadBitmap(String url, DownloadBitmapListener listener) {

        try (InputStream in = new URL(url).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null && !bitmap.isRecycled()) {
                if (listener != null) {
                    listener.onBitmapDownloadSuccess(bitmap);
                }
            } else {
                if (listener != null) {
                    listener.onBitmapDownloadFail();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onBitmapDownloadFail();
            }
        }
    }

    /**
     * Callback for downloadBitmap, invoked on the thread that called downloadBitmap.
     */
    public static interface DownloadBitmapListener {

        void onBitmapDownloadSuccess(Bitmap bitmap);

        void onBitmapDownloadFail();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before the int cast: 10dp at density 2.75 gives
     * 27.5 + 0.5 = 28.0, so 28px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 获取当前正在显示的导航栏高度
     *
     * @param activity 获取Window的Activity
     * @return 导航栏显示时返回其高度，否则返回0
     */
    public static int getCurrentNavigationBarHeight(Activity activity) {
        // Any exception from the visibility check or the resource lookup is swallowed, and the
        // result stays 0.
        int currentNavigationBarHeight = 0;
        try {
            if (isNavigationBarShown(activity)) {
                currentNavigationBarHeight = getNavigationHeight(activity);
            }
        } catch (Exception e) {
        }
        return currentNavigationBarHeight;
    }

    public static float getDeviceDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Gets the height of the navigation bar/virtual navigation(get the navigation
     * bar height only if it is displayed).
     */
    public static int getNavigationBarHeight(Activity activity) {
        // Unlike getCurrentNavigationBarHeight, this decides by isUserVirtualBar and reports
        // exceptions through StatHelper before returning 0.
        int navigationBarHeight = 0;
        try {
            if (isUserVirtualBar(activity)) {
                navigationBarHeight = getNavigationHeight(activity);
            }
        } catch (Exception e) {
            StatHelper.reportStatError(null, e);
        }
        return navigationBarHeight;
    }

    /**
     * Gets the height of the navigation bar.
     */
    private static int getNavigationHeight(Activity activity) {
        int resourceId = 0;
        final String navigationBarHeightString = "navigation_bar_height";
        final String dimenString = "dimen";
        final String androidString = "android";
        // Reads the platform's navigation_bar_height dimen. getIdentifier returns 0 for an unknown
        // name, which falls through to return 0. The value is the resource size, whether or not a
        // bar is actually on screen.
        resourceId = activity.getResources().getIdentifier(navigationBarHeightString, dimenString, androidString);
        if (resourceId > 0) {
            return activity.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    @TargetApi(17)
    public static int getRealScreenSizeX(Context context) {
        int realScreenSizeX = 0;
        // Above API 17, getRealMetrics gives the full physical width including system bars.
        // Otherwise the method falls back to getScreenWidth, which reports only the area given to
        // the app.
        if (Build.VERSION.SDK_INT > 17) {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getRealMetrics(dm);
            realScreenSizeX = dm.widthPixels;
        } else {
            realScreenSizeX = getScreenWidth(context);
        }

        return realScreenSizeX;
    }

    @TargetApi(17)
    public static int getRealScreenSizeY(Context context) {
        int realScreenSizeY = 0;

        // Same split as getRealScreenSizeX, but the height comes from getRealSize.
        if (Build.VERSION.SDK_INT > 17) {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            realScreenSizeY = point.y;
        } else {
            realScreenSizeY = getScreenHeight(context);
        }

        return realScreenSizeY;
    }

    public static int getScreenAvailabe(Activity activity) {
        // With FLAG_FULLSCREEN the status bar is hidden, so the whole display height is available;
        // otherwise its height is subtracted, e.g. 1920 - 63 = 1857.
        if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
            return getScreenHeight(activity);
        }
        return getScreenHeight(activity) - getStatusBarHeight(activity);
    }

    public static int getScreenHeight(Context context) {
        // getMetrics reports the app's display area, which can leave out system decorations,
        // unlike getRealScreenSizeY.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getScreenWidth(Context context) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static int getScreenWindowHeightByActivity(Activity activity) {
        if (activity != null) {
            // The decor view's size stays 0 until it has been laid out, and a null activity also
            // gives 0.
            return activity.getWindow().getDecorView().getHeight();
        }
        return 0;
    }

    public static int getScreenWindowWidth(Activity activity) {
        if (activity != null) {
            return activity.getWindow().getDecorView().getWidth();
        }
        return 0;
    }

    public static int getStatusBarHeight(Context context) {
        if (statusBarHeight == 0) {
            // Looks up the platform dimen only while the cache is still 0; the first positive size
            // found is kept for every later call.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return statusBarHeight;
    }

    /**
     * 判断手机的导航栏是否展示在屏幕上
     *
     * @param activity activity
     * @return true navigation bar shown
     */
    @TargetApi(21)
    public static boolean isNavigationBarShown(Activity activity) {
        // The navigationBarBackground id exists only from API 21, so on older releases the bar
        // counts as hidden.
        if (Build.VERSION.SDK_INT < 21) {
            return false;
        }
        // navigation bar is shown
        boolean shown = false;

        View view = activity.findViewById(android.R.id.navigationBarBackground);
        if (view == null) {
            return false;
        } else {
            int visibility = view.getVisibility();
            // Only VISIBLE counts as shown; a missing view, GONE or INVISIBLE all give false.
            if (visibility == View.GONE || visibility == View.INVISIBLE) {
                // not shown
                shown = false;
            } else {
                // shown
                shown = true;
            }
        }
        return shown;
    }

    // 判断是否是否有虚拟键的手机
    private static boolean isUserVirtualBar(Activity activity) {
        // getRealMetrics needs API 17, so older releases report no virtual bar.
        if (Build.VERSION.SDK_INT < 17) {
            return false;
        }

        boolean hasNavigationBar = false;
        WindowManager windowManager = activity.getWindowManager();

        // 比较设备的真实宽度和实际显示宽度
        DisplayMetrics dmReal = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getRealMetrics(dmReal);

        int displayWidthReal = dmReal.widthPixels;

        DisplayMetrics dmNormal = new DisplayMetrics();
        display.getMetrics(dmNormal);
        int displayWidth = dmNormal.widthPixels;

        // Only widths are compared, e.g. real 2340 against app 2214 gives 126. A bar that takes
        // height rather than width leaves the difference at 0, so the method returns false.
        int lengthDiff = displayWidthReal - displayWidth;
        // 在DecorView的子View中查找导航栏背景
        ViewGroup vp = (ViewGroup) activity.getWindow().getDecorView();
        View view = null;
        int count = vp.getChildCount();
        // Scans only the direct children of the decor view and skips those without an id.
        // getResourceEntryName throws for an id with no resource entry, and getNavigationBarHeight
        // catches that.
        for (int i = 0; i < count; i++) {
            view = vp.getChildAt(i);
            if (view != null && view.getId() != View.NO_ID) {
                String msg = activity.getResources().getResourceEntryName(view.getId());
                if ("navigationBarBackground".equals(msg)) {
                    hasNavigationBar = true;
                    break;
                }
            }
        }

        // Both conditions are required: a navigationBarBackground child must be present and the
        // app width must be narrower than the real width.
        return hasNavigationBar && lengthDiff > 0;
    }

    public static Bitmap loadBitmapFromView(View v) {
        if (v == null) {
            return null;
        }
        int w = v.getWidth();
        int h = v.getHeight();
        // The view must already be laid out, since Bitmap.createBitmap throws on a zero width or
        // height.
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(bmp);
        // Shifting by the negative scroll offset draws the content currently scrolled into view at
        // the bitmap's origin.
        c.translate(-v.getScrollX(), -v.getScrollY());
        v.draw(c);
        return bmp;
    }

    public static int px2dip(float pxValue, float denstity) {
        // Same rounding as dip2px in reverse: 28px at density 2.75 gives 10.18 + 0.5, which is
        // cast to 10.
        return (int) (pxValue / denstity + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static void setBitmapToImageView(final ImageView view, final String url) {
        // A null or empty url does nothing, and the current image stays.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // The download is handed to YSDKThreadManager instead of running here, and the bitmap
        // reaches the view only through downLoadBitmap's post.
        YSDKThreadManager.getInstance().start(new Runnable() {

            @Override
            public void run() {
                downLoadBitmap(view, url);
            }
        });
    }
}
