/*
 * Declares the view and presenter pair for the viewer. The presenter builds pages from the URLs
 * and pushes an adapter and a start index into the view. Closing from either side ends with the
 * view removing itself.
 */
package com.tencent.ysdk.shell.framework.web.browser.extention.fullscreenpic;

import android.content.Context;

import com.tencent.ysdk.shell.framework.mvp.BasePresenter;
import com.tencent.ysdk.shell.framework.mvp.BaseView;

import java.util.ArrayList;

public interface FullScreenPicContract {

    interface View extends BaseView {

        void close();

        Context getContext();

        void setAdapter(FullScreenPicPresenter.FullPicAdapter adapter);

        void setCurrentView(int mPos);

        void showPic(ArrayList urls, int startPos);

    }

    interface Presenter extends BasePresenter {

        void close();

        void showPic(View view, ArrayList urls, int startPos);

    }
}
