package com.tencent.ysdk.shell.libware.device.notch;

import android.graphics.Rect;

/**
 * The notch box in screen pixels; an empty box means no notch.
 */
public class NotchInfo {
    private final Rect mRect;

    public NotchInfo(Rect rect) {
        mRect = rect == null ? new Rect() : rect;
    }

    public Rect getRect() {
        return mRect;
    }

    public boolean hasNotch() {
        return !mRect.isEmpty();
    }
}
