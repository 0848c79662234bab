package com.tencent.ysdk.shell.module.immersiveicon.impl;

/**
 * One entry of the game assist menu: the tag the game asks for (desc), the page it opens, and its
 * red point (icon id and timestamp, set only for a red item).
 */
public class FeatureItem {
    private String desc;
    private String jmpUrl;
    private boolean red = false;
    private String iconID = "";
    private String ts = "";

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getJmpUrl() {
        return jmpUrl;
    }

    public void setJmpUrl(String jmpUrl) {
        this.jmpUrl = jmpUrl;
    }

    public boolean isRed() {
        return red;
    }

    public void setRed(boolean red) {
        this.red = red;
    }

    public String getIconID() {
        return iconID;
    }

    public void setIconID(String iconID) {
        this.iconID = iconID;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }
}
