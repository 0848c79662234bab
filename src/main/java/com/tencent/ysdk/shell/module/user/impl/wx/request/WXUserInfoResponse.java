/*
 * Parses a WX profile answer into a UserInnerPersonInfo and writes it to the WX profile cache as
 * part of parsing, before exposing it.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.user.impl.UserInnerPersonInfo;
import com.tencent.ysdk.shell.module.user.impl.wx.db.WXUserTableModel;

import org.json.JSONException;

/**
 * Result of a WX profile query. userInfo is set, and cached in the WX table, only when ret is 0
 * and every field was read.
 */
public class WXUserInfoResponse extends HttpResponse {
    public UserInnerPersonInfo userInfo;

    @Override
    public void parseJson(SafeJSONObject obj) {
        super.parseBaseJson(obj);
        // With a non-zero ret nothing is cached and userInfo stays null.
        if (ret != 0) {
            Logger.w("YSDK_USER_WX", obj.toString());
            return;
        }
        try {
            // The profile is built in a local, so a JSONException part way through leaves userInfo
            // null instead of half filled.
            UserInnerPersonInfo info = new UserInnerPersonInfo();
            info.openId = obj.getString("openid");
            info.nickName = obj.getString("nickname");
            info.gender = obj.getString("gender");
            // picture goes through setPicURLs with the WX platform instead of straight into a
            // field.
            info.setPicURLs(ePlatform.WX, obj.getString("picture"));
            info.country = obj.getString("country");
            info.province = obj.getString("province");
            info.city = obj.getString("city");
            // Saved before userInfo is assigned, so a set userInfo means the save call has
            // returned.
            WXUserTableModel.savePersonInfo(info);
            userInfo = info;
        } catch (JSONException e) {
            Logger.e("YSDK_USER_WX", "WXUserInfoResponse parse json error");
        }
    }

    @Override
    public String toString() {
        return super.toString() + "&userInfo=" + userInfo;
    }
}
