/*
 * Collects message-box items from two sources and hands each one to a MsgItemListener on looper 0.
 * After a login whose open id differs from the last one, showHandler waits three seconds and runs
 * loadMsgBox on looper 1. loadMsgBox prunes that user's cached items and sends a login-scene
 * AfterPayRequest naming the items whose show count is used up. MsgResponseCallback stores the
 * returned items in newItems and posts message 2, so saveMsgBox runs on looper 0, decrements show
 * counts, caches the map and notifies the listener. Separately, loadData parses one JSON item into
 * pendingItem and posts message 3, which dispatchPending delivers the same way.
 */
package sdk.plugin.internal.core.module.msgbox.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.plugin.internal.core.common.log.Logger;
import sdk.plugin.internal.core.module.msgbox.impl.protocol.AfterPayRequest;
import sdk.plugin.internal.core.module.msgbox.impl.protocol.MsgBoxResponse;
import app.pay.flow.AfterPayReceiver;
import sdk.plugin.internal.core.module.report.ReportType;
import sdk.plugin.internal.core.module.report.ReportUtil;
import sdk.plugin.internal.core.module.report.error.ReportErrorCode;
import sdk.plugin.internal.core.module.user.LoginListener;
import sdk.plugin.internal.core.module.user.UserManager;

public class MsgBoxCore {

    private MsgBoxRequester requester;

    private MsgBoxDataLoader dataLoader;

    public MsgItemListener listener;

    /**
     * Runs on looper 0 and handles message 2 (saveMsgBox) and message 3 (dispatchPending); it is
     * package-visible so MsgResponseCallback can post to it.
     */
    Handler mainHandler = null;

    /**
     * Runs on looper 1 and only reacts to message 1, the delayed loadMsgBox sent after login.
     */
    private Handler showHandler = null;

    /**
     * The handlers are created before the requester, because the requester's constructor registers
     * for login notifications and those post to showHandler. The AfterPayReceiver is built with
     * this core but no reference to it is kept here.
     */
    MsgBoxCore(MsgItemListener listener) {
        this.listener = listener;
        Looper looper = com.tencent.ysdk.shell.framework.YSDKSystem.getInstance().getLooper(0);
        this.mainHandler = new MainHandler(looper);
        Looper asyncLoop = com.tencent.ysdk.shell.framework.YSDKSystem.getInstance().getLooper(1);
        this.showHandler = new ShowHandler(asyncLoop);
        this.requester = new MsgBoxRequester();
        this.dataLoader = new MsgBoxDataLoader();
        new AfterPayReceiver(this);
    }

    /**
     * Returns dftValue when the object is null or lacks the key; a present key is read with
     * optInt, which yields 0 for a value that is not a number.
     */
    private int getIntValue(JSONObject jsonObject, String key, int dftValue) {
        int value;
        if (jsonObject == null) {
            value = dftValue;
            return value;
        }

        if (jsonObject.has(key)) {
            value = jsonObject.optInt(key);
        } else {
            value = dftValue;
        }

        return value;
    }

    /**
     * Same null and missing-key handling as getIntValue; a present value is read through optInt
     * and widened to long.
     */
    private long getLongValue(JSONObject jsonObject, String key, long dftValue) {
        long value;
        if (jsonObject == null) {
            value = dftValue;
            return value;
        }

        if (jsonObject.has(key)) {
            value = jsonObject.optInt(key);
        } else {
            value = dftValue;
        }

        return value;
    }

    /**
     * Returns dftValue for a null object or an absent key; a present key is read with optString.
     */
    private String getStringValue(JSONObject jsonObject, String key, String dftValue) {
        String value;
        if (jsonObject == null) {
            value = dftValue;
            return value;
        }

        if (jsonObject.has(key)) {
            value = jsonObject.optString(key);
        } else {
            value = dftValue;
        }

        return value;
    }

    /**
     * Copies each known key into a new MsgItem, and a missing key leaves its default of an empty
     * string or 0, so even a null object yields an item. end_time defaults to 0, which loadMsgBox
     * later treats as expired.
     */
    MsgItem toMsgItem(JSONObject jsonItem) {
        MsgItem msgItem = new MsgItem();

        String bgPicUrl = this.getStringValue(jsonItem, "", "");
        msgItem.setBgPicUrl(bgPicUrl);
        String h5Url = this.getStringValue(jsonItem, "h5_url", "");
        msgItem.setH5Url(h5Url);
        String messageId = this.getStringValue(jsonItem, "message_id", "");
        msgItem.setMessageId(messageId);
        int messageType = this.getIntValue(jsonItem, "message_type", 0);
        msgItem.setMessageType(messageType);
        String pushButtonText = this.getStringValue(jsonItem, "push_button_text", "");
        msgItem.setPushButtonText(pushButtonText);
        String pushButtonUrl = this.getStringValue(jsonItem, "push_button_url", "");
        msgItem.setPushButtonUrl(pushButtonUrl);
        int showDelaySec = this.getIntValue(jsonItem, "show_delay_sec", 0);
        msgItem.setShowDelaySec(showDelaySec);
        int showFrequency = this.getIntValue(jsonItem, "show_frequency", 0);
        msgItem.setShowFrequency(showFrequency);
        long endTime = this.getLongValue(jsonItem, "end_time", 0L);
        msgItem.setEndTime(endTime);
        int playType = this.getIntValue(jsonItem, "show_type", 0);
        msgItem.setShowType(playType);
        String text = this.getStringValue(jsonItem, "text", "");
        msgItem.setText(text);
        String title = this.getStringValue(jsonItem, "title", "");
        msgItem.setTitle(title);
        String bussiness_id = this.getStringValue(jsonItem, "bussiness_id","");
        msgItem.setBussinessId(bussiness_id);
        return msgItem;
    }

