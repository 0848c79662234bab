/*
 * Shows a title and a scrollable body of text in a dialog sized to 90% of the screen width. The
 * constructor only stores the activity and the two strings. onCreate removes the default title
 * bar, inflates the dialog_protocol_detail layout, sets it as content and fills in the title and
 * content views. The title feature has to be requested before that content is set. Setting the
 * content triggers onContentChanged, which widens the window. The back button, when the layout has
 * one, dismisses the dialog.
 */
package com.tencent.tmgp.ksmysjhzol.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.tmgp.ksmysjhzol.R;

public class ProtocolDetailDialog extends Dialog {
	private static final int centerLaoutLeftMarging = 20;

	private static final int centerLaoutRightMarging = 20;

	private static final int centerLaoutTopMarging = 2;

	private static final int centerLaoutBottomMarging = 4;

	private Activity mContext;

	private LayoutInflater inflater;

	private String mTitle;

	private String mContent;

	public ProtocolDetailDialog(Activity context, String title, String content) {
		super(context, R.style.dialog);
		this.mContext = context;
		this.mTitle = title;
		this.mContent = content;
	}

	public void cancel() {
		super.cancel();
	}

	public void onContentChanged() {
		super.onContentChanged();

		Window dialogWindow = this.getWindow();
		if(null != dialogWindow) {
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// The width comes from the activity's display metrics, so a 1080-pixel-wide screen
			// gives 972 pixels; the window's height is left as it was.
			lp.width = (int) (0.90 * UiHelper.getScreenWidth(mContext));

			dialogWindow.setAttributes(lp);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 不需要绘制默认的标题栏
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		inflater = LayoutInflater.from(mContext);
		LinearLayout mMainView = (LinearLayout) inflater.inflate(R.layout.dialog_protocol_detail, null);
		setContentView(mMainView);

		TextView title = (TextView) mMainView.findViewById(R.id.detail_dialog_title);
		title.setText(mTitle);

		TextView txt = (TextView) mMainView.findViewById(R.id.detail_dialog_content);
		txt.setText(mContent);
		// Lets long content scroll by touch inside the TextView itself rather than the dialog
		// growing.
		txt.setMovementMethod(ScrollingMovementMethod.getInstance());

		Button btnBack = (Button) mMainView.findViewById(R.id.detail_backBtn);
		if(null != btnBack) {
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
}
