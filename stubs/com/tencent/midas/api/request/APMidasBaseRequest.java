/* Stand-in for the Midas billing SDK (com.tencent.midas): the base pay request, fields PayModule sets. */
package com.tencent.midas.api.request;

public class APMidasBaseRequest {
  public String offerId;
  public String openId;
  public String openKey;
  public String sessionId;
  public String sessionType;
  public String pf;
  public String pfKey;
  public String acctType;
  public String zoneId;
  public boolean isCanChange;
  public byte[] resData;
}
