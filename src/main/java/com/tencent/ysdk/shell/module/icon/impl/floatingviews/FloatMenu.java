/*
 * Holds the floating-icon menu data in one lazily created instance shared by all callers. The
 * fields cover the menu item list, page URL, tag, version, message count, visibility flags, and
 * appearance settings. parseFloatMenuData copies only the appearance and icon-size values from a
 * GetMenuResponse. The item list, URL, tag, version, count and flags come in through their
 * setters. getIconIsNew derives its answer from the current items each time it is called.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews;

import com.tencent.ysdk.shell.module.icon.impl.IconRedPointManager;
import com.tencent.ysdk.shell.module.icon.impl.request.GetMenuResponse;

import java.util.List;

/**
 * 悬浮球下发的菜单数据实体
 */
public class FloatMenu {

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static FloatMenu getMenuInstance() {
        if (instance == null) {
            instance = new FloatMenu();
        }
        return instance;
    }

    //数据
    private static FloatMenu instance;

    //悬浮球
    private boolean mIconIsNew = false;
    private boolean mIconCanBeShowed = false;

    //弹框内容
    private List mMenuItems;
    private String mMenuUrl;
    private String mMenuTag;
    private String mMenuVersion;

    //角标内容
    private int mMsgNum;
    /**
     * Starts true, while mIconCanBeShowed starts false until a setter changes it.
     */
    private boolean mSandboxIconCanBeShowed = true;

    /**
     * Starts true. parseFloatMenuData replaces it with whether the response's dark-mode value
     * equals 1.
     */
    private boolean mMenuIsDarkMode = true;
    private boolean mMenuCanBePreload = false;
    private String mMenuBufuPicUrl = "";
    private String mMenuBackgroundColor = "";
    private String mMenuBackgroundPicUrl = "";

    /**
     * Both sizes stay 0 until parseFloatMenuData copies them from a response.
     */
    private int mIconSizeHeight = 0;
    private int mIconSizeWidth = 0;

    private int mIconPicSource = 0;

    private FloatMenu() {
    }

    /**
     * Returns true as soon as any item's icon id and timestamp make IconRedPointManager ask for a
     * red point, stopping the loop at that item. Returns false for a null or empty list.
     */
    public boolean getIconIsNew() {
        boolean isNew = false;
        List menuItems = getMenuItems();
        if (menuItems != null) {
            for (int i = 0; i < menuItems.size(); i++) {
                MenuItem item = (MenuItem) menuItems.get(i);
                if (IconRedPointManager.needShowRedPoint(item.getIconID(), item.getTs())) {
                    isNew = true;
                    break;
                }
            }
        }
        return isNew;
    }

    public int getIconPicSource() {
        return mIconPicSource;
    }

    public int getIconSizeHeight() {
        return mIconSizeHeight;
    }

    public int getIconSizeWidth() {
        return mIconSizeWidth;
    }

    public String getMenuBackgroundColor() {
        return mMenuBackgroundColor;
    }

    public String getMenuBackgroundPicUrl() {
        return mMenuBackgroundPicUrl;
    }

    public String getMenuBufuPicUrl() {
        return mMenuBufuPicUrl;
    }

    public List getMenuItems() {
        return mMenuItems;
    }

    public String getMenuTag() {
        return mMenuTag;
    }

    public String getMenuUrl() {
        return mMenuUrl;
    }

    public String getMenuVersion() {
        return mMenuVersion;
    }

    public int getMsgNum() {
        return mMsgNum;
    }

    public boolean isIconCanBeShowed() {
        return mIconCanBeShowed;
    }

    public boolean isMenuCanBePreload() {
        return mMenuCanBePreload;
    }

    public boolean isMenuDarkMode() {
        return mMenuIsDarkMode;
    }

    public boolean isSandboxIconCanBeShowed() {
        return mSandboxIconCanBeShowed;
    }

    /**
     * menuRet must be non-null. Integer flags become true only when exactly 1, so a dark-mode
     * value of 2 gives false. Fields not read from the response keep their earlier values.
     */
    public void parseFloatMenuData(GetMenuResponse menuRet) {
        mMenuIsDarkMode = (menuRet.getMenuDarkMode() == 1);
        mMenuCanBePreload = (menuRet.getMenuIsPreload() == 1);
        mMenuBufuPicUrl = menuRet.getMenuBufuPicUrl();
        mMenuBackgroundColor = menuRet.getMenuBackgroundColor();
        mMenuBackgroundPicUrl = menuRet.getMenuBackgroundPicUrl();
        mIconSizeHeight = menuRet.getIconSizeHeight();
        mIconSizeWidth = menuRet.getIconSizeWidth();
        mIconPicSource = menuRet.getIconPicSource();
    }

    public void setIconCanBeShowed(boolean mIconCanBeShowed) {
        this.mIconCanBeShowed = mIconCanBeShowed;
    }

    public void setIconIsNew(boolean mIconIsNew) {
        this.mIconIsNew = mIconIsNew;
    }

    public void setMenuItems(List menuItems) {
        this.mMenuItems = menuItems;
    }

    public void setMenuTag(String mMenuTag) {
        this.mMenuTag = mMenuTag;
    }

    public void setMenuUrl(String mMenuUrl) {
        this.mMenuUrl = mMenuUrl;
    }

    public void setMenuVersion(String menuVersion) {
        this.mMenuVersion = menuVersion;
    }

    public void setMsgNum(int mMsgNum) {
        this.mMsgNum = mMsgNum;
    }

    public void setSandboxIconCanBeShowed(boolean mSandboxIconCanBeShowed) {
        this.mSandboxIconCanBeShowed = mSandboxIconCanBeShowed;
    }
}
