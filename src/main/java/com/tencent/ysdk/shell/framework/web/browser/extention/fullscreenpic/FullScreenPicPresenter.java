/*
 * Holds the picture URLs and one inflated page layout per URL, and gives them to a ViewPager
 * through the inner adapter, which also listens for page changes. showPic must run before the
 * adapter is used, because the adapter indexes urls and imageViews by position. Each page that is
 * built starts a thread that downloads and decodes its picture, then posts the bitmap back to the
 * page's ImageView. Tapping a picture closes the viewer.
 */
package com.tencent.ysdk.shell.framework.web.browser.extention.fullscreenpic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import com.tencent.ysdk.shell.libware.ui.res.Res;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class FullScreenPicPresenter implements FullScreenPicContract.Presenter {

    private FullScreenPicContract.View mView;
    /**
     * Shared with the adapter, whose page count is this list's size.
     */
    ArrayList urls;
    /**
     * Holds one page layout per URL, in the same order. Pages are reused from here rather than
     * inflated in instantiateItem.
     */
    private ArrayList imageViews;
    private int startPos;
    private int currentPos;
    private FullPicAdapter mAdapter;

    @Override
    public void start() {
    }

    @Override
    public void close() {
        mView.close();
    }

    @Override
    public void showPic(FullScreenPicContract.View view, ArrayList picUrls, int startPos) {
        urls = picUrls;
        imageViews = new ArrayList<>();
        // Every page is inflated up front, so N URLs give N layouts even if only a few are ever
        // shown.
        for (int i = 0; i < picUrls.size(); i++) {
            RelativeLayout image = (RelativeLayout) LayoutInflater.from(view.getContext()).inflate(Res.layout("com_tencent_ysdk_fuscreenpic_image"), null);
            imageViews.add(image);
        }
        this.startPos = startPos;
        // mView is set before the adapter, so a tap on a page can reach the view to close it. The
        // adapter is set before setCurrentView, so the pager has pages to move to.
        mView = view;
        mAdapter = new FullPicAdapter();
        mView.setAdapter(mAdapter);
        mView.setCurrentView(this.startPos);
    }

    public class FullPicAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return arg1 == arg0;
        }

        /**
         * Removes the cached layout from the pager but keeps it in imageViews, so a later
         * instantiateItem for the same position adds back the same view.
         */
        @Override
        public void destroyItem(View view, int position, Object obj) {
            ((ViewGroup) view).removeView((View) imageViews.get(position));
        }

        @Override
        public void finishUpdate(View view) {

        }

        @Override
        public Object instantiateItem(final View view, final int paramInt) {

            // addView fails if the layout still has a parent, so it relies on destroyItem having
            // removed it first.
            RelativeLayout image = (RelativeLayout) imageViews.get(paramInt);
            ((ViewGroup) view).addView(image);
            final ImageView imageView = (ImageView) image.findViewById(Res.id("com_tencent_ysdk_fullscreenpic_imageView"));
            final ImageView loadingImageView = (ImageView) image.findViewById(Res.id("com_tencent_ysdk_fullscreenpic_icon"));
            final TextView loadingTextView = (TextView) image.findViewById(Res.id("com_tencent_ysdk_fullscreenpic_loading"));
            TextView textview = (TextView) image.findViewById(Res.id("com_tencent_ysdk_fullscreenpic_textView"));
            // The counter is 1-based. For example, page 0 with 5 pages shows "1/5".
            textview.setText(paramInt + 1 + "/" + imageViews.size());
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Goes through the presenter's close, which passes the call on to the view.
                    close();
                }
            });

            // Load the picture off the UI thread, then show it on the UI thread
            Thread t = new Thread(new Runnable() {
                // A new download starts on every instantiateItem call, so a page that is destroyed
                // and built again fetches its picture again.
                @Override
                public void run() {
                    try {
                        // The raw list element is cast to String. Any failure here, or in opening
                        // or decoding the stream, falls into the catch below.
                        InputStream in = new URL((String) urls.get(paramInt)).openStream();
                        final Bitmap bitmap;
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            // Closing in finally releases the stream even when decoding throws.
                            in.close();
                        }
                        // decodeStream returns null for data it cannot decode. In that case the
                        // loading icon and text stay as they are.
                        if (bitmap != null) {
                            // post runs the update on the UI thread, because views must not be
                            // changed from this worker thread.
                            imageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    imageView.setImageBitmap(bitmap);
                                    loadingImageView.setImageBitmap(null);
                                    loadingTextView.setText("");
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Failures are only printed, and the page keeps showing its loading state.
                        e.printStackTrace();
                    }
                }
            });
            t.start();

            return image;
        }

        @Override
        public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved, so restoreState has nothing to restore.
            return null;
        }

        @Override
        public void startUpdate(View view) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {


        }

        @Override
        public void onPageSelected(int arg0) {
            // Rewrites the selected page's counter in the same 1-based form, for example "3/5" for
            // index 2 of 5.
            currentPos = arg0;
            RelativeLayout currentItem = (RelativeLayout) imageViews.get(currentPos);
            TextView textview = (TextView) currentItem.findViewById(Res.id("com_tencent_ysdk_fullscreenpic_textView"));
            textview.setText(currentPos + 1 + "/" + imageViews.size());
        }

    }
}
