/*
 * Mutable result the pay flow fills for the game; codes start at -1 and texts empty, so a field
 * never set stays distinguishable, and toString lists every field for logs.
 */
package com.tencent.ysdk.module.pay;

/**
 * Pay result. ret 0 is a finished pay flow; payState 0 paid, 1 cancelled, 2 error, -1 unknown.
 * flag 4001 cancelled, 4002 parameter error, 3100 login invalid.
 */
public class PayRet {
  /**
   * Stays -1 until the flow sets it; only 0 means the flow finished.
   */
  public int ret = -1;
  public int flag = -1;
  public String msg = "";
  public int platform = 0;
  public int payState = -1;
  public int realSaveNum = 0;
  public int payChannel = -1;
  public int provideState = -1;
  public String extendInfo = "";
  public String payReserve1 = "";
  public String payReserve2 = "";
  public String payReserve3 = "";
  public String ysdkExtInfo = "";

  @Override
  public String toString() {
    return "ret:" + ret + ",flag:" + flag + ",msg:" + msg + ",platform:" + platform + ",payState:"
        + payState + ",realSaveNum:" + realSaveNum + ",payChannel:" + payChannel
        + ",provideState:" + provideState + ",extendInfo:" + extendInfo + ",payReserve1:"
        + payReserve1 + ",payReserve2:" + payReserve2 + ",payReserve3:" + payReserve3
        + ",ysdkExtInfo:" + ysdkExtInfo;
  }
}
