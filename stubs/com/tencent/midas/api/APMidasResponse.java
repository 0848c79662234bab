/*
 * Stand-in for the Midas billing SDK (com.tencent.midas): the pay result. resultCode 0 paid,
 * 2 cancelled (not paid), 3 parameter error, other values errors.
 */
package com.tencent.midas.api;

public class APMidasResponse {
  public int resultCode;
  public String resultMsg = "";
  public int payChannel = -1;
  public int payState = -1;
  public int provideState = -1;
  public int realSaveNum;
  public String extendInfo = "";
  public String payReserve1 = "";
  public String payReserve2 = "";
  public String payReserve3 = "";
}
