package sdk.plugin.internal.core.module.msgbox.impl;

import com.tencent.ysdk.module.msgbox.MsgItem;

interface MsgBoxPresenter extends com.tencent.ysdk.shell.framework.j.b_2 {

    void showItem(MsgItem item);
}
