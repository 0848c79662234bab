package com.tencent.ysdk.shell.framework.floatingwindow;

/**
 * A command that shows a floating window; FloatingWindowManager runs it when the main activity is
 * in front.
 */
public interface IShowFloatingWindowCommand {
    void execute();

    /**
     * 1 icon, 2 message box.
     */
    int getFloatingWindowType();
}
