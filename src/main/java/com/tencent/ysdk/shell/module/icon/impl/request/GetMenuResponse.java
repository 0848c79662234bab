/*
 * parseJson reads the base reply fields first. It then copies the icon flags, message count, URLs,
 * menu style settings and menu entries out of the data object. Flags arrive as ints and become
 * true only when the value is exactly 1. If ret is nonzero or data is absent, the raw reply is
 * logged and every field keeps its default. Callers read the icon fields directly and the menu
 * style settings through getters.
 */
package com.tencent.ysdk.shell.module.icon.impl.request;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.MenuItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The icon menu reply: icon settings plus one MenuItem per entry of data.menu_list, in server
 * order.
 */
public class GetMenuResponse extends HttpResponse {
    private static final String TAG = "YSDK ICON";

    public boolean iconIsNew = false;
    public boolean iconCanBeShowed = false;
    public int msg_num = 0;
    public String mMenuMsgUrl = "";
    public String mIconUrl = "";
    /**
     * Never null; empty when ret is nonzero or the reply has no menu.
     */
    public List mItems = new ArrayList();

    private int mMenuDarkMode = 0;
    private int mMenuIsPreload = 0;
    private String mMenuBufuPicUrl = "";
    private String mMenuBackgroundColor = "";
    private String mMenuBackgroundPicUrl = "";
    private int mIconSizeHeight = 0;
    private int mIconSizeWidth = 0;
    private int mIconPicSource = 0;

    @Override
    public void parseJson(SafeJSONObject rspJson) {
        // parseBaseJson sets ret, which the check below reads, so it has to run first.
        super.parseBaseJson(rspJson);
        JSONObject data = rspJson.optJSONObject("data");
        // Returning here keeps the defaults: empty strings, zeros, false and an empty list.
        if (ret != 0 || data == null) {
            Logger.w(TAG, rspJson.toString());
            return;
        }
        // optString gives "" for a missing key, so the URL fields stay non-null.
        mIconUrl = data.optString("icon_url");
        // optInt gives 0 for a missing key, so a flag is set only by the value 1; for example, 2
        // leaves it false.
        iconIsNew = data.optInt("icon_is_new") == 1;
        iconCanBeShowed = data.optInt("icon_can_be_showed") == 1;
        msg_num = data.optInt("msg_num");
        mMenuMsgUrl = data.optString("menu_msg_url");
        mMenuDarkMode = data.optInt("dark_mode");
        mMenuIsPreload = data.optInt("is_preload");
        mMenuBufuPicUrl = data.optString("bufu_pic_url");
        mMenuBackgroundColor = data.optString("background_color");
        mMenuBackgroundPicUrl = data.optString("background_pic_url");
        mIconSizeHeight = data.optInt("icon_size_height");
        mIconSizeWidth = data.optInt("icon_size_width");
        mIconPicSource = data.optInt("icon_pic_source");
        JSONArray list = data.optJSONArray("menu_list");
        // A missing menu_list is handled in the loop condition and leaves mItems empty.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            // Entries that are not objects are skipped, so [{…}, 5, {…}] gives two items and the
            // list can be shorter than menu_list.
            if (item != null) {
                mItems.add(new MenuItem(item));
            }
        }
    }

    public int getMenuDarkMode() {
        return mMenuDarkMode;
    }

    public int getMenuIsPreload() {
        return mMenuIsPreload;
    }

    public String getMenuBufuPicUrl() {
        return mMenuBufuPicUrl;
    }

    public String getMenuBackgroundColor() {
        return mMenuBackgroundColor;
    }

    public String getMenuBackgroundPicUrl() {
        return mMenuBackgroundPicUrl;
    }

    public int getIconSizeHeight() {
        return mIconSizeHeight;
    }

    public int getIconSizeWidth() {
        return mIconSizeWidth;
    }

    public int getIconPicSource() {
        return mIconPicSource;
    }

    @Override
    public String toString() {
        // Prints ret, the show flag, the icon URL and only the item count, not the items
        // themselves.
        return "GetMenuResponse{ret=" + ret + ", iconCanBeShowed=" + iconCanBeShowed + ", iconUrl='" + mIconUrl
                + "', items=" + mItems.size() + "}";
    }
}
