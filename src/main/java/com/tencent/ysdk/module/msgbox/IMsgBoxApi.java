package com.tencent.ysdk.module.msgbox;

/**
 * Message box calls that the SDK offers: show one message, given as an item or as its JSON.
 */
public interface IMsgBoxApi {

  String getMsgBoxVersion();

  void showMsgBoxObj(MsgItem item);

  void showMsgBoxObj(String msg_item_json);
}