    /**
     * Parses on the calling thread, and delivery then happens on looper 0 via message 3. Invalid
     * JSON is logged, nothing is posted, and the previous pendingItem is left as it was.
     */
    public void loadData(String jsonStr) {
        try {
            this.dataLoader.parseMsgJson(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error("MsgBox Data Source get Bad Json String");
        }
    }

    /**
     * Receives each item that should be shown; MsgBoxModule passes its presenter here.
     */
    public interface MsgItemListener {

        void onMsgItem(MsgItem msgItem);
    }

    /**
     * Tracks the logged-in user's cached items and drives the load, request and save cycle; it
     * registers itself for login notifications when built.
     */
    class MsgBoxRequester implements LoginListener {

        final MsgBoxCore owner = MsgBoxCore.this;

        /**
         * Open id of the last login that triggered a load, so repeated logins of the same user do
         * not request again.
         */
        private String lastOpenId = null;

        /**
         * Cache for the current open id, filled from CacheStore by loadMsgBox and written back by
         * saveMsgBox; saveMsgBox needs loadMsgBox to have run first.
         */
        private HashMap msgItems;

        /**
         * Items from the latest successful response, set by MsgResponseCallback before it posts
         * message 2.
         */
        HashMap newItems;

        public MsgBoxRequester() {
            UserManager.addLoginListener(this);
        }

        /**
         * On null, the report carries request_status -1 and the MSGBOX_RESPONSE_NULL code under
         * error_code. Otherwise it carries status 0, the server error code, and the printed item
         * map under MsgBox_Request.
         */
        final void reportRequestResult(MsgBoxResponse msgBoxResponse) {
            Map values = new HashMap();
            String detail;
            String key;

            if (msgBoxResponse == null) {
                values.put("request_status", String.valueOf(-1));
                detail = String.valueOf(ReportErrorCode.MSGBOX_RESPONSE_NULL.getCode());
                key = "error_code";
            } else {
                values.put("request_status", String.valueOf(0));
                values.put("error_code", String.valueOf(msgBoxResponse.errorCode));
                detail = MsgItem.printMsgItemMap(msgBoxResponse.msgItems);
                key = "MsgBox_Request";
            }

            values.put(key, detail);
            UserLoginRet userLoginRet = UserManager.getInstance().getLoginRet();
            ReportUtil.report("YSDK_MsgBox_Request_Receive", userLoginRet.ret, "", userLoginRet.platform, userLoginRet.open_id, values, System.currentTimeMillis(), true, ReportType.Default, "");
        }

        final void reportPushResponse(MsgBoxResponse msgBoxResponse) {
            String pushJson = msgBoxResponse.getPushJson();
            Map values = new HashMap();
            values.put("msg_push_json", pushJson);
            UserLoginRet userLoginRet = UserManager.getInstance().getLoginRet();
            ReportUtil.report("YSDK_MSG_PUSH_RESPONSE", userLoginRet.ret, "", userLoginRet.platform, userLoginRet.open_id, values, System.currentTimeMillis(), true, ReportType.Default, "");
        }

        /**
         * Reports that a request was sent, with an empty value map.
         */
        private void reportRequest() {
            java.util.HashMap values = new java.util.HashMap();
            UserLoginRet userLoginRet = UserManager.getInstance().getLoginRet();
            ReportUtil.report("YSDK_MsgBox_Request", userLoginRet.ret, "", userLoginRet.platform, userLoginRet.open_id, values, System.currentTimeMillis(), true, ReportType.Default, "");
        }

        /**
         * Only a successful login (ret 0 and flag 0) of login type 0 or 1 schedules a load, and
         * only when its open id differs from lastOpenId. For example, logging in as A, then A
         * again, then B sends two loads. Failures are logged and a null result is ignored.
         */
        @Override
        public void OnLoginNotify(UserLoginRet loginRet) {
            if (loginRet != null) {
                if (loginRet.ret == 0 && loginRet.flag == 0) {
                    if (loginRet.getLoginType() == 0 || 1 == loginRet.getLoginType()) {
                        if (this.lastOpenId == null || !loginRet.open_id.equals(this.lastOpenId)) {
                            // Message 1 on showHandler runs loadMsgBox three seconds later on
                            // looper 1.
                            MsgBoxCore.this.showHandler.sendEmptyMessageDelayed(1, 3000L);
                            this.lastOpenId = loginRet.open_id;
                        }
                    } else {
                        loginRet.getLoginType();
                    }
                } else {
                    Logger.error("", "MsgBox login Fail");
                }
            }
        }

        /**
         * Reads the current user's cached map, drops expired entries in place, and sends the ids
         * of exhausted items along with the user's token; the reply goes to MsgResponseCallback.
         */
        public void loadMsgBox() {
            UserLoginRet loginRet = UserManager.getInstance().getLoginRet();
            // The cache is keyed by the open id as a string, and a missing entry becomes an empty
            // map.
            this.msgItems = (HashMap) CacheStore.get("" + loginRet.open_id);
            StringBuilder msg_ids = new StringBuilder();
            if (this.msgItems == null) {
                msgItems = new HashMap();
            }

            Iterator msgItem = msgItems.entrySet().iterator();

            // Drop expired items; collect ids of items whose show count is used up
            while (msgItem.hasNext()) {
                Map.Entry entry = (Map.Entry) msgItem.next();
                MsgItem msgItem1 = (MsgItem) entry.getValue();
                // end_time is compared in seconds, which is why the millisecond clock is divided
                // by 1000; an item left at the default end_time of 0 is always removed.
                if (msgItem1.getEndTime() > System.currentTimeMillis() / 1000L) {
                    if (msgItem1.getShowFrequency() <= 0) {
                        msg_ids.append(msgItem1.getMessageId()).append("_");
                    }
                } else {
                    msgItem.remove();
                }
            }

            // Strips the trailing separator, so "a_b_" becomes "a_b"; with no exhausted items the
            // string stays empty.
            if (msg_ids.toString().endsWith("_")) {
                msg_ids.deleteCharAt(msg_ids.lastIndexOf("_"));
            }
            String token = "";
            if (7 == loginRet.platform) {
                token = loginRet.getPayToken();
            } else {
                token = loginRet.getAccessToken();
            }
            AfterPayRequest afterPayRequest = new AfterPayRequest(
                    AfterPayRequest.AfterPayScene.login,
                    ePlatform.getEnum(loginRet.platform),
                    loginRet.open_id,
                    token,
                    msg_ids.toString(),
                    new MsgResponseCallback(this));
            com.tencent.ysdk.shell.framework.request.YSDKServer.getInstance().doRequest(afterPayRequest);

            this.reportRequest();
        }

        /**
         * Runs on looper 0 after message 2. Each new item's show count becomes the cached item's
         * count minus one if its key is already cached, otherwise its own count minus one; for
         * example, cached 3 and new 5 gives 2. The item then replaces the cached one and is passed
         * to the listener, and the whole map is saved under the open id.
         */
        public void saveMsgBox() {
            Set entrySet = this.newItems.entrySet();
            Iterator it = entrySet.iterator();

            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String key = (String) entry.getKey();
                MsgItem value = (MsgItem) entry.getValue();
                int deltNum;
                if (this.msgItems.containsKey(key)) {
                    deltNum = ((MsgItem) this.msgItems.get(key)).getShowFrequency() - 1;
                } else {
                    deltNum = value.getShowFrequency() - 1;
                }
                value.setShowFrequency(deltNum);
                this.msgItems.put(key, value);
                MsgBoxCore.this.listener.onMsgItem(value);
            }

            UserLoginRet loginRet = UserManager.getInstance().getLoginRet();
            CacheStore.put("" + loginRet.open_id, this.msgItems);
        }
    }

