/*
 * Runs on BackgroundExecutor to download the sidebar background image from the given URL, and
 * hands the result to BackgroundCallback.
 */
package app.floatmenu;

import app.common.DensityUtil;

class BackgroundLoader implements Runnable {
    final FloatMenuView owner;
    final String iconUrl;

    BackgroundLoader(FloatMenuView owner, String iconUrl) {
        this.owner = owner;
        this.iconUrl = iconUrl;
    }

    @Override
    public void run() {
        DensityUtil.downloadBitmap(iconUrl, new BackgroundCallback(this));
    }
}
