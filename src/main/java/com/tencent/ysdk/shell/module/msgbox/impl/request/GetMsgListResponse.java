/*
 * Parses the message push reply into MsgItem objects. parseJson keeps the raw text and lets the
 * base class read the common fields. Only when ret is 0 does it read the data array into msgList,
 * keyed by message id, and the pay_data object into payMsg and isPayEnable. generateMsgItem maps
 * one JSON object to a MsgItem, using "" or 0 for any missing field, and attaches a MsgAction only
 * when an action_after_close object is present. The two parse steps fail independently; errors are
 * logged and anything parsed before an error is kept.
 */
package com.tencent.ysdk.shell.module.msgbox.impl.request;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMsgListResponse extends HttpResponse {

    // 公共字段
    private static final String PARAM_MESSAGE_ID = "message_id";
    private static final String PARAM_MESSAGE_TYPE = "message_type";
    private static final String PARAM_PUSH_BUTTON_TEXT = "push_button_text";
    private static final String PARAM_PUSH_BUTTON_URL = "push_button_url";
    private static final String PARAM_SHOW_DELAY_SEC = "show_delay_sec";
    private static final String PARAM_SHOW_AFTER_SEC = "show_after_sec";
    private static final String PARAM_SHOW_FREQUENCY = "show_frequency";
    private static final String PARAM_END_TIME = "end_time";
    private static final String PARAM_SHOW_TYPE = "show_type";
    private static final String PARAM_BG_PIC_URL = "bg_pic_url";
    private static final String PARAM_H5_URL = "h5_url";
    private static final String PARAM_TEXT = "text";
    private static final String PARAM_TITLE = "title";
    // 用于返回对用推送信息 是否可以兑换的状态
    private static final String PARAM_PAY_ENABLE = "pay_enable";
    private static final String PARAM_PAY_DATA = "pay_data";

    private static final String PARAM_BUSSINESS_ID = "bussiness_id";

    // 关闭弹窗后，进行的动作
    private static final String PARAM_ACTION_AFTER_CLOSE = "action_after_close";
    // 点击行为类型
    private static final String PARAM_ACTION_TYPE = "type";

    // 包含点击行为的文本，如果没有，代表基础弹窗
    private static final String PARAM_ACTION_TEXT = "text";

    private static final String PARAM_DATA = "data";

    /**
     * Keyed by message id: a later entry with the same id replaces an earlier one, and entries
     * without an id share the key "".
     */
    public HashMap msgList = new HashMap();
    /**
     * Stays true unless pay_data parses; after that it is true only when pay_enable reads as "1".
     */
    public boolean isPayEnable = true;
    public MsgItem payMsg = null;

    /**
     * Raw text of the last reply given to parseJson, or "" before any reply.
     */
    private String mSourceData = "";


    /**
     * Missing keys fall back to "" or 0. For example, an entry without show_delay_sec gets 0,
     * which TipView treats as no automatic close.
     */
    private MsgItem generateMsgItem(JSONObject entityJson) {
        MsgItem item = new MsgItem();
        item.setBgPicUrl(entityJson.optString(PARAM_BG_PIC_URL, ""));
        item.setH5Url(entityJson.optString(PARAM_H5_URL, ""));
        item.setMessageId(
                entityJson.optString(PARAM_MESSAGE_ID, ""));
        item.setMessageType(entityJson.optInt(PARAM_MESSAGE_TYPE,
                0));
        item.setPushButtonText(entityJson.optString(
                PARAM_PUSH_BUTTON_TEXT, ""));
        item.setPushButtonUrl(entityJson.optString(
                PARAM_PUSH_BUTTON_URL, ""));
        item.setShowDelaySec(entityJson.optInt(PARAM_SHOW_DELAY_SEC,
                0));
        item.setShowAfterSec(entityJson.optLong(PARAM_SHOW_AFTER_SEC,
                0));
        item.setShowFrequency(entityJson.optInt(PARAM_SHOW_FREQUENCY,
                0));
        item.setEndTime(entityJson.optLong(PARAM_END_TIME, 0));
        item.setShowType(entityJson.optInt(PARAM_SHOW_TYPE, 0));
        item.setText(entityJson.optString(PARAM_TEXT, ""));
        item.setTitle(entityJson.optString(PARAM_TITLE, ""));

        // 业务ID标记
        item.setBussinessId(
                entityJson.optString(PARAM_BUSSINESS_ID, ""));
        // This field is read by a literal key name rather than a named constant.
        item.setDuration(entityJson.optLong("duration_time", 0));

        // Without an action_after_close key, or when its value is not a JSON object, the item gets
        // no MsgAction set here.
        if (!entityJson.has(PARAM_ACTION_AFTER_CLOSE)) {
            return item;
        }

        JSONObject afterCloseObj = entityJson
                .optJSONObject(PARAM_ACTION_AFTER_CLOSE);
        if (afterCloseObj == null) {
            return item;
        }
        MsgItem.MsgAction msgAction = new MsgItem.MsgAction();

        // Only keys present in the nested object are copied, so absent ones keep MsgAction's own
        // defaults.
        if (afterCloseObj.has(PARAM_ACTION_TYPE)) {
            msgAction.setActionType(afterCloseObj.optInt(PARAM_ACTION_TYPE));
        }

        // This "text" is read from the nested action object, not from the entry's top-level text.
        if (afterCloseObj.has(PARAM_ACTION_TEXT)) {
            msgAction.setText(afterCloseObj.optString(PARAM_ACTION_TEXT));
        }

        item.setMsgAction(msgAction);

        return item;
    }

    /**
     * 从Json中获取数据
     *
     * @param json
     */
    private boolean parseDataFromJson(SafeJSONObject json) {
        // Without a data key the method logs the reply, returns false and leaves msgList empty.
        if (!json.has(PARAM_DATA)) {
            Logger.w("YSDK MSGBOX", json.toString());
            return false;
        }

        try {

            // data is read as a string and parsed again, so either a JSON array or a string
            // holding array text is accepted.
            JSONArray array = new JSONArray(json.optString(PARAM_DATA));

            int nCount = array.length();
            for (int i = 0; i < nCount; i++) {
                JSONObject entityJson = array.optJSONObject(i);
                // Elements that are not JSON objects are skipped rather than failing the whole
                // list.
                if (entityJson == null) {
                    continue;
                }

                MsgItem item = generateMsgItem(entityJson);
                msgList.put(item.getMessageId(), item);
            }

            return true;
        } catch (Exception e) {
            Logger.w("YSDK MSGBOX", "parseJsonArray false");
            return false;
        }

    }

    /**
     * 解析推送协议
     *
     * @param json
     */
    private void parseGetMenuResponseJson(SafeJSONObject json) {
        // Both steps run regardless of each other's result, so a missing data array does not
        // prevent pay_data from being read.
        parseDataFromJson(json);
        parsePayDataFromJson(json);
    }

    /**
     * 从Json中获取pay数据
     *
     * @param json
     */
    private boolean parsePayDataFromJson(SafeJSONObject json) {
        // Without pay_data, payMsg stays null and isPayEnable keeps its default of true.
        if (json.opt(PARAM_PAY_DATA) == null) {
            Logger.w("YSDK MSGBOX", json.toString());
            return false;
        }

        try {
            JSONObject payDatajson = new JSONObject(json.optString(PARAM_PAY_DATA, ""));
            // Compared as text, so a string "1" or a number 1 both give true, while "0" or a
            // missing key give false.
            isPayEnable = payDatajson.optString(PARAM_PAY_ENABLE, "0").equals("1");
            // The same pay_data object supplies both the enable flag and the message fields.
            payMsg = generateMsgItem(payDatajson);

            return true;
        } catch (Exception e) {
            Logger.w("YSDK MSGBOX", json.toString() + "Error:" + e.getMessage());
            return false;
        }
    }

    public String getSourceData() {
        return mSourceData;
    }

    @Override
    public void parseJson(SafeJSONObject json) {
        mSourceData = json.toString();
        super.parseBaseJson(json);
        // ret is filled by parseBaseJson. A non-zero value leaves msgList empty and payMsg null,
        // and only logs the reply.
        if (ret == 0) {
            parseGetMenuResponseJson(json);
        } else {
            Logger.w("YSDK MSGBOX", json.toString());
        }
    }
}
