/*
 * Share chooser added directly to the activity's window manager. It inflates a layout with a
 * screenshot preview and five channel buttons, and forwards each button click to a registered
 * OnShareClickListener before removing itself. showSharePanel and dismiss pair up through the
 * shown flag, so a repeated show without a dismiss adds the view only once. Callers set the
 * preview image and whether the bbs button appears; that button's icon may be replaced by a logo
 * fetched on a worker thread.
 */
package com.tencent.ysdk.shell.module.share.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.ui.res.Res;

public class SharePanelView extends RelativeLayout implements View.OnClickListener {
  /**
   * While this is null, clicks do nothing at all, not even dismiss the panel.
   */
  private OnShareClickListener listener;
  private Context context;
  private LinearLayout buttonContainer;
  /**
   * Package-visible so LogoDownloader and LogoApplier can reach it.
   */
  TextView bbsButton;
  private TextView wxButton;
  private TextView wxTimeLineButton;
  private TextView qqButton;
  private TextView qzoneButton;
  /**
   * Filled by LogoDownloader. Once non-null, later loadLogo calls reuse it instead of downloading
   * again.
   */
  Bitmap logo;
  private WindowManager windowManager;
  /**
   * Keeps showSharePanel() from adding the view twice. dismiss() clears it.
   */
  private boolean shown = false;

  public SharePanelView(Context context) {
    super(context);
    this.context = context;
    this.initViews();
    this.bindClickListeners();
  }

  private void initViews() {
    // bindClickListeners needs all five button ids to be found in this layout.
    LayoutInflater.from(this.context).inflate(Res.layout("com_tencent_ysdk_share_panel_view_land"), this);
    this.buttonContainer = (LinearLayout)this.findViewById(Res.id("com_tencent_ysdk_container"));
    this.bbsButton = (TextView)this.findViewById(Res.id("com_tencent_ysdk_bbs"));
    this.wxButton = (TextView)this.findViewById(Res.id("com_tencent_ysdk_wx"));
    this.wxTimeLineButton = (TextView)this.findViewById(Res.id("com_tencent_ysdk_wx_time_line"));
    this.qqButton = (TextView)this.findViewById(Res.id("com_tencent_ysdk_qq"));
    this.qzoneButton = (TextView)this.findViewById(Res.id("com_tencent_ysdk_qzone"));
  }

  private void bindClickListeners() {
    this.bbsButton.setOnClickListener(this);
    this.wxButton.setOnClickListener(this);
    this.wxTimeLineButton.setOnClickListener(this);
    this.qqButton.setOnClickListener(this);
    this.qzoneButton.setOnClickListener(this);
    // The panel itself is clickable too, so a tap outside the buttons reaches onClick and closes
    // the panel without choosing a channel.
    this.setOnClickListener(this);
  }

  private void showSharingToast() {
    Toast.makeText(this.context, "正在分享...", Toast.LENGTH_LONG).show();
  }

