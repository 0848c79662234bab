/*
 * Supplies message box items to a listener from two sources: a server list fetched after login,
 * and a single message given as JSON text. The background handler runs the network load, while the
 * handler built on looper 0 delivers items, so onNewData runs on that looper's thread. A login
 * notification schedules a load three seconds later. The reply stores the server map and posts a
 * show step, which merges it with a per-user map read from storage and saves the updated show
 * counts back. The maps and open ids in DataSourceStartUp are shared across threads and guarded by
 * that object's monitor.
 */
package com.tencent.ysdk.shell.module.msgbox.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.msgbox.impl.request.GetMsgListRequest;
import com.tencent.ysdk.shell.module.msgbox.impl.request.GetMsgListResponse;
import com.tencent.ysdk.shell.module.pay.DataSourceAfterPay;
import com.tencent.ysdk.shell.module.pay.PayApi;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.stat.StatInterface;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.UserInnerLoginListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgBoxDataSource {
    private static final int MSG_GET_MSG_LIST_START_UP = 1;
    private static final int MSG_SHOW_MSG_START_UP = 2;
    private static final int MSG_SHOW_MSG_JSON = 3;
    /**
     * Package-visible because the inner sources and the response callback post their show messages
     * through it.
     */
    Handler mUiHandler = null;
    public OnNewDataListener mOnNewDataListener;
    private Handler mBgHandler = null;
    private DataSourceStartUp mDataSourceStartUp;
    private DataSourceFromJson mDataSourceFromJson;
    private DataSourceAfterPay mDataSourceAfterPay;

    /**
     * The handlers are created before DataSourceStartUp, whose constructor registers for login
     * notifications that post to mBgHandler.
     */
    MsgBoxDataSource(OnNewDataListener onNewDataListener) {
        mOnNewDataListener = onNewDataListener;

        Looper UiLooper = YSDKSystem.getInstance().getLooper(0);
        mUiHandler = new HandlerInUI(UiLooper);

        Looper BgLooper = YSDKSystem.getInstance().getLooper(1);
        mBgHandler = new HandlerInBG(BgLooper);

        mDataSourceStartUp = new DataSourceStartUp();
        mDataSourceFromJson = new DataSourceFromJson();
        mDataSourceAfterPay = new DataSourceAfterPay(this);
    }

    /**
     * The default is returned only when the object is null or the key is missing. A key that is
     * present but not numeric yields optInt's 0 instead; for example, "show_type":"abc" gives 0
     * even with a different default.
     */
    private int getIntFromJSONObject(JSONObject jsonObject, String name, int defaultValue) {
        if (null == jsonObject)
            return defaultValue;

        if (!jsonObject.has(name))
            return defaultValue;

        return jsonObject.optInt(name);
    }

    private long getLongFromJSONObject(JSONObject jsonObject, String name, long defaultValue) {
        if (null == jsonObject)
            return defaultValue;

        if (!jsonObject.has(name))
            return defaultValue;

        return jsonObject.optLong(name);
    }

    private String getStringFromJSONObject(JSONObject jsonObject, String name, String defaultValue) {
        if (null == jsonObject)
            return defaultValue;

        if (!jsonObject.has(name))
            return defaultValue;

        return jsonObject.optString(name);
    }

    /**
     * Each missing field falls back to "" or 0.
     */
    MsgItem generateMsgItem(JSONObject jsonMsgItem) {
        MsgItem jsonMsg = new MsgItem();

        jsonMsg.setBgPicUrl(getStringFromJSONObject(jsonMsgItem,"bg_pic_url", ""));
        jsonMsg.setH5Url(getStringFromJSONObject(jsonMsgItem,"h5_url", ""));
        jsonMsg.setMessageId(getStringFromJSONObject(jsonMsgItem,"message_id", ""));
        jsonMsg.setMessageType(getIntFromJSONObject(jsonMsgItem,"message_type", 0));
        jsonMsg.setPushButtonText(getStringFromJSONObject(jsonMsgItem,"push_button_text", ""));
        jsonMsg.setPushButtonUrl(getStringFromJSONObject(jsonMsgItem,"push_button_url", ""));
        jsonMsg.setShowDelaySec(getIntFromJSONObject(jsonMsgItem,"show_delay_sec", 0));
        jsonMsg.setShowFrequency(getIntFromJSONObject(jsonMsgItem,"show_frequency", 0));
        // The end time is compared with seconds since the epoch in loadMsgList, so it is expected
        // in seconds.
        jsonMsg.setEndTime(getLongFromJSONObject(jsonMsgItem,"end_time", 0));
        jsonMsg.setShowType(getIntFromJSONObject(jsonMsgItem,"show_type", 0));
        jsonMsg.setText(getStringFromJSONObject(jsonMsgItem,"text", ""));
        jsonMsg.setTitle(getStringFromJSONObject(jsonMsgItem,"title", ""));
        jsonMsg.setBussinessId(getStringFromJSONObject(jsonMsgItem,"bussiness_id", ""));

        return jsonMsg;
    }

    /**
     * On malformed JSON, this only logs the error: no item is stored and no UI message is posted.
     */
    public void showJsonMsg(String jsonTxt) {
        try {
            mDataSourceFromJson.showMsg(jsonTxt);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e("MsgBox Data Source get Bad Json String");
        }
    }


    public interface OnNewDataListener {
        void onNewData(MsgItem msgItem);
    }

    private class HandlerInUI extends Handler {
        public HandlerInUI(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the looper given to HandlerInUI, so both show steps reach the listener on
            // that thread.
            switch (msg.what) {
                case MSG_SHOW_MSG_START_UP:
                    mDataSourceStartUp.showMsg();
                    break;
                case MSG_SHOW_MSG_JSON:
                    mDataSourceFromJson.showMsg();
                    break;
                default:
                    break;
            }
        }
    }

    private class HandlerInBG extends Handler {
        public HandlerInBG(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only the startup load runs here, keeping storage reads and the request setup off the
            // delivering thread.
            if (msg.what == MSG_GET_MSG_LIST_START_UP) {
                mDataSourceStartUp.loadMsgList();
            }
        }
    }

    class DataSourceFromJson {
        private static final String PARAM_PUSH_BUTTON_TEXT = "push_button_text";
        private static final String PARAM_TEXT = "text";
        private static final String PARAM_TITLE = "title";
        private static final String PARAM_MESSAGE_ID = "message_id";
        private static final String PARAM_MESSAGE_TYPE = "message_type";
        private static final String PARAM_BG_PIC_URL = "bg_pic_url";
        private static final String PARAM_SHOW_TYPE = "show_type";
        private static final String PARAM_PUSH_BUTTON_URL = "push_button_url";
        private static final String PARAM_END_TIME = "end_time";
        private static final String PARAM_SHOW_FREQUENCY = "show_frequency";
        private static final String PARAM_SHOW_DELAY_SEC = "show_delay_sec";
        private static final String PARAM_H5_URL = "h5_url";
        private static final String PARAM_BUSSINESS_ID = "bussiness_id";
        /**
         * Holds one pending message. If a second JSON message arrives before the UI step runs, it
         * overwrites the first. The first UI step then delivers the newer item, and the second
         * finds null and does nothing.
         */
        private MsgItem jsonMsgItem;

        public void showMsg() {
            if (null != jsonMsgItem) {
                mOnNewDataListener.onNewData(jsonMsgItem);
                // Cleared after delivery so the same item is passed on only once.
                jsonMsgItem = null;
            }
        }

        public void showMsg(String jsonStr) throws JSONException {
            JSONObject jsonRoot = new JSONObject(jsonStr);

            jsonMsgItem = generateMsgItem(jsonRoot);
            mUiHandler.sendEmptyMessage(MSG_SHOW_MSG_JSON);
        }
    }

    class DataSourceStartUp implements UserInnerLoginListener {
        HashMap mServerMsgs;
        private HashMap mLocalMsgs;
        private String currentOpenID = null;
        private String mLocalOpenID = null;
        private String mServerOpenID = null;

        public DataSourceStartUp() {
            // Registering in the constructor means login events are received as soon as the data
            // source exists.
            UserApi.setUserInnerLoginListener(this);
        }

        private void reportMsgBoxRequest() {
            Map<String, String> customMap = new HashMap<>();
            UserLoginRet userRet = UserApi.getInstance().getLoginRecord();
            StatHelper.reportEventData("YSDK_MsgBox_Request", userRet.ret,
                "", userRet.platform, userRet.open_id, customMap,
                System.currentTimeMillis(),
                true, StatConstants.EventType.Default,"");
        }

        final void reportMsgBoxResponse(GetMsgListResponse getMsgListResponse) {
            Map<String, String> customMap = new HashMap<>();
            // A null response is reported as status -1 with the MSGBOX_RESPONSE_NULL code.
            // Otherwise the status is 0 and the server's ret is passed as the error code.
            if (getMsgListResponse == null) {
                customMap.put("request_status", String.valueOf(-1));
                customMap.put("error_code", String.valueOf(StatInterface.ErrorCode.MSGBOX_RESPONSE_NULL.getErrorCode()));

            } else {
                customMap.put("request_status", String.valueOf(0));
                customMap.put("error_code", String.valueOf(getMsgListResponse.ret));
                customMap.put("MsgBox_Request", MsgItem.printMsgItemMap(getMsgListResponse.msgList));
            }
            UserLoginRet userRet = UserApi.getInstance().getLoginRecord();
            StatHelper.reportEventData("YSDK_MsgBox_Request_Receive", userRet.ret,
                "", userRet.platform, userRet.open_id, customMap,
                System.currentTimeMillis(),
                true, StatConstants.EventType.Default,"");
        }

        final void reportMsgPushEvent(GetMsgListResponse response) {
            String mSourceData = response.getSourceData();
            Map<String, String> customMap = new HashMap<>();
            customMap.put("msg_push_json", mSourceData);
            UserLoginRet userRet = UserApi.getInstance().getLoginRecord();
            StatHelper.reportEventData("YSDK_MSG_PUSH_RESPONSE", userRet.ret,
                "", userRet.platform, userRet.open_id, customMap,
                System.currentTimeMillis(),
                true, StatConstants.EventType.Default,"");
        }

        @Override
        public void OnLoginNotify(final UserLoginRet userLoginRet) {
            if (null == userLoginRet) {
                return;
            }

            // A nonzero ret or a nonzero flag counts as a failed login, and nothing is loaded.
            if ((0 != userLoginRet.ret || 0 != userLoginRet.flag)) {
                Logger.e("YSDK MSGBOX", "MsgBox login Fail");
                return;
            }

            // A load is scheduled only for login types 0 and 1, and only when the open id differs
            // from the last one. For example, a second notification for the same account does not
            // fetch again.
            if ((0 == userLoginRet.getLoginType() || 1 == userLoginRet.getLoginType()) &&
                    (null == currentOpenID || !userLoginRet.open_id.equals(currentOpenID))) {
                // Delayed by 3 seconds (3 * 1000 ms).
                mBgHandler.sendEmptyMessageDelayed(MSG_GET_MSG_LIST_START_UP, 3 * 1000);
                // currentOpenID is set as soon as the load is scheduled, so repeated notifications
                // during the delay do not queue a second load.
                currentOpenID = userLoginRet.open_id;
            }
        }

        public void loadMsgList() {
            final UserLoginRet userRet = UserApi.getInstance().getLoginRecord();
            StringBuilder msgIDs = new StringBuilder();

            synchronized (this) {
                // The stored map is keyed by "YSDK MSGBOX" plus the open id, so each account keeps
                // its own show counts.
                mLocalMsgs = (HashMap) ObjectStorageHelper.read("YSDK MSGBOX" + userRet.open_id);
                mLocalOpenID = userRet.open_id;

                if (null == mLocalMsgs) {
                    mLocalMsgs = new HashMap();
                }
                for (Iterator iterator = mLocalMsgs.entrySet().iterator(); iterator.hasNext(); ) {
                    MsgItem msgItem = (MsgItem) ((Map.Entry) iterator.next()).getValue();

                    // Expired entries are dropped from the local map. For example, with end_time
                    // 100 and a current time of 100 seconds, the entry is removed because of <=.
                    if (msgItem.getEndTime() <= System.currentTimeMillis() / 1000) {
                        iterator.remove();
                        continue;
                    }
                    // Messages with no shows left are collected as IDs joined by "_", for example
                    // "a_b_".
                    if (msgItem.getShowFrequency() <= 0) {
                        msgIDs.append(msgItem.getMessageId()).append("_");
                    }
                }
            }

            // Removes the trailing separator, so "a_b_" becomes "a_b". An empty list stays "".
            if (msgIDs.toString().endsWith("_")) {
                msgIDs.deleteCharAt(msgIDs.lastIndexOf("_"));
            }

            // For platform 7 the pay token is sent in place of the access token.
            String accesstoken = (7 == userRet.platform) ? userRet.getPayToken() : userRet.getAccessToken();

            GetMsgListRequest getMsgListRequest = new GetMsgListRequest(GetMsgListRequest.SCENE.login, ePlatform.getEnum(userRet.platform), userRet.open_id, accesstoken, msgIDs.toString(), new HttpResponseHandler<GetMsgListResponse>() {
                @Override
                public void onResponse(GetMsgListResponse response) {
                    if (0 == response.ret) {
                        // The server map and its owner are stored under the same lock that showMsg
                        // holds, so showMsg never sees a map paired with the wrong open id.
                        synchronized (DataSourceStartUp.this) {
                            mServerMsgs = response.msgList;
                            mServerOpenID = userRet.open_id;
                        }
                        // The response can only switch payment off here; a reply with payment
                        // enabled leaves the current setting unchanged.
                        if (!response.isPayEnable) {
                            PayApi.getInstance().getPayInterfaceImp().setPayEnable(response.isPayEnable, response.payMsg);
                        }
                        mUiHandler.sendEmptyMessage(MSG_SHOW_MSG_START_UP);
                    } else {
                        Logger.w("YSDK MSGBOX", "get bad response");
                    }
                    // Both reports are sent whatever ret is.
                    reportMsgPushEvent(response);
                    reportMsgBoxResponse(response);
                }
            });
            YSDKServer.getInstance().doRequest(getMsgListRequest);
            reportMsgBoxRequest();
        }

        /**
         * Stops when the server list and the local map belong to different accounts, for example
         * after a user switch between the load and this step.
         */
        public synchronized void showMsg() {
            if (!TextUtils.equals(mServerOpenID, mLocalOpenID)) {
                return;
            }
            for (Map.Entry entry : (Set<Map.Entry>) mServerMsgs.entrySet()) {
                String msgID = (String) entry.getKey();
                MsgItem msgItem = (MsgItem) entry.getValue();

                // The remaining count comes from the local copy when the message is known,
                // otherwise from the server value, and is then reduced by one. For example, a
                // local count of 2 is stored as 1, and a new message with frequency 3 is stored as
                // 2. Once the count is 0 or below, the next load lists its ID.
                int left = mLocalMsgs.containsKey(msgID) ?
                        ((MsgItem) mLocalMsgs.get(msgID)).getShowFrequency() : msgItem.getShowFrequency();
                left -= 1;

                msgItem.setShowFrequency(left);

                // The server item, carrying the new count, replaces any local item with that ID.
                mLocalMsgs.put(msgID, msgItem);

                mOnNewDataListener.onNewData(msgItem);
            }
            // Saved under the open id the local map was read for.
            ObjectStorageHelper.save("YSDK MSGBOX" + mLocalOpenID, mLocalMsgs);
        }
    }
}
