/*
 * Shows message-box items on the host screen as a toast, a top-anchored tip, a pop-up window or an
 * in-app web page, chosen by the item's message type. showMsg is the entry point. It waits the
 * item's delay on a framework looper, then either shows a toast at once or queues a
 * floating-window command for the other kinds, and reports a show event. The queued commands and
 * the show methods share the mMsgItem field, so every show method reads whatever item was stored
 * there last. showTips, showWindow and showWebView each attach a new bubble command to the item
 * returned by cloneSelf and pass that item on, not the shared one.
 */
package com.tencent.ysdk.shell.module.msgbox.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.floatingwindow.AbstractFloatingWindowCommand;
import com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowManager;
import com.tencent.ysdk.shell.framework.web.WebViewStatHelper;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;
import com.tencent.ysdk.shell.framework.web.router.IntentRouter;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.module.icon.impl.bubble.BubbleCommandImpl;

import java.util.HashMap;

public class MsgBoxView implements MsgBoxContract.View {

    private MsgBoxContract.Presenter mPresenter;
    private WindowManager mWindowManager;
    /**
     * Set when the delayed runnable in showMsg fires, and set again by each queued command just
     * before it runs its show method, so every command displays its own message.
     */
    MsgItem mMsgItem;

    /**
     * Looks the window manager up from the current activity on every call and caches it in
     * mWindowManager, so views are added to whichever activity is in front at that moment. If
     * getActivity() returns null, this throws a NullPointerException, which the try blocks in
     * showTips and showWindow absorb.
     */
    private WindowManager getWindowManager() {
        mWindowManager = (WindowManager) YSDKSystem.getInstance().getActivity().getSystemService(Activity.WINDOW_SERVICE);
        return mWindowManager;
    }

    /**
     * Reports the preload time using the current mMsgItem's duration and the URL tagged with its
     * message and business ids, so mMsgItem must already be set. The method string is passed
     * through unchanged.
     */
    private void reportRequestTime(String url, String method) {
        WebViewStatHelper.reportWebViewPreLoadTime(mMsgItem.getDuration(), WebViewStatHelper.appendPushID(url, mMsgItem.getMessageId(), mMsgItem.getBussinessId()), method, false);
    }