  /**
   * Resizes each button's top compound drawable (index 1) to a 54 dp square and sets it back,
   * because setCompoundDrawables uses the bounds already set on the drawable. If any button lacks
   * a top drawable, the exception is caught and the buttons after it keep their size.
   */
  private void scaleButtonIcons() {
    try {
      int dp = ViewUtils.dip2px(this.getContext(), 54.0F);
      Rect bound = new Rect(0, 0, dp, dp);
      Drawable bbsIcon = this.bbsButton.getCompoundDrawables()[1];
      bbsIcon.setBounds(bound);
      this.bbsButton.setCompoundDrawables((Drawable)null, bbsIcon, (Drawable)null, (Drawable)null);
      Drawable wxIcon = this.wxButton.getCompoundDrawables()[1];
      wxIcon.setBounds(bound);
      this.wxButton.setCompoundDrawables((Drawable)null, wxIcon, (Drawable)null, (Drawable)null);
      Drawable wxTimeLineIcon = this.wxTimeLineButton.getCompoundDrawables()[1];
      wxTimeLineIcon.setBounds(bound);
      this.wxTimeLineButton.setCompoundDrawables((Drawable)null, wxTimeLineIcon, (Drawable)null, (Drawable)null);
      Drawable qqIcon = this.qqButton.getCompoundDrawables()[1];
      qqIcon.setBounds(bound);
      this.qqButton.setCompoundDrawables((Drawable)null, qqIcon, (Drawable)null, (Drawable)null);
      Drawable qzoneIcon = this.qzoneButton.getCompoundDrawables()[1];
      qzoneIcon.setBounds(bound);
      this.qzoneButton.setCompoundDrawables((Drawable)null, qzoneIcon, (Drawable)null, (Drawable)null);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Uses the cached logo when present. Otherwise it starts a thread running LogoDownloader, and
   * the default icon stays until that thread applies the logo.
   */
  private void loadLogo() {
    if (this.bbsButton != null) {
      if (this.logo != null) {
        BitmapDrawable logoDrawable = new BitmapDrawable(this.logo);
        int dp = ViewUtils.dip2px(this.bbsButton.getContext(), 54.0F);
        logoDrawable.setBounds(new Rect(0, 0, dp, dp));
        this.bbsButton.setCompoundDrawables((Drawable)null, logoDrawable, (Drawable)null, (Drawable)null);
      } else {
        (new Thread(new LogoDownloader(this))).start();
      }
    }

  }

  private WindowManager getWindowManager() {
    if (this.windowManager == null) {
      this.windowManager = (WindowManager)YSDKSystem.getInstance().getActivity().getSystemService("window");
    }

    return this.windowManager;
  }

  /**
   * Does nothing while shown is true. A view that still has a parent gets its layout updated
   * rather than being added again. Icons are scaled and the logo loaded only after the view is in
   * the window.
   */
  public void showSharePanel() {
    if (!this.shown) {
      this.windowManager = this.getWindowManager();
      WindowManager.LayoutParams lp = new WindowManager.LayoutParams(1002);
      lp.width = -1;
      lp.height = -1;
      lp.format = -3;
      if (this.getParent() == null) {
        this.windowManager.addView(this, lp);
      } else {
        this.windowManager.updateViewLayout(this, lp);
      }

      this.scaleButtonIcons();
      this.loadLogo();
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.buttonContainer.getLayoutParams();
      this.buttonContainer.setLayoutParams(layoutParams);
      this.setVisibility(VISIBLE);
      this.setFocusable(true);
      this.setFocusableInTouchMode(true);
      this.requestFocus();
      this.setClickable(true);
      this.shown = true;
    }
  }

  public void regShareClickListener(OnShareClickListener listener) {
    this.listener = listener;
  }

  /**
   * Shows the bitmap in the preview scaled down by a fixed divisor. A null or recycled bitmap
   * leaves the preview unchanged, and any exception is printed and swallowed.
   */
  public void setScreenCap(Bitmap bitmap) {
    try {
      ImageView screenshotView = (ImageView)this.findViewById(Res.id("com_tencent_ysdk_screenshot"));
      if (bitmap != null && !bitmap.isRecycled()) {
        screenshotView.setImageBitmap(bitmap);
        int imageHeight = bitmap.getHeight();
        int imageWith = bitmap.getWidth();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)screenshotView.getLayoutParams();
        int currentOrientation = this.context.getResources().getConfiguration().orientation;
        // The preview is shrunk less in portrait than in landscape
        int height;
        if (currentOrientation == 1) {
          height = (int)((double)imageHeight / 1.5D);
        } else {
          height = (int)((double)imageHeight / 2.5D);
        }

        // For a 1080 by 1920 capture this gives a height of 1280 in portrait or 768 in landscape,
        // and a width of 720 or 432. The int cast drops any fraction.
        layoutParams.height = height;
        int width;
        if (currentOrientation == 1) {
          width = (int)((double)imageWith / 1.5D);
        } else {
          width = (int)((double)imageWith / 2.5D);
        }

        layoutParams.width = width;
        screenshotView.setLayoutParams(layoutParams);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  public void setIsScreenCap(boolean visible) {
    // GONE removes the button from layout as well as from view.
    this.bbsButton.setVisibility(visible ? VISIBLE : GONE);
  }

  /**
   * Resets shown so a later showSharePanel() adds the view again.
   */
  public void dismiss() {
    this.windowManager = this.getWindowManager();
    this.windowManager.removeView(this);
    this.shown = false;
  }

  @Override
  public void onClick(View view) {
    if (this.listener != null) {
      if (view == this.bbsButton) {
        this.listener.onShareBBS();
      } else if (view == this.wxButton) {
        this.listener.onShareWX();
      } else if (view == this.wxTimeLineButton) {
        this.listener.onShareWX_Timeline();
      } else if (view == this.qqButton) {
        this.listener.onShareQQ();
      } else if (view == this.qzoneButton) {
        this.listener.onShareQZone();
      }

      // The sharing toast shows only for a channel button; a tap on the background just closes the
      // panel.
      if (view != this) {
        this.showSharingToast();
      }

      this.dismiss();
    }
  }

  /**
   * Each method matches one of the five buttons. It runs on the UI thread inside onClick, before
   * the panel is dismissed.
   */
  public interface OnShareClickListener {
    void onShareBBS();

    void onShareWX();

    void onShareWX_Timeline();

    void onShareQQ();

    void onShareQZone();
  }
}
