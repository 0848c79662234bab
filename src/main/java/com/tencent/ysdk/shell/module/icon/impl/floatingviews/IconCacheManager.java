package com.tencent.ysdk.shell.module.icon.impl.floatingviews;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;

import java.io.InputStream;
import java.net.URL;

/**
 * Preloads menu pages, so that the server and the connection are warm when a tab opens.
 */
public class IconCacheManager {
    private static final String TAG = "YSDK IconCacheManager";

    private IconCacheManager() {
    }

    /**
     * Fetches the page on a worker thread and drops the body; failures are only logged.
     */
    public static void preloadIconContent(final String url) {
        YSDKThreadManager.getInstance().start(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    byte[] buffer = new byte[4096];
                    while (in.read(buffer) > 0) {
                        // read to the end
                    }
                    Logger.d(TAG, "preloaded " + url);
                } catch (Exception e) {
                    Logger.e(TAG, e);
                }
            }
        });
    }
}
