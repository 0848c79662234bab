package sdk.plugin.internal.core.module.msgbox.impl;

import com.tencent.ysdk.module.msgbox.MsgItem;

public class MsgBoxPresenterImpl implements MsgBoxCallback, MsgBoxCore.MsgItemListener {

    private MsgBoxPresenter viewer;

    public MsgBoxPresenterImpl(MsgBoxPresenter viewer) {
        this.viewer = viewer;
        this.viewer.a(this);
    }

    @Override
    public void a() {

    }

    @Override
    public void onMsgItem(MsgItem item) {
        this.viewer.showItem(item);
    }
}
