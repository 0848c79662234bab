package sdk.plugin.internal.core.module.msgbox;

import com.tencent.ysdk.module.msgbox.MsgItem;

/**
 * show function for msg box
 */
public interface MsgBoxApi {

    void showItem(MsgItem item);

    void loadData(String msg_item_json);

    void performShow();
}
