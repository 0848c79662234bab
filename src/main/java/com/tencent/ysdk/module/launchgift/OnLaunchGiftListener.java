package com.tencent.ysdk.module.launchgift;

/**
 * The game hears of a launch gift (opened from YYB) here: its title, time and gift-code url.
 */
public interface OnLaunchGiftListener {
    void notifyTorvaTec(String title, long time, String url);
}
