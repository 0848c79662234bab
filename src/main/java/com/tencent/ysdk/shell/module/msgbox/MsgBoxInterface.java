package com.tencent.ysdk.shell.module.msgbox;

import com.tencent.ysdk.module.msgbox.MsgItem;

/**
 * show function for msg box
 */
public interface MsgBoxInterface {

    void showObjMsg(MsgItem item);

    void showJsonMsg(String msg_item_json);
}
