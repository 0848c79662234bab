package com.tencent.ysdk.shell.framework.floatingwindow;

import com.tencent.ysdk.shell.libware.file.Logger;

/**
 * Base of the floating-window commands: an error while showing the window is logged, not thrown
 * into the caller.
 */
public abstract class AbstractFloatingWindowCommand implements IShowFloatingWindowCommand {
    private static final String TAG = "FloatingWindowManager";
    private final int mType;

    /**
     * @param type 1 icon, 2 message box
     */
    public AbstractFloatingWindowCommand(int type) {
        mType = type;
    }

    @Override
    public void execute() {
        try {
            executeWithTryCatch();
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    @Override
    public int getFloatingWindowType() {
        return mType;
    }

    protected abstract void executeWithTryCatch();
}
