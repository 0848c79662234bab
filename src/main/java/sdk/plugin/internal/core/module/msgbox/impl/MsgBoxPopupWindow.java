/*
 * Floating-window command that, when the framework executes it, opens the pop view of the
 * MsgBoxViewer held by the given MsgBoxRunnable.
 */
package sdk.plugin.internal.core.module.msgbox.impl;

class MsgBoxPopupWindow extends com.tencent.ysdk.shell.framework.floatingwindow.AbstractFloatingWindowCommand {

    final MsgBoxRunnable runnable;

    MsgBoxPopupWindow(MsgBoxRunnable runnable, int type) {
        super(type);
        this.runnable = runnable;
    }

    @Override
    protected void executeWithTryCatch() {
        this.runnable.viewer.showPopView();
    }
}
