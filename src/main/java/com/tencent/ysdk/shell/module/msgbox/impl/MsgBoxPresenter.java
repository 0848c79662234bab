/*
 * Presenter that registers itself with its view when constructed and passes each new MsgItem from
 * the data source straight to the view's showMsg.
 */
package com.tencent.ysdk.shell.module.msgbox.impl;

import com.tencent.ysdk.module.msgbox.MsgItem;

public class MsgBoxPresenter implements MsgBoxContract.Presenter, MsgBoxDataSource.OnNewDataListener {

    private MsgBoxContract.View viewer;

    public MsgBoxPresenter(MsgBoxContract.View viewer) {
        this.viewer = viewer;
        this.viewer.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void onNewData(MsgItem item) {
        this.viewer.showMsg(item);
    }
}
