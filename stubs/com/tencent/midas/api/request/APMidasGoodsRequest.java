/* Stand-in for the Midas billing SDK (com.tencent.midas): a goods pay request. */
package com.tencent.midas.api.request;

public class APMidasGoodsRequest extends APMidasBaseRequest {
  public String prodcutId;
  public String goodsTokenUrl;
  public String reserv;
  public int mallType;
  public int tokenType;
  public int gameLogo;
  private String unit;
  private boolean showNum;
  private String payChannel;

  public void setUnit(String unit) {
    this.unit = unit;
  }

  public void setShowNum(boolean showNum) {
    this.showNum = showNum;
  }

  public void setPayChannel(String payChannel) {
    this.payChannel = payChannel;
  }
}
