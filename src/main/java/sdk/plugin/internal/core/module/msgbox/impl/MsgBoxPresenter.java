/*
 * Interface for a view that can show one MsgItem; MsgBoxViewer implements it.
 */
package sdk.plugin.internal.core.module.msgbox.impl;

import com.tencent.ysdk.module.msgbox.MsgItem;

interface MsgBoxPresenter extends com.tencent.ysdk.shell.framework.mvp.BaseView {

    void showItem(MsgItem item);
}
