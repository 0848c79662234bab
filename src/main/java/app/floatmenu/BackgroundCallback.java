/*
 * Receives the result of a bitmap download for the sidebar background and, on success, posts a
 * BackgroundSetter to that view; failures are ignored.
 */
package app.floatmenu;

import android.graphics.Bitmap;

import app.common.DensityUtil;

class BackgroundCallback implements DensityUtil.BitmapCallback {
    final BackgroundLoader owner;

    BackgroundCallback(BackgroundLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(final Bitmap bitmap) {
        owner.owner.sidebarBackground.post(new BackgroundSetter(this, bitmap));
    }

    @Override
    public void onFailure() {

    }
}
