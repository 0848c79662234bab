/*
 * Shows a full-screen dialog that asks the user to confirm closing the floating icon, and stores
 * the choice for the logged-in open_id. onCreate sets up the window, inflates the layout through
 * the plugin context, goes full screen, and then wires the buttons. The "don't remind again" row
 * appears only once the stored close count for this open_id is at least 3. Confirming adds one to
 * that count, while "still use" brings the icon window back without counting; either button can
 * store the no-tip mode, reports a stat event, dismisses the dialog and then calls the callback.
 * isNeedShowCloseIconTipsView lets callers skip the dialog once the no-tip mode is stored.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.icon.impl.IconManager;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenu;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewStorageHelper;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.OnIconCloseTipClickCallback;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Map;

public class IconCloseDialog extends Dialog {

    private static final String TAG = "YSDK.IconCloseDialog";
    /**
     * These are resource names, not ids. Each one is turned into an id through Res at runtime, so
     * it must match a name in the resources that Res resolves against.
     */
    private static final String STYLE_COMMON_DIALOG_THEME = "com_tencent_ysdk_common_dialog_theme";
    private static final String UI_ICON_CLOSE_POP_VIEW = "com_tencent_ysdk_icon_close_pop_view";

    private static final String ID_CLOSE_ICON = "com_tencent_ysdk_close_icon";
    private static final String ID_CLOSE_ICON_TEXT = "com_tencent_ysdk_close_icon_text";
    private static final String ID_CLOSE_FLOATING_BALL_NOT_TIPS = "com_tencent_ysdk_ll_close_floating_ball_not_tips";
    private static final String ID_CLOSE_ICON_SELECTED = "com_tencent_ysdk_icon_close_check_box_selected";
    private static final String ID_CLOSE_ICON_NORMAL = "com_tencent_ysdk_icon_close_check_box_normal";

    private static final String ID_ICON_CONFORM_CLOSE = "com_tencent_ysdk_icon_confirm_close";
    private static final String ID_ICON_CANCEL_CLOSE = "com_tencent_ysdk_icon_cancel_close";
    /**
     * 悬浮球设置不再提示的次数
     */
    private static final int ICON_CLOSE_TIP_MAX_SHOW_TIME = 3;

    /**
     * Starts false for each new dialog. The row's click listener flips it, and both button
     * handlers read it to decide whether to store the no-tip mode.
     */
    boolean isNotTipsSelected;
    private ImageView ivCloseIcon;
    private TextView tvCloseText;
    /**
     * Drawable ids resolved once in the constructor and reused on every toggle of the row.
     */
    private int closeIconSelected;
    private int closeIconNormal;
    /**
     * May be null; both button listeners check it before calling it.
     */
    OnIconCloseTipClickCallback callback;
    private View closeIconNotTips;
    /**
     * Stored tip-mode value meaning the dialog should no longer be shown. Any other stored value
     * still lets the dialog appear.
     */
    private static final int ICON_CLOSE_NO_TIP = 1;
    /**
     * ARGB colours: about 65% opaque white for the unselected text and fully opaque white for the
     * selected text.
     */
    private int normalNotTipsColorInt;
    private int selectedNotTipsColorInt;

    /**
     * The owner activity is set only when the context is an Activity. View references are not
     * looked up here; they are assigned later in onCreate.
     */
    public IconCloseDialog(Context context, OnIconCloseTipClickCallback callback) {
        super(context);
        if (context instanceof Activity) {
            setOwnerActivity(Activity.class.cast(context));
        }
        this.callback = callback;
        closeIconSelected = Res.drawable(ID_CLOSE_ICON_SELECTED);
        closeIconNormal = Res.drawable(ID_CLOSE_ICON_NORMAL);
        normalNotTipsColorInt = Color.parseColor("#a6ffffff");
        selectedNotTipsColorInt = Color.parseColor("#ffffffff");
    }

    /**
     * 切换  不再提示 按钮 选中/正常 状态
     */
    final void changeNotTipsUi(boolean isSelected) {
        // Uses ivCloseIcon and tvCloseText, which are only assigned in initViewAndListener, so
        // this must not run before onCreate.
        if (isSelected) {
            ivCloseIcon.setImageResource(closeIconSelected);
            tvCloseText.setTextColor(selectedNotTipsColorInt);
        } else {
            ivCloseIcon.setImageResource(closeIconNormal);
            tvCloseText.setTextColor(normalNotTipsColorInt);
        }
    }

    /**
     * 获取悬浮球事件 通用统计项
     */
    final Map getCommonMap(int ballCloseCount) {
        // A count of 3 or more gives showNoTipsBox "true" and chooseNoTips "false". A count of 2
        // gives "false" and the literal string "null". The threshold matches the row-visibility
        // check in initViewAndListener.
        Map<String, String> stringMap = new HashMap<>();
        //悬浮球显示不再提醒选项
        if (ballCloseCount >= ICON_CLOSE_TIP_MAX_SHOW_TIME) {
            stringMap.put("showNoTipsBox", "true");
            stringMap.put("chooseNoTips", "false");
        } else {
            stringMap.put("showNoTipsBox", "false");
            stringMap.put("chooseNoTips", "null");
        }

        // 悬浮球来源
        stringMap.put("icon_source", String.valueOf(FloatMenu.getMenuInstance().getIconPicSource()));
        return stringMap;
    }

    /**
     * The count is read before it is incremented, so the stat map describes the dialog as it was
     * shown. For example, a stored count of 2 reports showNoTipsBox "false" and then saves 3, so
     * the next dialog shows the row.
     */
    final void handleCloseBtnClick() {
        int ballCloseCount = IconViewStorageHelper.getIconCloseCount(UserApi.getInstance().getLoginRecord().open_id);
        Map params = getCommonMap(ballCloseCount);
        //悬浮球 关闭结果，关闭、继续使用
        params.put("closeResult", "close");
        //悬浮球 关闭确认弹窗 关闭按钮（确认关闭）点击 的次数
        IconViewStorageHelper.saveIconCloseCount(UserApi.getInstance().getLoginRecord().open_id, ballCloseCount + 1);

        //悬浮球 下次不再提示选项选中
        if (isNotTipsSelected) {
            // Once this is stored, isNeedShowCloseIconTipsView returns false for the same open_id.
            IconViewStorageHelper.saveIconTipsMode(UserApi.getInstance().getLoginRecord().open_id, ICON_CLOSE_NO_TIP);
        }

        //悬浮球 关闭确认窗关闭
        StatHelper.reportApiEventWithDeviceInfo("YSDK_Icon_Close_Window_Close",
                0, "icon close window close", params, System.currentTimeMillis(), true);
    }

    /**
     * Does not change the close count. The whole body is inside one try block, so a failure at any
     * step skips the remaining steps and is only logged at debug level. It reports the same event
     * name as the close path; only closeResult tells the two apart.
     */
    final void handleNotCloseBtnClick() {
        try {
            int ball_close_count = IconViewStorageHelper.getIconCloseCount(UserApi.getInstance().getLoginRecord().open_id);
            Map params = getCommonMap(ball_close_count);
            //继续使用
            params.put("closeResult", "stillUse");

            // The icon window is restored before the no-tip mode is stored and the event is
            // reported.
            IconManager.getInstance().resetAndShowIconWindow();

            //悬浮球 下次不再提示选项选中
            if (isNotTipsSelected) {
                IconViewStorageHelper.saveIconTipsMode(UserApi.getInstance().getLoginRecord().open_id, ICON_CLOSE_NO_TIP);
            }

            //悬浮球 点击继续使用按钮
            StatHelper.reportApiEventWithDeviceInfo("YSDK_Icon_Close_Window_Close",
                    0, "icon close window close", params, System.currentTimeMillis(), true);
        } catch (Exception e) {
            Logger.d(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Runs before setContentView in onCreate. This order is required because Window.requestFeature
     * must be called before content is set.
     */
    private void initDialog() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (null != window) {
            WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
            windowLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            windowLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            // A dark, mostly opaque backdrop that covers the full-screen window behind the centred
            // content.
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#d9000000")));
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            window.setAttributes(windowLayoutParams);
            window.setGravity(Gravity.CENTER);
        }
    }

    private void initViewAndListener() {
        // Stats and storage run first, then dismiss, then the callback, so the callback always
        // sees the dialog already dismissed.
        findViewById(Res.id(ID_ICON_CONFORM_CLOSE)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleCloseBtnClick();
                //确认关闭
                dismiss();
                if (callback != null) {
                    callback.onCloseClick();
                }

            }
        });

        findViewById(Res.id(ID_ICON_CANCEL_CLOSE)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleNotCloseBtnClick();
                //继续使用
                dismiss();
                if (callback != null) {
                    callback.onNoCloseClick();
                }
            }
        });
        // These lookups need the content view set in onCreate, and changeNotTipsUi depends on
        // them.
        ivCloseIcon = (ImageView) findViewById(Res.id(ID_CLOSE_ICON));
        tvCloseText = (TextView) findViewById(Res.id(ID_CLOSE_ICON_TEXT));
        closeIconNotTips = findViewById(Res.id(ID_CLOSE_FLOATING_BALL_NOT_TIPS));
        closeIconNotTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the selection and redraws the row immediately, before the close
                // count is read.
                isNotTipsSelected = !isNotTipsSelected;
                changeNotTipsUi(isNotTipsSelected);
                // If reading the count fails, the error is reported and logged; the toggle above
                // has already taken effect.
                try {
                    int ball_close_count = IconViewStorageHelper.getIconCloseCount(UserApi.getInstance().getLoginRecord().open_id);
                    Map params = getCommonMap(ball_close_count);
                    params.put("chooseNoTips", String.valueOf(isNotTipsSelected));
                } catch (Exception e) {
                    StatHelper.reportStatError(null, e);
                    Logger.e(TAG, e);
                }
            }
        });

        //超过key值次之后才会出现 不再提示选项
        if (IconViewStorageHelper.getIconCloseCount(UserApi.getInstance().getLoginRecord().open_id) >= ICON_CLOSE_TIP_MAX_SHOW_TIME) {
            // The row only becomes visible here. Below the threshold it keeps whatever visibility
            // the layout gives it.
            closeIconNotTips.setVisibility(View.VISIBLE);
        }
        // The exposure event is sent once per onCreate, after the views are wired.
        reportShowIconCloseDialog();
    }

    /**
     * 没有设置不再提示时，都要显示关闭提示框
     *
     * @return true为显示
     */
    public static boolean isNeedShowCloseIconTipsView() {
        // Returns true for any stored mode other than 1, including the value returned when nothing
        // has been saved.
        return IconViewStorageHelper.getIconCloseTipMode(UserApi.getInstance().getLoginRecord().open_id) != ICON_CLOSE_NO_TIP;
    }

    /**
     * The exposure event carries only icon_source; the showNoTipsBox and chooseNoTips keys are not
     * included.
     */
    private void reportShowIconCloseDialog() {
        Map params = new HashMap();
        params.put("icon_source", String.valueOf(FloatMenu.getMenuInstance().getIconPicSource()));
        StatHelper.reportApiEventWithDeviceInfo("YSDK_Icon_Close_Window_Exposure",
                0, "icon close window show", params, System.currentTimeMillis(), true);
    }

    /**
     * Every exception is swallowed. On Android P and later, the short-edges cutout mode and the
     * layout flags let the window draw into the display cutout and behind the system bars.
     */
    private void setFullScreen() {
        try {
            Window window = getWindow();
            if (window != null) {
                //窗口全屏显示
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                window.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(lp);
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initDialog calls requestFeature before setContentView, and
        // initViewAndListener runs last because its findViewById calls need the content in place.
        super.onCreate(savedInstanceState);
        initDialog();
        // Inflated through the plugin context from YSDKSystem rather than the dialog's own
        // context.
        View view = LayoutInflater.from(YSDKSystem.getInstance().getPluginContext()).inflate(Res.layout(
                UI_ICON_CLOSE_POP_VIEW), null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The content wraps its size and sits centred, while the window itself fills the screen.
        layoutParams.gravity = Gravity.CENTER;
        setContentView(view, layoutParams);
        setFullScreen();
        initViewAndListener();
    }
}
