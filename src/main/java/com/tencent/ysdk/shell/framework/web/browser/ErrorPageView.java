package com.tencent.ysdk.shell.framework.web.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;

/**
 * The network error page over the browser's WebView (its text is in the layout). A tap loads the
 * failing url again in that WebView and shows it in place of this page.
 */
public class ErrorPageView extends TextView implements View.OnClickListener {
    private WebView mWebView;
    private String mFailingUrl;

    public ErrorPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setFailingUrl(WebView webView, String url) {
        mWebView = webView;
        mFailingUrl = url;
    }

    @Override
    public void onClick(View v) {
        if (mWebView == null || mFailingUrl == null) {
            return;
        }
        setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
        mWebView.loadUrl(mFailingUrl);
    }
}
