/*
 * Shows a floating tip panel with a title, a message, a confirm button and an icon fetched from a
 * URL. updateViewContent fills the views from a MsgItem, downloads and decodes the icon on a
 * background thread, posts it back to the view's thread, and, when a show delay is set, schedules
 * an automatic close. A confirm click with a non-empty URL routes to that URL, closes the panel
 * and reports the close and the click. close removes the view through the current activity's
 * WindowManager, then runs the item's bubble command. Its boolean result lets the timed close
 * report only when it was the call that actually removed the panel.
 */
package com.tencent.ysdk.shell.module.msgbox.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ysdk.module.icon.IBubbleCommand;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.WebViewStatHelper;
import com.tencent.ysdk.shell.framework.web.router.IntentRouter;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class TipView extends RelativeLayout implements View.OnClickListener {

    private static final String UI_ID_ICON = "ysdk_msg_box_tips_icon";
    private static final String UI_ID_TITLE = "ysdk_msg_box_tips_title";
    private static final String UI_ID_CONTENT = "ysdk_msg_box_tips_msg";
    private static final String UI_ID_BUTTON = "ysdk_msg_box_tips_button";
    private static final String UI_LAYOUT = "com_tencent_ysdk_msgbox_tips_view";

    /**
     * Set only when the item carries a non-empty button URL, so it stays null for items without
     * one, and a confirm click then does nothing.
     */
    private String mConfirmBtnUrl;

    // Views
    ImageView mIcon;
    private TextView mTitle;
    private TextView mContent;
    private Button mConfirmBtn;
    /**
     * Message id of the shown item, used in both the close report and the click report.
     */
    private String mPopInfoID;
    private String mPopInfoBussinessId;

    /**
     * Taken from the item and executed by close right after the view is removed, so it runs only
     * when a removal happened.
     */
    private IBubbleCommand mBubbleCommand;

    /**
     * Returns true only when the view had a parent and was removed. A second call finds no parent,
     * returns false and does not run the bubble command again.
     */
    final boolean close() {
        if (this.getParent() != null) {
            final WindowManager wm =
                    (WindowManager) YSDKSystem.getInstance().getActivity().getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(this);
            if (mBubbleCommand != null) {
                mBubbleCommand.execute();
            }
            return true;
        }
        return false;
    }

    /**
     * Sent as click_type: 1 when the delay timer closes the panel, 2 when the confirm button is
     * used.
     */
    private static final int CLICK_TYPE_CLOSE = 1;
    private static final int CLICK_TYPE_MORE = 2;

    public TipView(Context context) {
        super(context);
        // Inflating into this view must come first: initView looks the children up by id, and
        // initEvents needs the button that initView found.
        LayoutInflater.from(context).inflate(Res.layout(UI_LAYOUT), this);
        initView();
        initEvents();
    }

    private void initEvents() {
        mConfirmBtn.setOnClickListener(this);
    }

    /**
     * Written on the calling thread in updateViewContent and read by the download thread it
     * starts.
     */
    String mIconURL;

    private void initView() {
        mIcon = (ImageView) findViewById(Res.id(UI_ID_ICON));
        mTitle = (TextView) findViewById(Res.id(UI_ID_TITLE));
        mContent = (TextView) findViewById(Res.id(UI_ID_CONTENT));
        mConfirmBtn = (Button) findViewById(Res.id(UI_ID_BUTTON));
    }

    /**
     * Tags the confirm URL with the message and business ids, then reports the given close type: 1
     * after a confirm click, 4 after the timed close.
     */
    final void reportClose(int closeType) {
        String moreUrl = WebViewStatHelper.appendPushID(mConfirmBtnUrl, mPopInfoID, mPopInfoBussinessId);
        WebViewStatHelper.reportOtherWindowClose(moreUrl, closeType, "4");
    }

    @Override
    public void onClick(View view) {
        if (view == mConfirmBtn) {
            // With an empty URL the click is ignored entirely: the panel stays open and nothing is
            // reported.
            if (!YSDKTextUtils.ckIsEmpty(mConfirmBtnUrl)) {
                IntentRouter.commonJump(YSDKSystem.getInstance().getApplicationContext(), mConfirmBtnUrl, 8);
                // The jump is started before the panel is removed, and both reports are sent after
                // removal.
                this.close();
                // close type reported to the window statistics
                reportClose(1);
                reportPopClickEvent(CLICK_TYPE_MORE);
            }
        }
    }

    /**
     * Builds an extras map holding click_type and pushId and hands it to the message box stats
     * report.
     */
    public void reportPopClickEvent(int clickType) {

        String eventName = "YSDK_MsgBox_TIP_CLICK";
        String toastStr = "tips click";
        int nRet = 0;
        Map<String, String> mapExt = new HashMap<String, String>();
        String clickTypeStr = String.valueOf(clickType);
        mapExt.put("click_type", clickTypeStr);
        // String.valueOf turns a null message id into the text "null" rather than failing.
        String pushIdStr = String.valueOf(mPopInfoID);
        mapExt.put("pushId", pushIdStr);
        MsgBoxModuleStat.reportMsgBoxBasicEvent(eventName, nRet, toastStr, mapExt);
    }

    /**
     * A field is overwritten only when the item's value is non-empty, so empty values keep
     * whatever text the layout already shows.
     */
    public void updateViewContent(final MsgItem item) {
        if (!YSDKTextUtils.ckIsEmpty(item.getTitle())) {
            mTitle.setText(item.getTitle());
        }

        if (!YSDKTextUtils.ckIsEmpty(item.getText())) {
            mContent.setText(item.getText());
        }

        if (!YSDKTextUtils.ckIsEmpty(item.getPushButtonText())) {
            mConfirmBtn.setText(item.getPushButtonText());
        }

        if (!YSDKTextUtils.ckIsEmpty(item.getPushButtonUrl())) {
            mConfirmBtnUrl = item.getPushButtonUrl();
        }

        if (!YSDKTextUtils.ckIsEmpty(item.getBgPicUrl())) {
            mIconURL = item.getBgPicUrl();
            // The network fetch runs off the calling thread, and only the finished bitmap is
            // handed back through post.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final URL url = new URL(mIconURL);
                        // The timer starts before openStream, so the reported duration covers
                        // connecting, downloading and decoding.
                        final long startTime = SystemClock.elapsedRealtime();
                        final InputStream in = url.openStream();
                        final Bitmap bitmap;
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            // The stream is closed in finally, so it is released even when
                            // decoding throws.
                            in.close();
                        }
                        // A stream that does not decode to an image yields null. In that case
                        // nothing is reported and the icon is left unchanged.
                        if (bitmap != null) {
                            long duration = SystemClock.elapsedRealtime() - startTime;
                            String url1 = WebViewStatHelper.appendPushID(mIconURL, item.getMessageId(), item.getBussinessId());
                            WebViewStatHelper.reportOtherWindowLoadTime(duration, url1, "4");
                            // The bitmap is set through post so the ImageView is changed on the
                            // view's own thread, not the download thread.
                            mIcon.post(new Runnable() {
                                @Override
                                public void run() {
                                    mIcon.setImageBitmap(bitmap);
                                }
                            });
                        }
                    } catch (Exception e) {
                        // A bad URL or a network or decode failure is only printed, and the icon
                        // keeps its layout image.
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        // The delay is in seconds; for example, 5 schedules the close after 5000 ms. Zero or a
        // negative value means the panel stays until the button is used.
        if (item.getShowDelaySec() > 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the panel was already closed by the button, close returns false and no
                    // second close or click is reported.
                    if (close()) {
                        // close type reported to the window statistics
                        reportClose(4);
                        reportPopClickEvent(CLICK_TYPE_CLOSE);
                    }
                }
            }, item.getShowDelaySec() * 1000);
        }
        // These are stored after the timer and download are set up. The reports that read them run
        // later, from a click or the timer, so they see these values.
        mPopInfoID = item.getMessageId();
        mPopInfoBussinessId = item.getBussinessId();
        mBubbleCommand = item.getBubbleCommand();
    }
}
