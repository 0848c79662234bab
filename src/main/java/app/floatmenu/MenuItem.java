/*
 * Holds one floating-menu entry parsed from a JSON object and applies it to an IconItemView. The
 * constructor copies URLs, title, ids, tag and red-point data into fields. bindView picks an icon,
 * a background and a text color from two boolean flags. An icon comes from a cached bitmap for
 * that theme, or else is fetched on BackgroundExecutor through ImageLoadTask, which calls
 * downloadBitmap. That method caches the bitmap and posts ImageSetTask to set it on the view.
 * SimpleMenuItem reduces a list of items to a JSON summary.
 */
package app.floatmenu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.Logger2;
import app.resource.ResourceLookup;
import app.thread.BackgroundExecutor;

public class MenuItem
{
  private String clickPicUrl = "";
  private String darkClickPicUrl = "";
  private String darkPicUrl = "";
  private String id;
  private boolean isNew = false;
  private boolean isShow = false;
  private String jumpUrl = "";
  private String lastTs;
  /**
   * Written by downloadBitmap on a background thread and read by applyIcon when bindView is called
   * with isDark false.
   */
  private Bitmap lightBitmap = null;
  private String lightClickPicUrl = "";
  private String lightPicUrl = "";
  /**
   * The cache for isDark true; it is filled the same way as lightBitmap.
   */
  private Bitmap darkBitmap = null;
  private String picUrl = "";
  /**
   * Stays null unless the JSON has a "red_point" key and a valid object under "red_point_h5".
   */
  private JSONObject redPointH5;
  private int redPointType = 0;

  private int tabSource = 0;
  private String tag = "";
  private String title = "";
  private String uniqId = "";
  
  public MenuItem(JSONObject paramJSONObject)
  {
    // Without uniq_id, every field keeps its default, and id, lastTs and redPointH5 stay null.
    if (!paramJSONObject.has("uniq_id"))
    {
      Logger2.warn("mUniqId is not exist");
      return;
    }
    try
    {
      parseFields(paramJSONObject);
      return;
    }
    catch (Exception e)
    {
      // Fields assigned before the exception keep their parsed values.
      Logger2.logError("MenuItem", e);
    }
  }
  
  private void applyBackground(RelativeLayout layout, boolean isDark)
  {
    if (isDark)
    {
      layout.setBackgroundResource(ResourceLookup.getDrawableId("com_tencent_ysdk_float_window_shape_corner"));
      return;
    }
    layout.setBackgroundColor(Color.TRANSPARENT);
  }
  
  private void applyIcon(ImageView iconView, boolean isDark, boolean isSelected)
  {
    // The cache is keyed only by isDark, so once a bitmap is cached the isSelected flag no longer
    // changes the icon.
    Bitmap cachedBitmap = isDark ? darkBitmap : lightBitmap;
    if ((cachedBitmap != null) && (!cachedBitmap.isRecycled()))
    {
      iconView.setImageBitmap(cachedBitmap);
      return;
    }
    // Example: with isDark false and isSelected true, the URL is darkPicUrl, or picUrl when that
    // is empty. With isDark true and isSelected false, it is lightClickPicUrl, or clickPicUrl when
    // that is empty.
    String defaultUrl = isSelected ? darkPicUrl : lightPicUrl;
    String url = isSelected ? darkClickPicUrl : lightClickPicUrl;
    if (!isDark) {
      url = defaultUrl;
    }
    if (!TextUtils.isEmpty(url))
    {
      loadImage(iconView, isDark, url);
      return;
    }
    // fall back to the theme-independent picture urls
    loadImage(iconView, isDark, isDark ? clickPicUrl : picUrl);
  }
  
  private void applyTextColor(TextView wordView, boolean isDark, boolean isSelected)
  {
    int color;
    // The dark style uses opaque white whatever the selection. Otherwise the selected style uses
    // white and the unselected style black, both with alpha 0xA6, about 65 percent.
    if (isDark)
    {
      color = Color.parseColor("#FFFFFF");
      wordView.setTextColor(color);
      return;
    }
    if (isSelected)
    {
      color = Color.parseColor("#A6FFFFFF");
      wordView.setTextColor(color);
      return;
    }
    wordView.setTextColor(Color.parseColor("#A6000000"));
  }
  
  private void loadImage(ImageView imageView, boolean isDark, String url)
  {
    // A null or empty URL starts no download, so a view whose candidate URLs are all empty keeps
    // its current image.
    if (TextUtils.isEmpty(url)) {
      return;
    }
    BackgroundExecutor.getInstance().execute(new ImageLoadTask(this, imageView, isDark, url));
  }
  
  private void parseFields(JSONObject paramJSONObject)
  {
    // optString and optInt give "" and 0 for missing keys, so absent entries reset these fields
    // rather than keeping their initial values.
    jumpUrl = paramJSONObject.optString("jmp_url");
    picUrl = paramJSONObject.optString("pic_url");
    title = paramJSONObject.optString("title");
    uniqId = paramJSONObject.optString("uniq_id");
    darkPicUrl = paramJSONObject.optString("dark_pic_url");
    darkClickPicUrl = paramJSONObject.optString("dark_click_pic_url");
    lightPicUrl = paramJSONObject.optString("light_pic_url");
    lightClickPicUrl = paramJSONObject.optString("light_click_pic_url");
    
    tabSource = paramJSONObject.optInt("pic_url_source");
    redPointType = paramJSONObject.optInt("red_point_android");
    // click_pic_url and tag replace their defaults only when the key is present.
    if (paramJSONObject.has("click_pic_url")) {
      clickPicUrl = paramJSONObject.optString("click_pic_url");
    }
   if (paramJSONObject.has("tag")) {
      tag = paramJSONObject.optString("tag");
    }
    if (!paramJSONObject.has("red_point")) {
      return;
    }
    // Runs before the object check, so red_point_h5 is read even when "red_point" is not an
    // object.
    parseRedPointH5(paramJSONObject);
    JSONObject redPoint = paramJSONObject.optJSONObject("red_point");
    if (redPoint == null) {
      return;
    }
    parseRedPoint(redPoint);
  }
  
