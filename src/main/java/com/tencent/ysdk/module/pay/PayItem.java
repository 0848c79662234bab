package com.tencent.ysdk.module.pay;

/**
 * One goods item of an SDK-signed goods order: payitem is id*price*num, goodsmeta is name*desc.
 */
public class PayItem {
  public String id = "";
  public String name = "";
  public String desc = "";
  public int price;
  public int num;
  public String unit = "";
}
