package com.tencent.ysdk.shell.module.user.impl;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.PersonInfo;

/**
 * A profile as the user modules parse and cache it.
 */
public class UserInnerPersonInfo extends PersonInfo {

    /**
     * The three picture sizes from one picture URL: a trailing size segment ("/100") is replaced
     * by the platform's sizes, QQ 40/100/140 and WX 46/96/0 (0 is the original picture).
     */
    public void setPicURLs(ePlatform platform, String url) {
        if (url == null) {
            url = "";
        }
        String base = url.replaceFirst("/\\d+$", "");
        String[] sizes = platform == ePlatform.WX ? new String[]{"46", "96", "0"}
                : new String[]{"40", "100", "140"};
        pictureSmall = base + "/" + sizes[0];
        pictureMiddle = base + "/" + sizes[1];
        pictureLarge = base + "/" + sizes[2];
    }

    @Override
    public String toString() {
        return super.toString() + ",pictureSmall:" + pictureSmall + ",pictureLarge:" + pictureLarge;
    }
}
