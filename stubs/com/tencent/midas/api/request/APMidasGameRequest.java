/* Stand-in for the Midas billing SDK (com.tencent.midas): a game-currency recharge request. */
package com.tencent.midas.api.request;

public class APMidasGameRequest extends APMidasBaseRequest {
  public String saveValue;
}
