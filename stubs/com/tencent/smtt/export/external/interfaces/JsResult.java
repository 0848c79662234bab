/* Stand-in for the X5 (Tencent TBS) web type of the same name: handed on to android.webkit. Called members only. */
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {
  void confirm();
}
