/*
 * Groups the presenter and view interfaces of the message box; the view receives each MsgItem to
 * display through showMsg.
 */
package com.tencent.ysdk.shell.module.msgbox.impl;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.mvp.BasePresenter;
import com.tencent.ysdk.shell.framework.mvp.BaseView;

public class MsgBoxContract {
    interface Presenter extends BasePresenter {
    }

    interface View extends BaseView<Presenter> {
        void showMsg(MsgItem msgItem);
    }
}
