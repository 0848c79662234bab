/*
 * Base of the protocol dialogs: it lays out a title, a centre area and two buttons at 90% of the
 * screen width. A subclass supplies addContentView, which runs in onCreate once the centre frame
 * exists and places its view through addCenterView. Each button first informs the optional click
 * listener, then dismisses. Every dismissal, by button or otherwise, notifies the close listener
 * given to the constructor.
 */
package com.tencent.tmgp.ksmysjhzol.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.tmgp.ksmysjhzol.R;

/**
 * Framed dialog: a title, a centre view that the subclass adds, and confirm / cancel buttons.
 * Either button tells the click listener, then closes the dialog.
 */
public abstract class ProtocolBaseDialog extends Dialog {
	protected Context mContext;

	private String mTitle;

	private ICloseDlgListener mCloseListener;

	private BaseDialogClickListener mClickListener;

	private FrameLayout mCenterLayout;

	public ProtocolBaseDialog(Activity context, String title, ICloseDlgListener closeListener) {
		super(context, R.style.dialog);
		this.mContext = context;
		this.mTitle = title;
		this.mCloseListener = closeListener;
	}

	protected abstract void addContentView();

	/**
	 * Valid only from addContentView on, because mCenterLayout stays null until onCreate sets it.
	 */
	protected void addCenterView(View view) {
		mCenterLayout.addView(view);
	}

	public void setOnclickListener(BaseDialogClickListener listener) {
		this.mClickListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must come before setContentView, or Android throws.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_protocol_base);

		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// On a screen 1080 pixels wide the dialog is 972 pixels wide.
		lp.width = (int) (0.90 * UiHelper.getScreenWidth(mContext));
		dialogWindow.setAttributes(lp);

		((TextView) findViewById(R.id.base_dialog_title)).setText(mTitle);
		mCenterLayout = (FrameLayout) findViewById(R.id.base_dialog_center);
		addContentView();

		findViewById(R.id.base_dialog_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClickListener != null) {
					mClickListener.performConfirm(v);
				}
				dismiss();
			}
		});
		findViewById(R.id.base_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClickListener != null) {
					mClickListener.performCancel(v);
				}
				dismiss();
			}
		});
	}

	@Override
	public void dismiss() {
		// The close listener runs after the window is gone, whichever way the dismissal started.
		super.dismiss();
		if (mCloseListener != null) {
			mCloseListener.onCloseDlg();
		}
	}
}