    /**
     * Holds one item parsed by loadData until the main looper delivers it.
     */
    class MsgBoxDataLoader {

        private MsgItem pendingItem;

        /**
         * pendingItem is cleared after delivery, so a repeated message 3 does not show the same
         * item twice.
         */
        public void dispatchPending() {
            if (pendingItem != null) {
                MsgBoxCore.this.listener.onMsgItem(pendingItem);
                pendingItem = null;
            }
        }

        /**
         * Throws JSONException before pendingItem is touched when the string is not a JSON object.
         * An item parsed before message 3 is handled replaces the one still waiting.
         */
        public void parseMsgJson(String msgBoxJson) throws JSONException {
            JSONObject jsonObject = new JSONObject(msgBoxJson);
            pendingItem = toMsgItem(jsonObject);
            MsgBoxCore.this.mainHandler.sendEmptyMessage(3);
        }
    }

    private class MainHandler extends Handler {

        public MainHandler(Looper looper) {
            super(looper);
        }

        /**
         * Message 2 saves the response items and message 3 delivers a loadData item; other codes
         * are ignored.
         */
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 2:
                    MsgBoxCore.this.requester.saveMsgBox();
                    break;
                case 3:
                    MsgBoxCore.this.dataLoader.dispatchPending();
                    break;
            }
        }
    }

    private class ShowHandler extends Handler {

        public ShowHandler(Looper looper) {
            super(looper);
        }

        /**
         * Only message 1, sent after login, starts a load.
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                MsgBoxCore.this.requester.loadMsgBox();
            }
        }
    }
}
