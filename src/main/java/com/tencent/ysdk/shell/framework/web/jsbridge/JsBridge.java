package com.tencent.ysdk.shell.framework.web.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native -> page half of the jsb:// bridge. An answer calls the page's function named by the
 * callback id with {"result": code (0 ok, -2 no method, -3 failed), "data": result, "seqid",
 * "method"} plus the pairs of the extra data, on the main thread. A call without a callback id gets
 * no answer.
 */
public class JsBridge {
  private final WebView mWebView;
  private final Handler mHandler = new Handler(Looper.getMainLooper());

  public JsBridge(WebView webView, Context context) {
    mWebView = webView;
  }

  public void respond(String callbackId, int seq, String method, String result) {
    send(callbackId, seq, method, 0, result, null);
  }

  public void respond(String callbackId, int seq, String method, int code) {
    send(callbackId, seq, method, code, "", null);
  }

  public void respond(String callbackId, int seq, String method, String result,
      HashMap<String, String> data) {
    send(callbackId, seq, method, 0, result, data);
  }

  /** The share manager's name for respond: json is the share result. */
  public void response(String callbackId, int seqid, String method, String json) {
    respond(callbackId, seqid, method, json);
  }

  private void send(String callbackId, int seq, String method, int code, String result,
      Map<String, String> data) {
    if (TextUtils.isEmpty(callbackId) || mWebView == null) {
      return;
    }
    JSONObject json = new JSONObject();
    try {
      json.put("result", code);
      json.put("data", result == null ? "" : result);
      json.put("seqid", seq);
      json.put("method", method == null ? "" : method);
      if (data != null) {
        for (Map.Entry<String, String> entry : data.entrySet()) {
          json.put(entry.getKey(), entry.getValue());
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    final String script = "javascript:(function(){var f=window[" + JSONObject.quote(callbackId)
        + "];if(typeof f=='function'){f(" + json + ");}})()";
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        mWebView.loadUrl(script);
      }
    });
  }
}
