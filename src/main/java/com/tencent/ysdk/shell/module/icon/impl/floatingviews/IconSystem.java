package com.tencent.ysdk.shell.module.icon.impl.floatingviews;

/**
 * Constants shared by the icon views.
 */
public class IconSystem {
    /**
     * A browser state reason containing this 2-character marker asks to close the icon; the text
     * after the marker is shown in the toast.
     */
    public static final String CLOSE_ICON_WEB_SOLUTION_KEYWORD = "##";

    private IconSystem() {
    }
}
