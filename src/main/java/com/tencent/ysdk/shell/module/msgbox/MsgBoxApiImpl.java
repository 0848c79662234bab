/*
 * Lazily created singleton that forwards message-box display calls to the module registered as
 * "msgBox" in ModuleManager. The module reference is cached after the first lookup that finds one.
 * While no such module exists, both show methods do nothing and each call looks it up again.
 * getMsgBoxVersion always returns an empty string.
 */
package com.tencent.ysdk.shell.module.msgbox;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.msgbox.IMsgBoxApi;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;

@YSDKSupportVersion("1.3.3")
public class MsgBoxApiImpl implements IMsgBoxApi {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object.
     */
    private volatile static MsgBoxApiImpl instance;

    private MsgBoxApiImpl() {
    }

    public static MsgBoxApiImpl getInstance() {
        if (instance == null) {
            synchronized (MsgBoxApiImpl.class) {
                if (instance == null) {
                    instance = new MsgBoxApiImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Null until a lookup finds a module implementing MsgBoxInterface; a module of any other type
     * is never stored.
     */
    private MsgBoxInterface msgBoxModule = null;

    private MsgBoxInterface getMsgBoxModule() {
        if (msgBoxModule != null) {
            return msgBoxModule;
        }
        ModuleManager manager = ModuleManager.getInstance();
        if (manager != null) {
            Module _module = manager.getModuleByName("msgBox");
            if (_module instanceof MsgBoxInterface) {
                msgBoxModule = (MsgBoxInterface) _module;
            }
        }
        return msgBoxModule;
    }

    @Override
    public String getMsgBoxVersion() {
        return "";
    }

    /**
     * Description: 轻量级运营页功能，展现弹窗
     *
     * @param item 单个消息
     */
    @Override
    public void showMsgBoxObj(MsgItem item) {
        MsgBoxInterface msgBoxApi = this.getMsgBoxModule();
        if (msgBoxApi != null) {
            msgBoxApi.showObjMsg(item);
        }
    }

    /**
     * Description: 轻量级运营页功能，展现弹窗
     *
     * @param msg_item_json 单个MsgItem json结构
     */
    @Override
    public void showMsgBoxObj(String msg_item_json) {
        MsgBoxInterface msgBoxApi = this.getMsgBoxModule();
        if (msgBoxApi != null) {
            msgBoxApi.showJsonMsg(msg_item_json);
        }
    }
}
