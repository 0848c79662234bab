/*
 * Shows the protocol agreement prompt by placing a caller-supplied content view in the base
 * dialog's centre and filling its center_content text from the protocol_content string resource as
 * HTML. Each link in that HTML is replaced by a span that opens a ProtocolDetailDialog with the
 * matching user or privacy text. Confirming records the agreement through SharedInfoService and
 * then calls okCallback(false); cancelling only calls cancelCallback. setCallback has to be called
 * before the user presses a button, because both handlers skip the callback while it is null.
 */
package com.tencent.tmgp.ksmysjhzol.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.tencent.tmgp.ksmysjhzol.R;

public class ProtocolDialog extends ProtocolBaseDialog {
	private Activity activity;

	private View contentView;

	ProtocalDialogCallback mCallback;

	public ProtocolDialog(Activity context, String str, View contentView) {
		super(context, str, null);
		this.activity = context;
		this.contentView = contentView;
	}

	@Override
	protected void addContentView() {
		addCenterView(contentView);
	}

	public void cancel() {
		super.cancel();
	}

	public static void showProtocol(Activity context, String title, String content) {
		ProtocolDetailDialog dialog = new ProtocolDetailDialog(context, title, content);
		// Touches outside the detail dialog do not close it, so it stays open until its back
		// button or the back key is used.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView textView = (TextView) this.contentView.findViewById(R.id.center_content);
		textView.setHighlightColor(Color.TRANSPARENT);

		String cs = this.mContext.getString(R.string.protocol_content);
		// Html.fromHtml ignores plain newlines, so each one becomes a <br/> to keep the resource's
		// line breaks.
		textView.setText(Html.fromHtml(cs.replace("\n", "<br/>")));
		textView.setMovementMethod(ScrollingMovementMethod.getInstance());

		// This replaces the scrolling method set just above; LinkMovementMethod extends scrolling
		// and also sends clicks to the link spans.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = textView.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) textView.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			// clearSpans removes every span from the copy, including any formatting from the HTML,
			// so only the link spans added in the loop remain.
			style.clearSpans();
			for (URLSpan url : urls) {
				// Start and end are read from the original Spannable, whose character positions
				// match the copy exactly.
				MyURLSpan myURLSpan = new MyURLSpan(url.getURL(), this.activity);
				style.setSpan(myURLSpan, sp.getSpanStart(url),
						sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			textView.setText(style);
		}

		super.setOnclickListener(new BaseDialogClickListener() {
			@Override
			public void performConfirm(View view) {
				// The agreement is saved even when no callback has been set.
				SharedInfoService.getInstance(mContext).setIsAgreeProtocl(true);

				if (mCallback != null) {
					mCallback.okCallback(false);
				}
			}

			@Override
			public void performCancel(View view) {
				if (mCallback != null) {
					mCallback.cancelCallback();
				}
			}
		});
	}

	public void setCallback(ProtocalDialogCallback callback) {
		this.mCallback = callback;
	}

	public interface ProtocalDialogCallback {
		void okCallback(boolean flag);

		void cancelCallback();
	}

	private static class MyURLSpan extends ClickableSpan {
		private String mUrl;

		private Activity activity;

		MyURLSpan(String url, Activity activity) {
			mUrl = url;
			this.activity = activity;
		}

		@Override
		public void onClick(View widget) {
			Activity activity = null;
			String title = "";
			String content = "";
			// Only these two href values open a detail dialog; any other link returns without
			// doing anything. The user text is built from two string resources joined end to end.
			if (mUrl.equals("yhxy")) {
				activity = this.activity;
				title = this.activity.getString(R.string.protocol_user_title);
				content = this.activity.getString(R.string.protocol_user_content1) + this.activity.getString(R.string.protocol_user_content2);
			} else if (mUrl.equals("ysxy")) {
				activity = this.activity;
				title = this.activity.getString(R.string.protocol_private_title);
				content = this.activity.getString(R.string.protocol_private_content);
			} else {
				return;
			}

			ProtocolDialog.showProtocol(activity, title, content);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(Color.BLUE);
			// Links are drawn in blue with no underline, overriding the default link look.
			ds.setUnderlineText(false);
		}
	}
}
