package sdk.plugin.internal.core.module.msgbox;

import sdk.plugin.internal.core.module.BaseLoginModule;
import sdk.plugin.internal.core.module.ModuleManager;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.msgbox.IMsgBoxApi;
import com.tencent.ysdk.module.msgbox.MsgItem;

@YSDKSupportVersion("1.3.3")
public class MsgBoxManager implements IMsgBoxApi {

    private volatile static MsgBoxManager instance;

    private MsgBoxManager() {
    }

    public static MsgBoxManager getInstance() {
        if (instance == null) {
            synchronized (MsgBoxManager.class) {
                if (instance == null) {
                    instance = new MsgBoxManager();
                }
            }
        }
        return instance;
    }

    private MsgBoxApi msgBoxModule = null;

    private MsgBoxApi getMsgBoxModule() {
        if (msgBoxModule != null) {
            return msgBoxModule;
        }
        ModuleManager manager = ModuleManager.getInstance();
        if (manager != null) {
            BaseLoginModule _module = manager.getModule("msgBox");
            if (_module instanceof MsgBoxApi) {
                msgBoxModule = (MsgBoxApi) _module;
            }
        }
        return msgBoxModule;
    }

    public void showMsgBox() {
        MsgBoxApi msgBoxApi = this.getMsgBoxModule();
        if (msgBoxApi != null) {
            msgBoxApi.performShow();
        }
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
        MsgBoxApi msgBoxApi = this.getMsgBoxModule();
        if (msgBoxApi != null) {
            msgBoxApi.showItem(item);
        }
    }

    /**
     * Description: 轻量级运营页功能，展现弹窗
     *
     * @param msg_item_json 单个MsgItem json结构
     */
    @Override
    public void showMsgBoxObj(String msg_item_json) {
        MsgBoxApi msgBoxApi = this.getMsgBoxModule();
        if (msgBoxApi != null) {
            msgBoxApi.loadData(msg_item_json);
        }
    }
}
