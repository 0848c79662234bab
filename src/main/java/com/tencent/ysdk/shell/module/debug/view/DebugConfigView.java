/*
 * Floating debug panel, added to a WindowManager window, that lets a tester switch the backend
 * domain, clear the stored domain setting, copy debug info to the clipboard, remove the floating
 * icon, or push a hand-built anti-addiction instruction into AntiAddictionApi. The constructor
 * inflates the layout and sends clicks on the root and on every button to one onClick handler.
 * showDebugConfigView fetches the WindowManager from DebugViewManager, so it must run before
 * closeDebugConfigView can remove anything. The domain and debug-info texts are refreshed only
 * when the panel is shown. Each anti-addiction button picks a fixed set of field values, which
 * testAntiAddictionInstructSend packs into JSON, wraps in a model and dispatches.
 */
package com.tencent.ysdk.shell.module.debug.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.debug.DebugViewManager;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugConfigView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "DebugConfigView";
    /**
     * These names are resolved at runtime through Res.layout and Res.id, so each string must match
     * a layout or view id name in the packaged resources.
     */
    private static final String UI_LAYOUT_DEBUG_ICON_VIEW = "com_tencent_ysdk_debug_config_view";
    private static final String UI_BUTTON_CLOSE = "com_tencent_ysdk_debug_config_close_button";
    private static final String UI_TEST_BUTTON = "com_tencent_ysdk_debug_config_test_button";
    private static final String UI_FORMAL_BUTTON = "com_tencent_ysdk_debug_config_formal_button";
    private static final String UI_CLEAR_BUTTON = "com_tencent_ysdk_debug_config_clear_button";
    private static final String UI_TEXT_CURRENT_DOMAIN = "com_tencent_ysdk_debug_config_current_domain_text";
    private static final String UI_INFO_TEXT = "com_tencent_ysdk_debug_config_info_text";
    private static final String UI_COPY_BUTTON = "com_tencent_ysdk_debug_config_copy_button";
    private static final String UI_REMOVE_BUTTON = "com_tencent_ysdk_debug_config_remove_icon";
    private static final String UI_LOGINANTIADDICT_TIPS_BUTTON = "com_tencent_ysdk_debug_loginantiaddictuon_tips_button";
    private static final String UI_LOGINANTIADDICT_LOGIN_BUTTON = "com_tencent_ysdk_debug_loginantiaddictuon_logout_halfhours_button";
    private static final String UI_LOGINANTIADDICT_OPENURL_ONE_BUTTON = "com_tencent_ysdk_debug_loginantiaddictuon_openurl_one_button";
    private static final String UI_LOGINANTIADDICT_OPENURL_TWO_BUTTON = "com_tencent_ysdk_debug_loginantiaddictuon_openurl_two_button";
    private static final String UI_TIMEANTIADDICT_TIPS_BUTTON = "com_tencent_ysdk_debug_timeantiaddictuon_tips_button";
    private static final String UI_TIMEANTIADDICT_LOGIN_BUTTON = "com_tencent_ysdk_debug_timeantiaddictuon_logout_button";
    private static final String UI_TIMEANTIADDICT_OPENURL_ONE_BUTTON = "com_tencent_ysdk_debug_timeantiaddictuon_openurl_one_button";
    private static final String UI_TIMEANTIADDICT_OPENURL_TWO_BUTTON = "com_tencent_ysdk_debug_timeantiaddictuon_openyrl_two_button";

    /**
     * Stays null until showDebugConfigView runs, so a close before the first show does nothing.
     */
    private WindowManager mWindowManager;
    private Context mContext;
    private Button mCloseButton;
    private Button mChangeToTestButton;
    private Button mChangeToFormalButton;
    private Button mClearConfigButton;
    private TextView mInfoText;
    private Button mCopyButton;
    private TextView mRemoveIconView;
    private Button mLoginAntiaddictTipsButton;
    private Button mLoginAntiaddictLogoutButton;
    private Button mLoginAntiaddictOpenUrlOneButton;
    private Button mLoginAntiaddictOpenUrlTwoButton;
    private Button mTimeAntiaddictTipsButton;
    private Button mTimeAntiaddictLogoutButton;
    private Button mTimeAntiaddictOpenUrlOneButton;
    private Button mTimeAntiaddictOpenUrlTwoButton;

    public DebugConfigView(Context context) {
        super(context);
        mContext = context;
        // Passing this as the root attaches the inflated views as children, which is what lets the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(Res.layout(UI_LAYOUT_DEBUG_ICON_VIEW), this);
        mCloseButton = (Button) findViewById(Res.id(UI_BUTTON_CLOSE));
        mChangeToFormalButton = (Button) findViewById(Res.id(UI_FORMAL_BUTTON));
        mChangeToTestButton = (Button) findViewById(Res.id(UI_TEST_BUTTON));
        mClearConfigButton = (Button) findViewById(Res.id(UI_CLEAR_BUTTON));
        mInfoText = (TextView) findViewById(Res.id(UI_INFO_TEXT));
        mCopyButton = (Button) findViewById(Res.id(UI_COPY_BUTTON));
        mRemoveIconView = (TextView) findViewById(Res.id(UI_REMOVE_BUTTON));
        mLoginAntiaddictTipsButton = (Button) findViewById(Res.id(UI_LOGINANTIADDICT_TIPS_BUTTON));
        mLoginAntiaddictLogoutButton = (Button) findViewById(Res.id(UI_LOGINANTIADDICT_LOGIN_BUTTON));
        mLoginAntiaddictOpenUrlOneButton = (Button) findViewById(Res.id(UI_LOGINANTIADDICT_OPENURL_ONE_BUTTON));
        mLoginAntiaddictOpenUrlTwoButton = (Button) findViewById(Res.id(UI_LOGINANTIADDICT_OPENURL_TWO_BUTTON));
        mTimeAntiaddictTipsButton = (Button) findViewById(Res.id(UI_TIMEANTIADDICT_TIPS_BUTTON));
        mTimeAntiaddictLogoutButton = (Button) findViewById(Res.id(UI_TIMEANTIADDICT_LOGIN_BUTTON));
        mTimeAntiaddictOpenUrlOneButton = (Button) findViewById(Res.id(UI_TIMEANTIADDICT_OPENURL_ONE_BUTTON));
        mTimeAntiaddictOpenUrlTwoButton = (Button) findViewById(Res.id(UI_TIMEANTIADDICT_OPENURL_TWO_BUTTON));
        // The root also gets this listener, but a click on it matches none of the checks in
        // onClick and reaches the final else, so it does nothing.
        setOnClickListener(this);
        mCloseButton.setOnClickListener(this);
        mChangeToFormalButton.setOnClickListener(this);
        mChangeToTestButton.setOnClickListener(this);
        mClearConfigButton.setOnClickListener(this);
        mCopyButton.setOnClickListener(this);
        mRemoveIconView.setOnClickListener(this);
        mLoginAntiaddictTipsButton.setOnClickListener(this);
        mLoginAntiaddictLogoutButton.setOnClickListener(this);
        mLoginAntiaddictOpenUrlOneButton.setOnClickListener(this);
        mLoginAntiaddictOpenUrlTwoButton.setOnClickListener(this);
        mTimeAntiaddictTipsButton.setOnClickListener(this);
        mTimeAntiaddictLogoutButton.setOnClickListener(this);
        mTimeAntiaddictOpenUrlOneButton.setOnClickListener(this);
        mTimeAntiaddictOpenUrlTwoButton.setOnClickListener(this);
        setGravity(Gravity.START);
    }

    /**
     * Detaches the panel from its window, and does nothing if the panel was never shown.
     */
    public void closeDebugConfigView() {
        if (mWindowManager != null) {
            mWindowManager.removeView(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Each utility button does its action and returns early, so only the eight instruction
        // buttons reach the anti-addiction code below.
        if (v == mCloseButton) {
            closeDebugConfigView();
            return;
        }
        if (v == mChangeToTestButton) {
            DebugViewManager.getInstance().switchToTestDomain();
            // The toast says the switch to the sandbox environment takes effect only after the app
            // restarts.
            Toast.makeText(mContext, "已切换至沙箱环境，重启应用生效", Toast.LENGTH_LONG).show();
            return;
        }
        if (v == mChangeToFormalButton) {
            DebugViewManager.getInstance().switchToFormalDomain();
            Toast.makeText(mContext, "已切换至正式环境，重启应用生效", Toast.LENGTH_LONG).show();
            return;
        }
        if (v == mClearConfigButton) {
            DebugViewManager.getInstance().clearConfig();
            // The toast says that once the stored setting is cleared, the ysdkconf configuration
            // applies after a restart.
            Toast.makeText(mContext, "已清除环境配置，以ysdkconf中配置生效，重启应用生效", Toast.LENGTH_LONG).show();
            return;
        }
        if (v == mCopyButton) {
            String info = DebugViewManager.getInstance().getDebugInfo();
            // Newlines in the debug info become commas so the clipboard holds one line, for
            // example "a\nb" is copied as "a,b".
            DebugViewManager.getInstance().setClipBoard(info.replace("\n", ","));
            Toast.makeText(mContext, "已复制进剪切板", Toast.LENGTH_LONG).show();
            return;
        }
        if (v == mRemoveIconView) {
            DebugViewManager.getInstance().closeDebugIconView();
            // The toast says the icon is gone only until the app restarts.
            Toast.makeText(mContext, "已移除调试页面的悬浮球，重启应用仍会展现", Toast.LENGTH_LONG).show();
            return;
        }
        /****************************************************************************************
         * ----------------------------------- 防沉迷下发指令测试start ---------------------------
         * ***************************************************************************************
         */
        int sendMode;
        // sendMode is passed to antiAddictionInstruct on its own, while the rest become JSON keys,
        // with mode stored under "type". None is initialised here, so every branch must assign all
        // six or return before the call below.
        int mode;
        String title;
        String msg;
        int modal;
        String ruleFamily;

        /* 登录提醒测试 */
        if (v == mLoginAntiaddictTipsButton) {
            // Login buttons use sendMode 1 and duration buttons use 2. mode is 1 for a tip, 2 for
            // a logout and 3 for the two URL cases. modal is 0 for the tip and first URL case and
            // 1 for the logout and second URL case.
            sendMode = 1;
            mode = 1;
            title = "登录-游戏温馨提示";
            // Embeds the game duration in seconds, read from AntiAddictionApi at the moment of the
            // click.
            msg = "您今天的游戏时长为" + getGameTime() + "秒(后台返回时长，每5分钟刷新一次)，为了您的健康着想，建议您适当休息，适度游戏。";
            modal = 0;
            ruleFamily = "xg_work_tip";
        }
        /* 登录下线测试 */
        else if (v == mLoginAntiaddictLogoutButton) {
            sendMode = 1;
            mode = 2;
            title = "登录-游戏温馨提示";
            msg = "您今天的游戏时长为" + getGameTime() + "秒(后台返回时长，每5分钟刷新一次)，" +
                    "根据国家防沉迷通知的相关要求和腾讯最新强化的防沉迷策略，由于您是未成年人，仅能在周五、周六、周日及法定节假日20时至21时进入游戏。";
            modal = 1;
            ruleFamily = "xg_work_noplay";
        }
        /* 登录url1测试 */
        else if (v == mLoginAntiaddictOpenUrlOneButton) {
            sendMode = 1;
            mode = 3;
            title = "登录-游戏温馨提示";
            msg = "登录时长OPENURl==1";
            modal = 0;
            ruleFamily = "xg_holiday_tip";
        }
        /* 登录url2测试 */
        else if (v == mLoginAntiaddictOpenUrlTwoButton) {
            sendMode = 1;
            mode = 3;
            title = "登录-游戏温馨提示";
            msg = "登录时长OPENURl != 1";
            modal = 1;
            ruleFamily = "xg_holiday_noplay";
        }
        /* 时长提醒测试 */
        else if (v == mTimeAntiaddictTipsButton) {
            sendMode = 2;
            mode = 1;
            title = "时长-游戏温馨提示";
            msg = "您今天的游戏时长为" + getGameTime() + "秒(后台返回时长，每5分钟刷新一次)，为了您的健康着想，建议您适当休息，适度游戏。";
            modal = 0;
            // All four duration branches share this ruleFamily value, while each login branch uses
            // a different one.
            ruleFamily = "xg_alltime_noplaytime";
        }
        /* 时长下线测试 */
        else if (v == mTimeAntiaddictLogoutButton) {
            sendMode = 2;
            mode = 2;
            title = "时长-游戏温馨提示";
            msg = "您今天的游戏时长为" + getGameTime() + "秒(后台返回时长，每5分钟刷新一次)，" +
                    "根据国家防沉迷通知的相关要求和腾讯最新强化的防沉迷策略，由于您是未成年人，仅能在周五、周六、周日及法定节假日20时至21时进入游戏。";
            modal = 1;
            ruleFamily = "xg_alltime_noplaytime";
        }
        /* 时长url1测试 */
        else if (v == mTimeAntiaddictOpenUrlOneButton) {
            sendMode = 2;
            mode = 3;
            title = "时长-游戏温馨提示";
            msg = "登录时长OPENURl==1";
            modal = 0;
            ruleFamily = "xg_alltime_noplaytime";
        }
        /* 时长url2测试 */
        else if (v == mTimeAntiaddictOpenUrlTwoButton) {
            sendMode = 2;
            mode = 3;
            title = "时长-游戏温馨提示";
            msg = "登录时长OPENURl != 1";
            modal = 1;
            ruleFamily = "xg_alltime_noplaytime";
        } else {
            // Any other view, including the panel root, ends here without sending anything.
            return;
        }
        // The same fixed URL string is attached to every simulated instruction, whatever the mode.
        String url = "https://jiazhang.qq.com///healthy///dist///faceRecognition///game_no.html?action_type=4\\u0026trace_id=HP1636619075WUBBRFGCGTNRTETCHS\\u0026authType=1203\\u0026action_expire_time=1636632000\\u0026regOpenId=YOUR_OPEN_ID\\u0026hpappid=YOUR_HP_APP_ID\\u0026adultType=1\\u0026limitStyle=\\u0026newStrategy=1\\";
        testAntiAddictionInstructSend(sendMode, mode, title, msg, modal, ruleFamily, url);
    }

    private int getGameTime() {
        // Returns whatever duration AntiAddictionApi currently holds.
        return AntiAddictionApi.getInstance().getGameDuration();
    }

    /**
     * Builds the JSON one key at a time, wraps it in a SingleInstructionModel and an AntiAddictRet
     * with an empty second argument, then hands it to AntiAddictionApi with sendMode, which is not
     * put in the JSON. A JSONException is only logged, so a failed build sends nothing.
     */
    private void testAntiAddictionInstructSend(int sendMode, int type, String title, String msg, int modal, String ruleFamily, String url) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", type);
            jsonObject.put("title", title);
            jsonObject.put("msg", msg);
            jsonObject.put("modal", modal);
            jsonObject.put("ruleFamily", ruleFamily);
            jsonObject.put("url", url);
            SingleInstructionModel model = new SingleInstructionModel(jsonObject);
            AntiAddictRet antiAddictRet = new AntiAddictRet(model, "");
            AntiAddictionApi.getInstance().antiAddictionInstruct(sendMode, antiAddictRet);
        } catch (JSONException e) {
            Logger.d(TAG, "模拟防沉迷指令下发异常");
            Logger.d(TAG, e.getLocalizedMessage());
        }
    }

    public void showDebugConfigView() {
        // Both texts are reloaded on every show, so reopening the panel displays the current
        // domain and info.
        TextView tv = (TextView) findViewById(Res.id(UI_TEXT_CURRENT_DOMAIN));
        tv.setText(DebugViewManager.getInstance().getDomain());
        mInfoText.setText(DebugViewManager.getInstance().getDebugInfo());
        // The WindowManager is fetched here, which is why close depends on an earlier show.
        mWindowManager = DebugViewManager.getInstance().getWindowManager();
        // The constructor argument is the window type. The window wraps its content, and the
        // translucent format lets the layout's transparency show through.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(1000);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // getParent is null while the view is detached, so it is added. Otherwise the existing
        // window is re-laid out, because WindowManager rejects adding a view that is already
        // attached.
        if (getParent() == null) {
            mWindowManager.addView(DebugConfigView.this, layoutParams);
        } else {
            mWindowManager.updateViewLayout(DebugConfigView.this, layoutParams);
        }
    }
}
