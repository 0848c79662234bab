/*
 * Turns the menu reply into a list of FeatureItem objects. parseJson first lets the base class
 * read the shared fields, including ret. Only when ret is 0 does it walk data.menu_list, building
 * one item per array entry from its desc, jmp_url and red_point fields. A parsing error is caught
 * and printed, so any items added before the error stay in featureItems.
 */
package com.tencent.ysdk.shell.module.immersiveicon.impl.request;

import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.immersiveicon.impl.FeatureItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFeatureResponse extends HttpResponse {

    private static final String PARAM_MENU_LIST = "menu_list";
    private static final String PARAM_MENU_TAG = "desc";
    private static final String PARAM_MENU_URL = "jmp_url";
    private static final String PARAM_RED_TAG = "red_point";
    private static final String PARAM_RED_HAS_RED = "has_red";
    private static final String PARAM_RED_FLAG = "show_me";
    private static final String PARAM_RED_ID = "id";
    private static final String PARAM_RED_TS = "last_ts";
    private static final String PARAM_DATA = "data";

    /**
     * Filled in the order the server lists the entries. It stays empty when ret is nonzero, when
     * data is missing or when menu_list is absent.
     */
    public List featureItems;

    public GetFeatureResponse() {
        featureItems = new ArrayList();
    }

    private void parseGetMenuResponseJson(SafeJSONObject jsonObject) {
        try {
            //data对象
            if (jsonObject.has(PARAM_DATA)) {
                SafeJSONObject dataJsonObj = new SafeJSONObject(jsonObject.getJSONObject(PARAM_DATA));

                //menu_list
                if (dataJsonObj.has(PARAM_MENU_LIST)) {
                    //get menu list
                    JSONArray ja = new JSONArray(dataJsonObj.getString(PARAM_MENU_LIST));
                    for (int i = 0; i < ja.length(); i++) {
                        // If an entry is not an object, org.json throws here rather than returning
                        // null. The catch below then ends the loop, and the remaining entries are
                        // skipped.
                        JSONObject menuObj = ja.getJSONObject(i);
                        if (menuObj != null) {
                            parseMenuList(menuObj);
                        }
                    }
                }
            } else {
                Logger.w("YSDK IMMERSIVE ICON", jsonObject.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseMenuList(JSONObject json) throws JSONException {
        FeatureItem item = new FeatureItem();

        if (json.has(PARAM_MENU_TAG)) {
            item.setDesc(json.getString(PARAM_MENU_TAG));
        }

        if (json.has(PARAM_MENU_URL)) {
            item.setJmpUrl(json.getString(PARAM_MENU_URL));
        }

        if (json.has(PARAM_RED_TAG)) {
            JSONObject red_json = json.getJSONObject(PARAM_RED_TAG);
            if (red_json.has(PARAM_RED_HAS_RED)) {
                // Any positive has_red turns the red point on: 2 gives true, while 0 or -1 give
                // false.
                item.setRed(red_json.getInt(PARAM_RED_HAS_RED) > 0);
            }

            // The id and timestamp are read only for items whose red point is on. Empty strings
            // are skipped, so the item keeps whatever values it had.
            if (item.isRed()) {
                if (red_json.has(PARAM_RED_ID)) {
                    String id = red_json.getString(PARAM_RED_ID);
                    if (!TextUtils.isEmpty(id)) {
                        item.setIconID(id);
                    }
                }

                if (red_json.has(PARAM_RED_TS)) {
                    String ts = red_json.getString(PARAM_RED_TS);
                    if (!TextUtils.isEmpty(ts)) {
                        item.setTs(ts);
                    }
                }
            }
        }

        // An item is added even when none of its keys are present.
        this.featureItems.add(item);
    }


    @Override
    public void parseJson(SafeJSONObject rspJson) {
        super.parseBaseJson(rspJson);

        // ret has just been set by parseBaseJson; any nonzero value only logs the raw reply.
        if (ret == 0) {
            parseGetMenuResponseJson(rspJson);
        } else {
            Logger.w("YSDK ICON", rspJson.toString());
        }
    }
}
