package com.tencent.ysdk.shell.module.icon.impl.bubble;

import com.tencent.ysdk.module.icon.IBubbleCommand;

/**
 * A bubble command runs its work only when the subclass does not intercept it.
 */
public abstract class AbstractBubbleCommand implements IBubbleCommand {

    @Override
    public void execute() {
        if (!interceptBubble()) {
            executeInner();
        }
    }

    protected abstract void executeInner();

    /**
     * @return true to drop this bubble
     */
    protected abstract boolean interceptBubble();
}
