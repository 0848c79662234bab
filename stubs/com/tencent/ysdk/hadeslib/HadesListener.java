/*
 * Stand-in for the Hades security library's listener type (com.tencent.ysdk.hadeslib): the
 * report callback HadesApi gives it.
 */
package com.tencent.ysdk.hadeslib;

public interface HadesListener {
  void doReport(String retDetail, String fullurl);
}
