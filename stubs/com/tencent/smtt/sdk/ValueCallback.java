/* Stand-in for X5 (Tencent TBS) com.tencent.smtt.sdk.ValueCallback: the shape of android.webkit.ValueCallback. */
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
  void onReceiveValue(T value);
}