    /**
     * Adds a TipView as a floating window and fills it from a cloned item that carries its own
     * bubble command. Any failure, including a missing activity, is printed and the tip is
     * dropped.
     */
    final void showTips() {
        try {
            reportRequestTime(mMsgItem.getBgPicUrl(), "4");
            TipView mask = new TipView(YSDKSystem.getInstance().getPluginContext());

            MsgItem msgItemTemp = mMsgItem.cloneSelf();
            // 添加气泡点击事件
            msgItemTemp.setBubbleCommand(new BubbleCommandImpl(msgItemTemp));
            // The arguments are height then width: WRAP_CONTENT height and full screen width. The
            // view is attached before updateViewContent fills it.
            addFloatWindow(mask, WindowManager.LayoutParams.WRAP_CONTENT, ViewUtils.getScreenWidth(mask.getContext()));
            mask.updateViewContent(msgItemTemp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the application context, so the toast does not need a live activity. It shows
     * mMsgItem's text for the long duration.
     */
    final void showToast() {
        try {
            Toast.makeText(YSDKSystem.getInstance().getApplicationContext(), mMsgItem.getText(), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void showWebView() {
        // The push and business ids are sent to the page as request headers, and are also appended
        // to the URL below.
        final HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("pushId", mMsgItem.getMessageId());
        headers.put("businessId", mMsgItem.getBussinessId());

        reportRequestTime(mMsgItem.getH5Url(), "3");

        MsgItem msgItemTemp = mMsgItem.cloneSelf();
        // Kept final so the browser listener can reach it: the bubble command runs whenever the
        // browser reports onClose, whatever the close id.
        final BubbleCommandImpl bubbleCommand = new BubbleCommandImpl(msgItemTemp);
        msgItemTemp.setBubbleCommand(bubbleCommand);

        String url = WebViewStatHelper.appendPushID(msgItemTemp.getH5Url(), msgItemTemp.getMessageId(), msgItemTemp
                .getBussinessId());

        IntentRouter.commonJump(YSDKSystem.getInstance().getPluginContext(), url, null, 8, headers,
                new YSDKWebBrowser.OnBrowserStateChangeListener() {

                    @Override
                    public void onClose(int id) {
                        bubbleCommand.execute();
                    }

                    @Override
                    public void onPageFinish() {

                    }

                    @Override
                    public void onPageStart() {

                    }
                });
    }

    /**
     * Adds a PopWindowView as a plain content-sized window without the not-focusable flag, then
     * fills it from a cloned item with its own bubble command.
     */
    final void showWindow() {
        try {
            reportRequestTime(mMsgItem.getBgPicUrl(), "2");

            MsgItem msgItemTemp = mMsgItem.cloneSelf();
            // 添加气泡点击事件
            msgItemTemp.setBubbleCommand(new BubbleCommandImpl(msgItemTemp));

            PopWindowView mask = new PopWindowView(YSDKSystem.getInstance().getPluginContext());
            addWindow(mask);
            mask.updateViewContent(msgItemTemp);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void addFloatWindow(View view) {
        addFloatWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void addFloatWindow(View view, int height, int width) {
        mWindowManager = getWindowManager();
        // A view with a parent is already attached; returning here avoids adding it a second time,
        // which WindowManager.addView rejects with an exception.
        if (view.getParent() != null) {
            return;
        }
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(1000);

        wmParams.height = height;
        wmParams.width = width;
        // The window is pinned to the top centre. Being not focusable and not touch-modal, it
        // never takes key input, and touches outside its bounds go to the window underneath.
        wmParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.format = -3;
        mWindowManager.addView(view, wmParams);
    }

    public void addWindow(View view) {
        mWindowManager = getWindowManager();
        if (view.getParent() != null) {
            return;
        }
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(1000);

        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.format = -3;
        mWindowManager.addView(view, wmParams);

    }


    @Override
    public void setPresenter(MsgBoxContract.Presenter presenter) {
        // The presenter is started immediately on attach; calling this again replaces the
        // presenter and starts the new one.
        mPresenter = presenter;
        mPresenter.start();
    }

    @Override
    public void showMsg(final MsgItem item) {
        // A null item is logged and ignored; nothing is scheduled or reported.
        if (item == null) {
            Logger.w("YSDK MSGBOX", "Msg is null please check it");
            return;
        }

        // Each call builds a new Handler on looper 0 of the framework, so the delayed work runs on
        // that looper's thread, not necessarily on the caller's thread.
        Looper looper = YSDKSystem.getInstance().getLooper(0);
        Handler handler = new Handler(looper);
        // The delay in seconds is converted to milliseconds and clamped at zero. A delay of 5
        // waits 5000 ms, and a negative delay such as -3 posts with no wait. The long multiplier
        // keeps large second counts from overflowing int.
        long showAfterSec = item.getShowAfterSec() * 1000L;
        if (showAfterSec < 0) {
            showAfterSec = 0;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Stored here for showToast, which runs at once. The queued commands store the
                    // item again when they run, because later messages may overwrite this shared
                    // field in the meantime.
                    mMsgItem = item;
                    String eventName = "YSDK_MsgBox_SHOW_TIPS";
                    String eventInfo = "showTipsView";

                    // Type 3 shows a toast at once. Types 2, 1 and 4 queue floating-window
                    // commands for a tip, a pop-up window and a web page. Any other type returns
                    // without showing or reporting anything.
                    switch (item.getMessageType()) {
                        case 3:
                            showToast();
                            eventName = "YSDK_MsgBox_SHOW_TOAST";
                            eventInfo = "showToast";
                            break;
                        case 2: {
                            AbstractFloatingWindowCommand command = new AbstractFloatingWindowCommand(2) {
                                @Override
                                protected void executeWithTryCatch() {
                                    mMsgItem = item;
                                    showTips();
                                }
                            };
                            FloatingWindowManager.getInstance().addCommand(command);
                            eventName = "YSDK_MsgBox_SHOW_TIPS";
                            eventInfo = "showTipsView";
                        }
                        break;
                        case 1:
                            AbstractFloatingWindowCommand command = new AbstractFloatingWindowCommand(2) {
                                @Override
                                protected void executeWithTryCatch() {
                                    mMsgItem = item;
                                    showWindow();
                                }
                            };
                            FloatingWindowManager.getInstance().addCommand(command);
                            eventName = "YSDK_MsgBox_POP";
                            eventInfo = "showPopView";
                            break;
                        case 4:
                            AbstractFloatingWindowCommand webCommand = new AbstractFloatingWindowCommand(2) {
                                @Override
                                protected void executeWithTryCatch() {
                                    mMsgItem = item;
                                    showWebView();
                                }
                            };
                            FloatingWindowManager.getInstance().addCommand(webCommand);
                            eventName = "YSDK_MsgBox_SHOW_H5";
                            eventInfo = "showH5View";
                            break;
                        default:
                            return;
                    }
                    /**
                     * 消息弹出后立即上报
                     */
                    MsgBoxModuleStat.reportMsgBoxShowEvent(eventName,
                            0,
                            eventInfo,
                            item.getMessageId(),
                            item.getH5Url());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        // The runnable is posted even with a zero delay, so display always happens on the looper
        // after showMsg has returned.
        handler.postDelayed(runnable, showAfterSec);
    }


}
