/* Stand-in for the Midas billing SDK (com.tencent.midas): receives Midas log lines (setLogCallback). */
package com.tencent.midas.api;

public interface IAPMidasLogCallback {
  void log(String tag, String msg);
}
