package com.tencent.ysdk.module.pay;

/**
 * Parameters of a goods pay. tokenType 1: the server made the order (goodsTokenUrl); 3: the SDK
 * signed it (prodcutId). saveValue is read by the H5 pay page builder.
 */
public class PayBuyGoodsPara {
  public String zoneId = "";
  public String saveValue = "";
  public byte[] resData;
  public String ysdkExt = "";
  public int tokenType;
  public String prodcutId = "";
  public String goodsTokenUrl = "";
  public boolean isCanChange;
  public int mallType;
  public String unit = "";
  public boolean isShowNum;
  public String payChannel = "";
  public String reserv = "";
  public int gameLogo;
}
