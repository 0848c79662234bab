/*
 * Registers the message box as the module "msgBox". When YSDK_MSG_BOX_SWITCH is on (it defaults to
 * true), init wires a view, a presenter over that view, and a data source that feeds the
 * presenter. JSON messages go through the data source, while MsgItem objects go straight to the
 * presenter. Both calls do nothing if init has not created these parts.
 */
package com.tencent.ysdk.shell.module.msgbox.impl;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.msgbox.MsgBoxInterface;

public class MsgBoxModule extends com.tencent.ysdk.shell.module.Module implements MsgBoxInterface {

    public static final String TAG = "YSDK MSGBOX";

    private MsgBoxPresenter mPresenter;
    private MsgBoxView mView;
    private MsgBoxDataSource mDataSource;

    public MsgBoxModule() {
        this.name = "msgBox";
    }

    @Override
    public void init() {
        super.init();

        if (Config.isSwitchEnabled("YSDK_MSG_BOX_SWITCH", true)) {
            mView = new MsgBoxView();
            mPresenter = new MsgBoxPresenter(mView);

            // The presenter is passed as the data source's listener, so every loaded item is
            // delivered to the presenter.
            mDataSource = new MsgBoxDataSource(mPresenter);
        } else {
            Logger.w(TAG, "MsgBox is closed");
        }
    }

    @Override
    public void showJsonMsg(String jsonTxt) {
        if (mDataSource != null) {
            mDataSource.showJsonMsg(jsonTxt);
        }
    }

    @Override
    public void showObjMsg(MsgItem msgItem) {
        if (mPresenter != null) {
            mPresenter.onNewData(msgItem);
        }
    }
}
