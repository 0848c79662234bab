/*
 * Reads the ad reply into a list of picture URLs for ADManager. parseBaseJson sets ret first, and
 * ad_list is read only when ret is zero.
 */
package com.tencent.ysdk.shell.module.ad.request;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The /ad/getadinfo reply: "ad_list", each ad with its "pic_url".
 */
public class GetADinfoResponse extends HttpResponse {
    public final List<String> picUrls = new ArrayList<>();

    @Override
    public void parseJson(SafeJSONObject json) {
        super.parseBaseJson(json);
        if (ret != 0) {
            return;
        }
        JSONArray adList = json.optJSONArray("ad_list");
        // A missing ad_list leaves picUrls empty. Entries that are not objects, or whose pic_url
        // is absent or empty, are skipped, so [{},{"pic_url":"u"}] gives [u].
        for (int i = 0; adList != null && i < adList.length(); i++) {
            JSONObject ad = adList.optJSONObject(i);
            String picUrl = ad == null ? "" : ad.optString("pic_url", "");
            if (picUrl.length() > 0) {
                picUrls.add(picUrl);
            }
        }
    }

    @Override
    public String toString() {
        return super.toString() + "&picUrls=" + picUrls;
    }
}
