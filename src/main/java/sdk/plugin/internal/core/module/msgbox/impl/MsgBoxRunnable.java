/*
 * Runnable posted by MsgBoxViewer.showItem that shows one item according to its message type and
 * reports the push.
 */
package sdk.plugin.internal.core.module.msgbox.impl;

import com.tencent.ysdk.module.msgbox.MsgItem;

class MsgBoxRunnable implements Runnable {

    final MsgBoxViewer viewer;
    final MsgItem item;

    MsgBoxRunnable(MsgBoxViewer viewer, MsgItem item) {
        this.viewer = viewer;
        this.item = item;
    }

    /**
     * Sets the viewer's currentItem first, because the viewer methods read currentItem rather than
     * this item. The popup command calls showPopView only when the floating-window manager
     * executes it, so it reads whatever currentItem holds at that time. Type 3 shows its toast at
     * once, and any other type does nothing and sends no report.
     */
    @Override
    public void run() {
        try {
            viewer.currentItem = item;
            switch (item.getMessageType()) {
                case 1:
                    //start popup view
                    MsgBoxPopupWindow msgBoxPopupWindow = new MsgBoxPopupWindow(this, 2);
                    com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowManager.getInstance().addCommand(msgBoxPopupWindow);
                    MsgBoxReporter.reportMsgPush("YSDK_MsgBox_POP", 0, "showPopView", item.getMessageId(), item.getH5Url());
                    break;
                case 2:
                    //show tips
                    MsgBoxTipsWindow msgboxTipsWindow = new MsgBoxTipsWindow(this, 2);
                    com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowManager.getInstance().addCommand(msgboxTipsWindow);
                    MsgBoxReporter.reportMsgPush("YSDK_MsgBox_SHOW_TIPS", 0, "showTipsView", item.getMessageId(), item.getH5Url());
                    break;
                case 3:
                    //show toast
                    viewer.showToastView();
                    MsgBoxReporter.reportMsgPush("YSDK_MsgBox_SHOW_TOAST", 0, "showToast", item.getMessageId(), item.getH5Url());
                    break;
                case 4:
                    MsgBoxH5Window msgBoxH5Window = new MsgBoxH5Window(this, 2);
                    com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowManager.getInstance().addCommand(msgBoxH5Window);
                    MsgBoxReporter.reportMsgPush("YSDK_MsgBox_SHOW_H5", 0, "", item.getMessageId(), item.getH5Url());
                    break;

            }
        } catch (Exception e) {
            // Any exception, including one from a null item, is printed and not rethrown.
            e.printStackTrace();
        }

    }
}
