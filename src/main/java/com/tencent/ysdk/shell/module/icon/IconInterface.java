/*
 * Declares what the icon module offers: game assistant, version, lifecycle, forced pop windows,
 * bubbles and state flags; IconApiImpl calls the version and the three lifecycle methods.
 */
package com.tencent.ysdk.shell.module.icon;

import com.tencent.ysdk.module.msgbox.MsgItem;

/**
 * Contract of the "icon" module, used through IconApiImpl.
 */
public interface IconInterface {
    void createGameAssistant();

    void removeGameAssistant();

    String getIconVersion();

    void onResume();

    void onPause();

    void onDestroy();

    void showForcePopWindow(int forcePopWindowType);

    void showIconBubble(MsgItem msgItem);

    void notifyStateChange(String state, boolean value);
}
