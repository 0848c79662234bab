package app.floatmenu;

import android.os.MessageQueue;

import app.util.UrlUtils;

// Preloads the first tab's page once the main thread is idle, unless a tab was already loaded.
class PreloadIdleHandler implements MessageQueue.IdleHandler {
    final FloatMenuView owner;

    PreloadIdleHandler(FloatMenuView owner) {
        this.owner = owner;
    }

    @Override
    public boolean queueIdle() {
        // Returning false removes the handler after one idle pass, so each scheduling tries the
        // preload at most once.
        if (owner.tabLoaded) {
            return false;
        } else {
            // isPreloadUrl=1 marks a preload; the shown tab uses 0. Requires at least one tab.
            String url = UrlUtils.appendParams(((MenuItem) owner.tabs.get(0)).getJumpUrl(), "isPreloadUrl=1&uniq_id=" + ((MenuItem) owner.tabs.get(0)).getUniqId() + "&tabName=" + UrlUtils.encodeUrlComponent(((MenuItem) owner.tabs.get(0)).getTitle()));
            owner.loadH5Url(url);
            return false;
        }
    }
}
