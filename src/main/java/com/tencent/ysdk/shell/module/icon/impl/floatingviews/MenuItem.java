/*
 * Parses one floating-menu tab from JSON and draws its icon, background and label for the selected
 * or unselected state in dark or light mode. The constructor skips objects without uniq_id;
 * otherwise it reads URLs, title, picture source and an optional red_point object. setSelected
 * either reuses a cached bitmap or starts a background download through YSDKThreadManager. The
 * download decodes the image, caches it in the selected or unselected slot, and posts it to the
 * ImageView. isNew rechecks the red-point state with IconRedPointManager on every call.
 * SimpleMenuItem turns a list of items into a short JSON summary.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.icon.impl.IconRedPointManager;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuItem {
    private static final String TAG = "MenuItem";
    protected static final String PARA_ID = "uniq_id";
    private static final String PARA_JUMP_URL = "jmp_url";
    private static final String PARA_PIC_URL = "pic_url";
    private static final String PARAM_PIC_URL_SOURCE = "pic_url_source";
    //区分白天还是夜间模式
    private static final String PARAM_PIC_URL_LIGHT = "light_pic_url";
    private static final String PARAM_PIC_URL_LIGHT_SELECTED = "light_click_pic_url";
    private static final String PARAM_PIC_URL_DARK = "dark_pic_url";
    private static final String PARAM_PIC_URL_DARK_SELECTED = "dark_click_pic_url";
    
    private static final String PARAM_PIC_URL_SELECTED = "click_pic_url";
    private static final String PARA_TITLE = "title";
    //返回的红点信息
    private static final String PARAM_RED_TAG = "red_point";
    private static final String PARAM_RED_FLAG = "show_me";
    private static final String PARAM_RED_HAS_RED = "has_red";
    private static final String PARAM_RED_ID = "id";
    private static final String PARAM_RED_TS = "last_ts";

    private String mJumpUrl = "";
    private String mPicUrl = "";
    private String mTitle = "";
    private String mUniqId = "";
    private String mClickPicUrl = "";
    
    private String mPicUrlLight = ""; 
    private String mClickPicUrlLight = "";
    private String mPicUrlDark = "";
    private String mClickPicUrlDark = "";

    private boolean isNew = false;
    private boolean isShow = false;

    private Bitmap mPicBitmap = null;
    private Bitmap mClickBitmap = null;
    
    private Bitmap mPicLightBitmap = null;
    private Bitmap mClickLightBitmap = null;
    private Bitmap mPicDarkBitmap = null;
    private Bitmap mClickDarkBitmap = null;
    
    private int mPicUrlSource = 0;

    private boolean mCachedDark = false;

    private String iconID;
    private String ts;

    /**
     * Without uniq_id every field keeps its default of empty strings, false and 0. An exception
     * during parsing is logged, and the fields read before it stay set.
     */
    public MenuItem(JSONObject js) {
        if (!js.has(PARA_ID)) {
            Logger.d("mUniqId is not exist");
            return;
        }
        try {
            parseMenuItem(js);
        } catch (Exception ex) {
            Logger.e(TAG, ex);
        }
    }

    /**
     * 下载图片，缓存后在主线程设置到ImageView
     */
    final void downLoadBitmap(final ImageView iv, boolean selected, String picUrl) {
        Bitmap bitmap;
        try {
            URL bitmapUrl = new URL(picUrl);
            InputStream inputStream = bitmapUrl.openStream();
            try {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } finally {
                inputStream.close();
            }
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }

            // Fills the slot for the requested state. setBitmapToImgView reads that slot on later
            // calls in the same mode.
            if (selected) {
                mClickBitmap = bitmap;
            } else {
                mPicBitmap = bitmap;
            }
            // View.post moves setImageBitmap onto the view's UI thread, because this method runs
            // on a worker thread.
            iv.post(new Runnable() {
                @Override
                public void run() {
                    iv.setImageBitmap(bitmap);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载Url图片并显示
     */
    private void downloadAndSetBitmap(final ImageView imgView, final boolean isSelected, final String picUrl) {
        // An empty or null URL starts no thread, so the ImageView keeps whatever it was already
        // showing.
        if (TextUtils.isEmpty(picUrl)) {
            return;
        }
        YSDKThreadManager.getInstance().start(new Runnable() {
            @Override
            public void run() {
                downLoadBitmap(imgView, isSelected, picUrl);
            }
        });
    }


    /**
     * 解析JsonObject
     */
    private void parseMenuItem(JSONObject obj) {
        // optString returns an empty string for a missing key, so absent URLs and the title become
        // empty rather than null.
        mJumpUrl = obj.optString(PARA_JUMP_URL);
        mPicUrl = obj.optString(PARA_PIC_URL);
        mTitle = obj.optString(PARA_TITLE);
        mUniqId = obj.optString(PARA_ID);
        
        mPicUrlDark = obj.optString(PARAM_PIC_URL_DARK); 
        mClickPicUrlDark = obj.optString(PARAM_PIC_URL_DARK_SELECTED);
        mPicUrlLight = obj.optString(PARAM_PIC_URL_LIGHT); 
        mClickPicUrlLight = obj.optString(PARAM_PIC_URL_LIGHT_SELECTED);
        mPicUrlSource = obj.optInt(PARAM_PIC_URL_SOURCE);
        
        if (obj.has(PARAM_PIC_URL_SELECTED)) {
            mClickPicUrl = obj.optString(PARAM_PIC_URL_SELECTED);
        }

        // red_point is optional. If it is missing or not an object, isShow and isNew stay false
        // and iconID and ts stay null.
        if (!obj.has(PARAM_RED_TAG)) {
            return;
        }
        JSONObject redPointObj = obj.optJSONObject(PARAM_RED_TAG);
        if (redPointObj == null) {
            return;
        }
        parseRed(redPointObj);
    }

    /**
     * show_me and has_red count as set only when their integers are above 0. id and last_ts are
     * read only when has_red is set, and empty values leave iconID and ts null.
     */
    private void parseRed(JSONObject redPointObj) {
        if (redPointObj.has(PARAM_RED_FLAG)) {
            isShow = redPointObj.optInt(PARAM_RED_FLAG) > 0;
        }

        if (redPointObj.has(PARAM_RED_HAS_RED)) {
            isNew = redPointObj.optInt(PARAM_RED_HAS_RED) > 0;
        }

        if (!isNew) {
            return;
        }

        if (redPointObj.has(PARAM_RED_ID)) {
            String redID = redPointObj.optString(PARAM_RED_ID);
            if (!TextUtils.isEmpty(redID)) {
                iconID = redID;
            }
        }


        if (redPointObj.has(PARAM_RED_TS)) {
            String redTS = redPointObj.optString(PARAM_RED_TS);
            if (!TextUtils.isEmpty(redTS)) {
                ts = redTS;
            }
        }

    }

    public String getClickPicUrl() {
        return mClickPicUrl;
    }

    public String getIconID() {
        return iconID;
    }

    public String getJumpUrl() {
        return mJumpUrl;
    }

    public String getPicUrl() {
        return mPicUrl;
    }
    
    public int getPicUrlSource() {
		return mPicUrlSource;
	}
    
    public String getTitle() {
        return mTitle;
    }

    public String getTs() {
        return ts;
    }

    public String getUniqId() {
        return mUniqId;
    }

    /**
     * Replaces the parsed has_red value with IconRedPointManager's current answer for this id and
     * timestamp, so the result can differ between calls.
     */
    public boolean isNew() {
        isNew = IconRedPointManager.needShowRedPoint(iconID, ts);
        return isNew;
    }

    /**
     * Every tab with a page can be preloaded; the menu-wide is_preload flag decides whether any
     * preload runs.
     */
    public boolean isCanBePreload() {
        return !TextUtils.isEmpty(mJumpUrl);
    }

    public boolean isShow() {
        return isShow;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    /**
     * Restyles the icon, background and label of one tab view together. isDark picks the dark or
     * light URLs and the unselected text colour.
     */
    public void setSelected(MenuItemView tabView, boolean isSelected, boolean isDark) {
        ImageView imgView = tabView.itemIcon;

        //选中状态
        setBitmapToImgView(imgView, isSelected, isDark);

        //彩色背景
        RelativeLayout itemView = tabView.getItemLayout();
        setBackgroundSelected(itemView,isSelected);

        //文字
        TextView textView = tabView.itemWord;
        setTextSelected(textView,isSelected, isDark);
    }
    
    
	/**
	 * Changing between dark and light clears both cached bitmaps, so an image loaded for the other
	 * mode is not reused. For example, dark mode with the tab selected tries dark_click_pic_url
	 * first and falls back to click_pic_url if that is empty.
	 */
	private void setBitmapToImgView(ImageView imgView, boolean isSelected, boolean isDark) {
		
		Bitmap targetBitmap = null;
		if (isDark != mCachedDark) {
			mPicBitmap = null;
			mClickBitmap = null;
			mCachedDark = isDark;
		}
		if (isSelected) {
			targetBitmap = mClickBitmap;
		} else {
			targetBitmap = mPicBitmap;
		}
		
		// A cached bitmap is reused only for the mode it was loaded in. The mode picks the URL
		// when nothing is cached or the bitmap was recycled.
		if (targetBitmap == null || targetBitmap.isRecycled()) {

			String url = "";
			String backUp = "";
			if (isDark) {
				url = mPicUrlDark;
				backUp = mClickPicUrlDark;
			} else {
				url = mPicUrlLight;
				backUp = mClickPicUrlLight;
			}
			if (isSelected) {
				// 选中时要用点击状态
				url = backUp;
			}
			if (!TextUtils.isEmpty(url)) {
				downloadAndSetBitmap(imgView, isSelected, url);
			} else {
				// 如果darkIcon或lightIcon为空，则点击是点击属性clickIcon，非点击是iconurl（icon属性）
				downloadAndSetBitmap(imgView, isSelected, isSelected ? mClickPicUrl : mPicUrl);
			}
		} else {
			imgView.setImageBitmap(targetBitmap);
		}
	}
    

    /**
     * A selected tab gets the rounded-corner drawable, and any other tab gets a transparent
     * background.
     */
    private void setBackgroundSelected(RelativeLayout itemView, boolean isSelected) {
        if (isSelected) {//设置背景色
            itemView.setBackgroundResource(Res.drawable("com_tencent_ysdk_float_window_shape_corner"));
        } else {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
    
    /**
     * 设置文字颜色
     */
    private void setTextSelected(TextView textView, boolean isSelected, boolean isNightMode) {
        // Selected text is opaque white in both modes. Unselected text is white with alpha 0xA6 at
        // night and black with alpha 0xA6 by day.
        if (isSelected) {
            textView.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
        	if(isNightMode) {
        		textView.setTextColor(Color.parseColor("#A6FFFFFF"));
        	} else {
        		textView.setTextColor(Color.parseColor("#A6000000"));
        	}
        	
        }
    }

    @Override
    public String toString() {
        return "MenuItem{" +
                "mJumpUrl='" + mJumpUrl + '\'' +
                ", mPicUrl='" + mPicUrl + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mUniqId='" + mUniqId + '\'' +
                ", isNew=" + isNew +
                ", isShow=" + isShow +
                '}';
    }

    /**
     * Keeps only an item's picture source and title for logging. A null item leaves 0 and an empty
     * name.
     */
    public static class SimpleMenuItem {
        private int tabSource;
        private String iconName = "";

        SimpleMenuItem(MenuItem menuItem) {
            if (menuItem == null) {
                return;
            }
            tabSource = menuItem.mPicUrlSource;
            iconName = menuItem.mTitle;
        }

        /**
         * Returns an empty string for a null or empty list. Each SimpleMenuItem is written as its
         * quoted toString text, for example {"menuItem":["SimpleMenuItem{tabSource=0,
         * iconName='Home'}"]}.
         */
        public static String printMenuItemList(List menuItemList) {
            if (menuItemList == null || menuItemList.isEmpty()) {
                return "";
            }

            JSONArray arrays = new JSONArray();
            for (Object obj : menuItemList) {
                MenuItem actionItem = (MenuItem) obj;
                arrays.put(new SimpleMenuItem(actionItem));
            }

            JSONObject object = new JSONObject();
            try {
                object.put("menuItem", arrays);
            } catch (Exception ex) {
            }
            return object.toString();
        }

        @Override
        public String toString() {
            return "SimpleMenuItem{" +
                    "tabSource=" + tabSource +
                    ", iconName='" + iconName + '\'' +
                    '}';
        }
    }
}
