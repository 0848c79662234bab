/*
 * Turns message-box items into on-screen output. showItem delays each item by its show-after
 * seconds and posts a MsgBoxRunnable on looper 0, which stores the item in currentItem and picks a
 * toast, pop view, tips view or H5 jump. The show methods here read currentItem, clone it and
 * attach a BubbleCommand before displaying it. Views are added through the current activity's
 * WindowManager.
 */
package sdk.plugin.internal.core.module.msgbox.impl;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.tencent.ysdk.module.msgbox.MsgItem;

import java.util.HashMap;
import java.util.Map;

import sdk.plugin.internal.core.common.display.ScreenUtil;
import sdk.plugin.internal.core.common.log.Logger;
import sdk.plugin.internal.core.module.floating.bubble.command.BubbleCommand;

public class MsgBoxViewer implements MsgBoxPresenter {

    /**
     * Item last picked by MsgBoxRunnable; the show methods and MsgBoxModule.performShow read it,
     * and it stays null until the first run.
     */
    MsgItem currentItem;
    private WindowManager windowManager;
    private MsgBoxCallback callback;
    private MsgBoxTipsView tipsView;

    /**
     * Reports preload statistics for the given URL with the current item's message and business
     * ids appended; the item's duration is sent as the time and the H5 flag is always false.
     */
    private void reportBubble(String url, String customValue) {
        boolean isH5 = false;
        com.tencent.ysdk.shell.framework.web.WebViewStatHelper.reportWebViewPreLoadTime(currentItem.getDuration(),
                com.tencent.ysdk.shell.framework.web.WebViewStatHelper.appendPushID(url, this.currentItem.getMessageId(), this.currentItem.getBussinessId()),
                customValue, isH5);
    }

    /**
     * Shows the item's text as a long toast on the application context; any failure is swallowed
     * without logging.
     */
    final void showToastView() {
        try {
            com.tencent.ysdk.shell.framework.YSDKSystem m = com.tencent.ysdk.shell.framework.YSDKSystem.getInstance();
            String toastMsg = currentItem.getText();
            Toast.makeText(m.getApplicationContext(), toastMsg, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }
    }

    /**
     * The clone carries the BubbleCommand, so the pop view works on a copy and currentItem is left
     * unchanged. The view is attached to the window before showItem fills it.
     */
    final void showPopView() {
        try {
            reportBubble(currentItem.getBgPicUrl(), "");

            MsgItem msgItem = currentItem.cloneSelf();
            BubbleCommand bubbleCommand = new BubbleCommand(msgItem);
            msgItem.setBubbleCommand(bubbleCommand);

            MsgBoxPopView targetView = new MsgBoxPopView(com.tencent.ysdk.shell.framework.YSDKSystem.getInstance().getPluginContext());
            addViewToWindow(targetView);
            targetView.showItem(msgItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other show methods, this one is not wrapped in a try block, so an exception here
     * reaches the caller. pushId and businessId go into both the route parameters and the URL, and
     * MsgBoxH5Listener receives the same BubbleCommand as the cloned item.
     */
    final void showH5View() {
        Map msgParams = new HashMap();
        msgParams.put("pushId", this.currentItem.getMessageId());
        msgParams.put("businessId", this.currentItem.getBussinessId());

        reportBubble(currentItem.getH5Url(), "");

        MsgItem msgItem = currentItem.cloneSelf();
        BubbleCommand bubbleCommand = new BubbleCommand(msgItem);
        msgItem.setBubbleCommand(bubbleCommand);

        com.tencent.ysdk.shell.framework.web.router.IntentRouter.commonJump(com.tencent.ysdk.shell.framework.YSDKSystem.getInstance().getPluginContext(),
                com.tencent.ysdk.shell.framework.web.WebViewStatHelper.appendPushID(msgItem.getH5Url(), msgItem.getMessageId(), msgItem.getBussinessId()),
                null, 8, msgParams, new MsgBoxH5Listener(this, bubbleCommand));
    }

    /**
     * The tips view is kept in tipsView so that dismissViewer can close it; it wraps its content
     * vertically and spans the screen width.
     */
    final void showTipsView() {
        try {
            reportBubble(currentItem.getBgPicUrl(), "");

            tipsView = new MsgBoxTipsView(com.tencent.ysdk.shell.framework.YSDKSystem.getInstance().getPluginContext());
            MsgItem msgItem = currentItem.cloneSelf();
            BubbleCommand bubbleCommand = new BubbleCommand(msgItem);
            msgItem.setBubbleCommand(bubbleCommand);
            int screenWidth = ScreenUtil.getScreenWidth(tipsView.getContext());
            addViewToWindow(tipsView, -2, screenWidth);
            tipsView.showItem(msgItem);
        } catch (Exception e) {
        }
    }

    /**
     * Looks up the service from the current activity on each call, so views go into whichever
     * activity is current, and caches the result in windowManager.
     */
    private WindowManager getWindowManager() {
        WindowManager manager = (WindowManager) com.tencent.ysdk.shell.framework.YSDKSystem.getInstance().getActivity()
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager = manager;
        return manager;
    }

    /**
     * Only the tips view is dismissed; pop views and H5 pages are not tracked here.
     */
    public void dismissViewer() {
        if (tipsView != null) {
            tipsView.dismiss();
        }
    }

    /**
     * Calls start() on the callback right away, so the callback must not be null.
     */
    public void setCallback(MsgBoxCallback callback) {
        this.callback = callback;
        callback.start();
    }

    public void addViewToWindow(View view) {
        windowManager = getWindowManager();
        // A view that already has a parent is skipped, so a repeated call does not add it twice.
        if (view.getParent() == null) {
            LayoutParams wmParams = new LayoutParams(
                    1000
            );
            wmParams.height = LayoutParams.WRAP_CONTENT;
            wmParams.width = LayoutParams.WRAP_CONTENT;
            wmParams.format = PixelFormat.TRANSLUCENT;
            windowManager.addView(view, wmParams);
        }
    }

    /**
     * Uses the same window type as the other overload, but with the caller's size plus fixed
     * gravity, flags and format; showTipsView passes -2 and the screen width.
     */
    public void addViewToWindow(View view, int height, int width) {
        windowManager = getWindowManager();
        if (view.getParent() == null) {
            LayoutParams wmParams = new LayoutParams(
                    1000
            );
            wmParams.height = height;
            wmParams.width = width;
            wmParams.gravity = 49;
            wmParams.flags = 40;
            wmParams.format = -3;
            windowManager.addView(view, wmParams);
        }
    }

    /**
     * Waits getShowAfterSec seconds before posting, with negative values clamped to 0; for
     * example, 5 gives 5000 ms and -3 gives 0. A new Handler on looper 0 is built on each call.
     */
    @Override
    public void showItem(MsgItem item) {
        if (item == null) {
            Logger.warn("", "Msg is null please check it");
        } else {

            Looper looper = com.tencent.ysdk.shell.framework.YSDKSystem.getInstance().getLooper(0);
            Handler asyncHandler = new Handler(looper);
            long time = item.getShowAfterSec() * 1000L;
            if (time < 0L) {
                time = 0L;
            }
            asyncHandler.postDelayed(
                    new MsgBoxRunnable(this, item),
                    time);
        }
    }

    /**
     * The object must implement MsgBoxCallback, or the cast throws ClassCastException.
     */
    @Override
    public void setPresenter(Object callback) {
        this.setCallback((MsgBoxCallback) callback);
    }

}