  private void parseRedPoint(JSONObject redPointJson)
  {
    // Without has_red, isNew keeps its earlier value; id and lastTs are recorded only when isNew
    // is true and the value is non-empty.
    if (redPointJson.has("show_me")) {
      isShow = redPointJson.optInt("show_me") > 0;
    }
    if (redPointJson.has("has_red")) {
      isNew = redPointJson.optInt("has_red") > 0;
    }
    if (!isNew) {
      return;
    }
    if (redPointJson.has("id"))
    {
      String str = redPointJson.optString("id");
      if (!TextUtils.isEmpty(str)) {
        id = str;
      }
    }
    if (redPointJson.has("last_ts"))
    {
      String str = redPointJson.optString("last_ts");
      if (!TextUtils.isEmpty(str)) {
        lastTs = str;
      }
    }
  }
  
  private void parseRedPointH5(JSONObject paramJSONObject)
  {
    try
    {
      // getJSONObject throws when the key is missing or not an object; the exception is logged and
      // redPointH5 keeps its previous value.
      JSONObject localJSONObject = paramJSONObject.getJSONObject("red_point_h5");
      redPointH5 = localJSONObject;
      if (redPointH5 == null) {
        redPointH5 = new JSONObject();
      }
    }
    catch (JSONException e)
    {
      Logger2.logError("parse red_point_h5 error " + e.getMessage());
    }
  }
 
  /**
   * Runs on the background executor. The stream is closed by try-with-resources. A stream that
   * does not decode to a bitmap ends quietly, and any other failure is only printed.
   */
  final void downloadBitmap(ImageView view, boolean isDark, String url)
  {
      try (InputStream in = new URL(url).openStream())
      {
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        if ((bitmap == null) || (bitmap.isRecycled())) {
          return;
        }
        // The bitmap is cached for its theme before it is posted, so a later bindView in that
        // theme skips the download.
        if (isDark) {
          darkBitmap = bitmap;
        } else {
          lightBitmap = bitmap;
        }
        view.post(new ImageSetTask(this, view, bitmap));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
  }

  public void setRedPointType(int type) {
    this.redPointType = type;
  }

  public void bindView(IconItemView view, boolean isDark, boolean isNight) {
    applyIcon(view.icon, isDark, isNight);
    applyBackground(view.getTabLayout(), isDark);
    applyTextColor(view.wordView, isDark, isNight);
  }

  public void setNew(boolean isNew) {
    this.isNew = isNew;
  }

  /**
   * Sets only keys already present to 0; keys not in redPointH5 are not added.
   */
  public void clearRedPoints(String[] keys) {
    for (String key : keys) {
      if (redPointH5.has(key)) {
        try {
          redPointH5.put(key, 0);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
  }
  
  public boolean isShow() {
    return isShow;
  }

  public String getLastTs() {
    return lastTs;
  }

  public String getId() {
    return id;
  }

  public JSONObject getRedPointH5() {
    return redPointH5;
  }

  public String getJumpUrl() {
    return jumpUrl;
  }

  public String getPicUrl() {
    return picUrl;
  }

  public String getTitle() {
    return title;
  }

  public String getUniqId() {
    return uniqId;
  }

  public String getTag() {
    return tag;
  }

  /**
   * Returns 0 (View.VISIBLE) when redPointType is 1, and otherwise 8 (View.GONE).
   */
  public int getRedPointVisibility() {
    boolean visible = redPointType == 1;
    return visible ? 0 : 8;
  }

  public boolean isRedPoint() {
    return redPointType == 1;
  }

  public int getTabSource() {
    return tabSource;
  }
  
  public String toString() {
    return "MenuItem{mJumpUrl='" + jumpUrl + "', mPicUrl='" + picUrl + "', mTitle='" + title + "', mUniqId='" + uniqId + "', isNew=" + isNew + ", isShow=" + isShow + "}";
  }
  
  public static class SimpleMenuItem
  {
    private String iconName = "";
    private int tabSource;
    
    /**
     * A null item leaves iconName "" and tabSource 0.
     */
    SimpleMenuItem(MenuItem paramMenuItem)
    {
      if (paramMenuItem == null) {
        return;
      }
      tabSource = paramMenuItem.tabSource;
      iconName = paramMenuItem.title;
    }
    
    public static String listToJson(List<MenuItem> paramList)
    {
        // A null or empty list gives an empty string; otherwise the result is an object whose
        // "menuItem" array holds one SimpleMenuItem per item, in list order.
        if ((paramList == null) || (paramList.isEmpty())) {
          return "";
        }
      JSONArray localJSONArray = new JSONArray();
      for (MenuItem item : paramList) {
        localJSONArray.put(new SimpleMenuItem(item));
      }
      JSONObject localJSONObject = new JSONObject();
      try
      {
        localJSONObject.put("menuItem", localJSONArray);
      }
      catch (Exception e) {}
      return localJSONObject.toString();
    }
    
    public String toString()
    {
      return "SimpleMenuItem{tabSource=" + tabSource + ", iconName='" + iconName + '\'' + '}';
    }
  }
}
