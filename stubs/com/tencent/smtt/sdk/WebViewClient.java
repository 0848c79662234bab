/*
 * Stand-in for X5 (Tencent TBS) com.tencent.smtt.sdk.WebViewClient. The defaults are those of
 * android.webkit.WebViewClient; adapter() gives the android client that hands the system WebView's
 * events to this one, with the outer (stand-in) WebView and the X5 argument types.
 */
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;
import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

public class WebViewClient {
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    return false;
  }

  public void onPageStarted(WebView view, String url, Bitmap favicon) {
  }

  public void onPageFinished(WebView view, String url) {
  }

  public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
  }

  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
  }

  /** As in android.webkit, an error of the main frame also reaches the older form. */
  public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    if (request.isForMainFrame()) {
      onReceivedError(view, error.getErrorCode(), String.valueOf(error.getDescription()),
          request.getUrl().toString());
    }
  }

  public void onReceivedHttpError(WebView view, WebResourceRequest request,
      WebResourceResponse response) {
  }

  public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    handler.cancel();
  }

  android.webkit.WebViewClient adapter(final WebView outer) {
    final WebViewClient client = this;
    return new android.webkit.WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
        return client.shouldOverrideUrlLoading(outer, url);
      }

      @Override
      public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
        client.onPageStarted(outer, url, favicon);
      }

      @Override
      public void onPageFinished(android.webkit.WebView view, String url) {
        client.onPageFinished(outer, url);
      }

      @Override
      public void doUpdateVisitedHistory(android.webkit.WebView view, String url, boolean isReload) {
        client.doUpdateVisitedHistory(outer, url, isReload);
      }

      @Override
      public void onReceivedError(android.webkit.WebView view,
          final android.webkit.WebResourceRequest request, final android.webkit.WebResourceError error) {
        client.onReceivedError(outer, request(request), new WebResourceError() {
          @Override
          public int getErrorCode() {
            return error.getErrorCode();
          }

          @Override
          public CharSequence getDescription() {
            return error.getDescription();
          }
        });
      }

      @Override
      public void onReceivedHttpError(android.webkit.WebView view,
          android.webkit.WebResourceRequest request, android.webkit.WebResourceResponse response) {
        client.onReceivedHttpError(outer, request(request), response::getStatusCode);
      }

      @Override
      public void onReceivedSslError(android.webkit.WebView view,
          android.webkit.SslErrorHandler handler, android.net.http.SslError error) {
        // The wrapped handler carries cancel only, so an overriding client here cannot let the
        // page load on despite the SSL error.
        client.onReceivedSslError(outer, handler::cancel, error::getPrimaryError);
      }
    };
  }

  private static WebResourceRequest request(final android.webkit.WebResourceRequest request) {
    return new WebResourceRequest() {
      @Override
      public boolean isForMainFrame() {
        return request.isForMainFrame();
      }

      @Override
      public Uri getUrl() {
        return request.getUrl();
      }
    };
  }
}
