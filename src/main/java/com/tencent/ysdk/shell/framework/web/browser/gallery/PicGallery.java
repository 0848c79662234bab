/*
 * Drives a paged picture gallery: show inflates one page layout per URL, then gives a PicContainer
 * an adapter and the start page. The inner PicPagerAdapter serves these prebuilt pages to the
 * ViewPager, starts a BitmapLoader thread for each page it instantiates, and keeps each page's
 * "n/total" label current. picUrls is package-visible because BitmapLoader reads it by page index.
 * dismiss closes the container, so it needs show to have run first.
 */
package com.tencent.ysdk.shell.framework.web.browser.gallery;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.resource.ResourceLookup;

import java.util.ArrayList;

/**
 * Pic gallery.
 * this class represent gallery of pictures.
 * contains inner class PicPagerAdapter to make viewPager works
 */
public class PicGallery implements PicController {
  /**
   * One inflated page per URL, in URL order; the adapter adds and removes these same views instead
   * of building new ones.
   */
  private ArrayList pageViews;
  
  private PicContainer container;
  
  private int initialIndex;
  private int currentIndex;
  
  ArrayList picUrls;
  
  private PicPagerAdapter pagerAdapter;
  
  @Override
  public void show(PicContainer container, ArrayList picUrls, int index) {
    this.picUrls = picUrls;
    pageViews = new ArrayList();
    
    for (int i = 0; i < picUrls.size(); i++) {
      LayoutInflater pageInflater = LayoutInflater.from(container.getContext());
      RelativeLayout relativeLayout = (RelativeLayout) pageInflater.inflate(
          ResourceLookup.getLayoutId("com_tencent_ysdk_fuscreenpic_image"), null);
      pageViews.add(relativeLayout);
    }
    
    this.initialIndex = index;
    this.container = container;
    
    pagerAdapter = new PicPagerAdapter();
    this.container.setAdapter(pagerAdapter);
    // The container receives the adapter first, so the start page can be selected within the
    // adapter's count.
    this.container.setCurrentPage(this.initialIndex);
  }
  
  public void dismiss() {
    container.close();
  }
  
  // inner class
  public class PicPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    
    // outer gallery, used by the click listener and the bitmap loader
    final PicGallery gallery = PicGallery.this;
    
    @Override
    public void startUpdate(View container) {
    }
    
    /**
     * Attaches the prebuilt page for this position, labels it, wires tap-to-close and starts a
     * download thread; for example, position 0 of 5 URLs shows "1/5".
     */
    @Override
    public Object instantiateItem(View container, int position) {
      RelativeLayout page = (RelativeLayout) pageViews.get(position);
      ((ViewGroup) container).addView(page);
      ImageView imageView = (ImageView) page.findViewById(ResourceLookup.getViewId("com_tencent_ysdk_fullscreenpic_imageView"));
      ImageView iconView = (ImageView) page.findViewById(ResourceLookup.getViewId("com_tencent_ysdk_fullscreenpic_icon"));
      TextView loadingView = (TextView) page.findViewById(ResourceLookup.getViewId("com_tencent_ysdk_fullscreenpic_loading"));
      TextView pageNumbers = (TextView) page.findViewById(ResourceLookup.getViewId("com_tencent_ysdk_fullscreenpic_textView"));
      pageNumbers.setText((position + 1) + "/" + pageViews.size());
      
      imageView.setOnClickListener(new CloseClickListener(this));
      
      new Thread(new BitmapLoader(this, position, imageView, iconView, loadingView)).start();
      
      return page;
    }
    
    @Override
    public void destroyItem(View container, int position, Object object) {
      ((ViewGroup) container).removeView((View) pageViews.get(position));
    }
    
    @Override
    public void finishUpdate(View container) {
    }
    
    @Override
    public int getCount() {
      return picUrls.size();
    }
    
    @Override
    public boolean isViewFromObject(View container, Object object) {
      // instantiateItem returns the page view itself as the key, so an identity comparison is
      // enough.
      return object == container;
    }
    
    /**
     * Nothing is saved or restored across ViewPager state restoration.
     */
    @Override
    public Parcelable saveState() {
      return null;
    }
    
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {
    }
    
    /**
     * Records the selected page and rewrites its label; for example, selecting position 2 of 4
     * shows "3/4".
     */
    @Override
    public void onPageSelected(int position) {
      PicGallery.this.currentIndex = position;
      TextView pageNumbers = (TextView) ((RelativeLayout) pageViews.get(PicGallery.this.currentIndex)).findViewById(ResourceLookup.getViewId("com_tencent_ysdk_fullscreenpic_textView"));
      pageNumbers.setText((PicGallery.this.currentIndex + 1) + "/" + pageViews.size());
    }
  }
  
  /**
   * Nothing to release; FullScreenPicView calls this when a controller is bound.
   */
  @Override
  public void onDismiss() {
  }
  
}
