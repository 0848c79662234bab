/*
 * Keeps the player's open id, nickname and avatar URL in a lazily created singleton. It returns
 * them only when the current login record, or the requested open id, matches the stored one.
 * setHeadBitmapToImgView downloads the avatar once on a background thread, caches it and posts it
 * to the view. logout drops the instance, so the next getInstance starts empty.
 */
package com.tencent.ysdk.shell.framework;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.io.InputStream;
import java.net.URL;

public class YSDKPlayer {

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile YSDKPlayer instance;

    private String mOpenId = "";
    private String mNickname = "";
    String mPictureMiddle = "";
    Bitmap mBitmap = null;

    private YSDKPlayer() {
    }

    public static YSDKPlayer getInstance() {

        if (instance == null) {
            synchronized (YSDKPlayer.class) {
                if (instance == null) {
                    instance = new YSDKPlayer();
                }
            }
        }

        return instance;
    }

    public void logout() {
        instance = null;
    }

    public void setPlayerInfo(String openid, String nickname, String pictureMiddle) {

        // This uses reference comparison, so any openid that is not the exact stored String object
        // replaces every field and clears the cached bitmap. An empty openid does the same.
        if (YSDKTextUtils.ckIsEmpty(openid) || mOpenId != openid) {
            mOpenId = openid;
            mBitmap = null;

            mNickname = nickname;
            mPictureMiddle = pictureMiddle;
        }
    }

    /**
     * Returns an empty string unless the current login open id equals the stored one, so data from
     * a previous account is never shown.
     */
    public String getNickname() {
        UserLoginRet userLoginRet = UserApi.getInstance().getLoginRecord();
        if (YSDKTextUtils.ckIsEmpty(userLoginRet.open_id)) {
            return "";
        }

        if (userLoginRet.open_id.equals(mOpenId)) {
            return mNickname;
        } else {
            return "";
        }

    }

    public String getPictureUrl(String openid) {

        if (YSDKTextUtils.ckIsEmpty(openid)) {
            return "";
        }

        if (openid.equals(mOpenId)) {
            return mPictureMiddle;
        } else {
            return "";
        }
    }

    /**
     * Does nothing when no one is logged in or the login belongs to another player. A cached
     * bitmap is posted to the view's UI thread. Otherwise each call starts a new download thread.
     */
    public void setHeadBitmapToImgView(ImageView image) {
        final ImageView view = image;
        UserLoginRet mLoginRet = UserApi.getInstance().getLoginRecord();
        if (YSDKTextUtils.ckIsEmpty(mLoginRet.open_id)) {
            return;
        }

        if (!mLoginRet.open_id.equals(mOpenId)) {
            return;
        }

        if (mBitmap != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.setImageBitmap(mBitmap);
                }
            });
            return;
        }

        if (!YSDKTextUtils.ckIsEmpty(mPictureMiddle)) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL url = new URL(mPictureMiddle);
                        InputStream in = url.openStream();
                        Bitmap bitmap;
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                        // decodeStream returns null for undecodable data; nothing is cached then,
                        // so the next call downloads again.
                        if (bitmap != null) {
                            mBitmap = bitmap;
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.setImageBitmap(mBitmap);
                                }
                            });
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            thread.start();
        }
    }

}
