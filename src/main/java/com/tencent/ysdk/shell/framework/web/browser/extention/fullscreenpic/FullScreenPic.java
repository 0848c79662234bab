/*
 * Opens a full-screen, swipeable picture viewer over an Activity. A single shared instance
 * remembers the most recent Activity, and each showPic call builds a new view and presenter, links
 * them, then passes in the URL list and start index.
 */
package com.tencent.ysdk.shell.framework.web.browser.extention.fullscreenpic;

import android.app.Activity;

import java.util.ArrayList;

public class FullScreenPic {
    public static String TAG = "FullScreenPic";

    private Activity mContext;
    private FullScreenPicView mView;
    private FullScreenPicPresenter mPresenter;
    private static volatile FullScreenPic instance;

    private FullScreenPic(Activity context) {
        mContext = context;
    }

    /**
     * Only one instance ever exists. The Activity passed on the latest call is the one that is
     * used.
     */
    public static synchronized FullScreenPic getInstance(Activity context){
        if(instance == null)
            instance = new FullScreenPic(context);
        else
            instance.mContext = context;
        return instance;
    }

    public void showPic(ArrayList urls, int pos) {
        // The view's constructor attaches it to the window, so each call adds a further overlay.
        mView = new FullScreenPicView(mContext);
        mPresenter = new FullScreenPicPresenter();
        mView.setPresenter(mPresenter);
        mView.showPic(urls, pos);
    }

}
