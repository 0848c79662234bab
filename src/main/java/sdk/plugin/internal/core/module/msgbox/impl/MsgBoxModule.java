/*
 * Module entry point that, when the YSDK_MSG_BOX_SWITCH switch is on (it defaults to on), wires a
 * MsgBoxViewer into a MsgBoxPresenterImpl and that presenter into a MsgBoxCore as its item
 * listener. With the switch off all three stay null, and each public method then does nothing.
 */
package sdk.plugin.internal.core.module.msgbox.impl;

import com.tencent.ysdk.module.msgbox.MsgItem;

import sdk.plugin.internal.core.common.log.Logger;
import sdk.plugin.internal.core.module.BaseLoginModule;
import sdk.plugin.internal.core.module.msgbox.MsgBoxApi;

public class MsgBoxModule extends BaseLoginModule implements MsgBoxApi {

    private MsgBoxViewer viewer;

    private MsgBoxPresenterImpl presenter;

    private MsgBoxCore core;

    public MsgBoxModule() {
        this.moduleName = "msgBox";
    }

    /**
     * showItem, loadData and performShow only act after this method has built the objects;
     * super.init() runs first.
     */
    @Override
    public void init() {
        super.init();

        if (com.tencent.ysdk.shell.framework.config.Config.isSwitchEnabled("YSDK_MSG_BOX_SWITCH", true)) {
            this.viewer = new MsgBoxViewer();
            this.presenter = new MsgBoxPresenterImpl(this.viewer);
            this.core = new MsgBoxCore(this.presenter);
        } else {
            Logger.warn("", "MsgBox is closed");
        }
    }

    @Override
    public void showItem(MsgItem item) {
        if (this.presenter != null) {
            this.presenter.onMsgItem(item);
        }
    }

    @Override
    public void loadData(String json) {
        if (this.core != null) {
            this.core.loadData(json);
        }
    }

    /**
     * Shows the viewer's last item again. Before any item has run, currentItem is null and
     * showItem only logs a warning.
     */
    @Override
    public void performShow() {
        if (this.viewer != null) {
            this.viewer.showItem(this.viewer.currentItem);
        }
    }
}
