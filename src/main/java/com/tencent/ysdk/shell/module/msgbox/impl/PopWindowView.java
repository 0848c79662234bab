/*
 * Builds the pop-up message window. It inflates its layout, finds the title, content, confirm
 * button, close icon, dialog body and banner, and registers itself as the click listener for the
 * buttons, the body and its own root. updateViewContent copies an item's texts, button link, ids
 * and bubble command into the view, and loads the banner image on a background thread. Clicks and
 * the back key send statistics and remove the view from the current activity's window manager;
 * only the close icon also runs the bubble command. updateViewContent has to run before any click
 * for the reports to carry the item's ids.
 */
package com.tencent.ysdk.shell.module.msgbox.impl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;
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

public class PopWindowView extends RelativeLayout implements View.OnClickListener {

    /**
     * Layout and id names are resolved by name at runtime through Res.
     */
    private static final String UI_LAYOUT_POP = "com_tencent_ysdk_msgbox_popwindow_view";
    // resid
    private static final String UI_ID_POP_DIALOG = "com_tencent_ysdk_icon_forcepop_layout";
    private static final String UI_ID_POP_CLOSE = "com_tencent_ysdk_icon_forcepop_xx";
    private static final String UI_ID_POP_TITLE = "com_tencent_ysdk_icon_forcepop_title";
    private static final String UI_ID_POP_CONTENT = "com_tencent_ysdk_icon_forcepop_content";
    private static final String UI_ID_POP_BUTTON = "com_tencent_ysdk_icon_forcepop_button";
    private static final String UI_ID_POP_BANNER = "com_tencent_ysdk_icon_forcepop_banner";

    /**
     * These codes are sent in the click_type field of the click report.
     */
    private static final int CLICK_TYPE_CLOSE = 1;
    private static final int CLICK_TYPE_MORE = 2;
    private static final int CLICK_TYPE_BLANK = 3;
    private static final int CLICK_TYPE_BACK = 4;

    private TextView mTitle;
    private TextView mContent;
    private Button mConfirmBtn;
    private String mConfirmBtnUrl;
    private ImageView mCloseBtn;
    private RelativeLayout mDialog;

    private String mPopInfoID;
    private String mPopInfoBussinessId;

    private IBubbleCommand mBubbleCommand;
    ImageView mForcePopBanner;
    String mImageUrl;

    public PopWindowView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(Res.layout(UI_LAYOUT_POP), this);
        initView();
        initEvents();
    }

    /**
     * Removes the view only while it is attached, so a close path reached after removal does not
     * call removeView on a detached view.
     */
    private void close() {
        if (this.getParent() != null) {
            WindowManager mWindowManager = (WindowManager) YSDKSystem.getInstance().getActivity().getSystemService(Activity.WINDOW_SERVICE);
            mWindowManager.removeView(this);
        }
    }

    private void initEvents() {
        mCloseBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
        mDialog.setOnClickListener(this);

        // The root listener catches taps outside the dialog body. Requesting focus lets the view
        // receive the back key in dispatchKeyEvent.
        this.setOnClickListener(this);
        this.requestFocus();

    }

    private void initView() {
        mCloseBtn = (ImageView) findViewById(Res.id(UI_ID_POP_CLOSE));

        mTitle = (TextView) findViewById(Res.id(UI_ID_POP_TITLE));
        mContent = (TextView) findViewById(Res.id(UI_ID_POP_CONTENT));

        mConfirmBtn = (Button) findViewById(Res.id(UI_ID_POP_BUTTON));
        mDialog = (RelativeLayout) findViewById(Res.id(UI_ID_POP_DIALOG));
        mForcePopBanner = (ImageView) findViewById(Res.id(UI_ID_POP_BANNER));

    }

    private void reportClose(int clickType) {
        WebViewStatHelper.reportOtherWindowClose(WebViewStatHelper.appendPushID(mImageUrl, mPopInfoID, mPopInfoBussinessId), clickType, "2");

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Acts only on the key-down of back, so the key-up of the same press is not handled a
        // second time. The event is consumed and the view closes without running the bubble
        // command.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            reportPopClickEvent(CLICK_TYPE_BACK);
            reportClose(CLICK_TYPE_BLANK);
            close();
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        // The close icon is matched by resource id; the other views are matched by reference.
        if (v.getId() == Res.id(UI_ID_POP_CLOSE)) {
            reportClose(CLICK_TYPE_CLOSE);
            close();
            // 执行气泡指令
            if (null != mBubbleCommand) {
                mBubbleCommand.execute();
            }

            reportPopClickEvent(CLICK_TYPE_CLOSE);
        } else if (v == mConfirmBtn) {

            reportClose(4);
            // The jump only happens when the item supplied a button URL; otherwise the button just
            // closes the window.
            if (!YSDKTextUtils.ckIsEmpty(mConfirmBtnUrl)) {
                IntentRouter.commonJump(YSDKSystem.getInstance().getApplicationContext(), mConfirmBtnUrl, 4);
            }

            // Uses the same attached check as close() before removing the view.
            if (null != this.getParent()) {
                WindowManager mWindowManager = (WindowManager) YSDKSystem.getInstance().getActivity().getSystemService(Activity.WINDOW_SERVICE);
                mWindowManager.removeView(this);
            }
            reportPopClickEvent(CLICK_TYPE_MORE);

        } else if (v == mDialog) {
            // 点击对话框内容区域不做处理

        } else {

            // Any other click source is the root view, which means a tap outside the dialog body.
            reportClose(2);
            close();
            reportPopClickEvent(CLICK_TYPE_BLANK);

        }

    }

    /**
     * Sends the click type and push id. Before updateViewContent has run, the id is null and
     * String.valueOf sends the text null.
     */
    public void reportPopClickEvent(int clickType) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("click_type", String.valueOf(clickType));
        map.put("pushId", String.valueOf(mPopInfoID));
        MsgBoxModuleStat.reportMsgBoxBasicEvent("YSDK_MsgBox_POP_CLICK", 0, "pop click", map);
    }

    public void updateViewContent(final MsgItem item) {
        // Each text is set only when the item's value is non-empty, so empty fields keep whatever
        // the layout defines.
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
            // The old banner is cleared before the download, so the view never shows an earlier
            // picture while the new one loads.
            mForcePopBanner.setImageBitmap(null);
            mImageUrl = item.getBgPicUrl();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // The worker thread reads the mImageUrl field here, not the item
                        // parameter.
                        final URL url = new URL(mImageUrl);
                        // Load time is measured in elapsed milliseconds, from before the stream
                        // opens until after decoding.
                        long loadStart = SystemClock.elapsedRealtime();
                        final Bitmap bitmap;
                        InputStream in = url.openStream();
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                        // decodeStream returns null for data it cannot decode; in that case
                        // nothing is shown and no load time is reported.
                        if (null != bitmap) {
                            WebViewStatHelper.reportOtherWindowLoadTime(SystemClock.elapsedRealtime() - loadStart,
                                    WebViewStatHelper.appendPushID(mImageUrl, item.getMessageId(), item.getBussinessId()), "2");

                            // The bitmap is set through post, so the view is touched on its UI
                            // thread rather than on the download thread.
                            mForcePopBanner.post(new Runnable() {
                                @Override
                                public void run() {
                                    mForcePopBanner.setImageBitmap(bitmap);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }).start();
        }

        // The ids and the bubble command are stored last, after the image thread has started; the
        // click handlers and reports read them.
        mPopInfoID = item.getMessageId();
        mPopInfoBussinessId = item.getBussinessId();

        mBubbleCommand = item.getBubbleCommand();
    }
}
