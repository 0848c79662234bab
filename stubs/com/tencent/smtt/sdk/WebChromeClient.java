/*
 * Stand-in for X5 (Tencent TBS) com.tencent.smtt.sdk.WebChromeClient. The defaults are those of
 * android.webkit.WebChromeClient; adapter() gives the android client that hands the system
 * WebView's events (console messages carry the jsb:// bridge) to this one.
 */
package com.tencent.smtt.sdk;

import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;

public class WebChromeClient {
  public static class FileChooserParams {
  }

  public boolean onConsoleMessage(ConsoleMessage message) {
    return false;
  }

  public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
    return false;
  }

  public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
      JsPromptResult result) {
    return false;
  }

  public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback,
      FileChooserParams params) {
    return false;
  }

  /** The file chooser of old X5 cores; the system WebView uses onShowFileChooser only. */
  public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
  }

  android.webkit.WebChromeClient adapter(final WebView outer) {
    final WebChromeClient client = this;
    return new android.webkit.WebChromeClient() {
      @Override
      public boolean onConsoleMessage(android.webkit.ConsoleMessage message) {
        return client.onConsoleMessage(message::message);
      }

      @Override
      public boolean onJsAlert(android.webkit.WebView view, String url, String message,
          android.webkit.JsResult result) {
        return client.onJsAlert(outer, url, message, result::confirm);
      }

      @Override
      public boolean onJsPrompt(android.webkit.WebView view, String url, String message,
          String defaultValue, android.webkit.JsPromptResult result) {
        return client.onJsPrompt(outer, url, message, defaultValue, result::confirm);
      }

      @Override
      public boolean onShowFileChooser(android.webkit.WebView view,
          android.webkit.ValueCallback<Uri[]> callback,
          android.webkit.WebChromeClient.FileChooserParams params) {
        return client.onShowFileChooser(outer, callback::onReceiveValue,
            new com.tencent.smtt.sdk.WebChromeClient.FileChooserParams());
      }
    };
  }
}
