/*
 * Contract of the pay module: product-id lookup, three buyGoods variants (a parameter object, an
 * item with a Midas key, or a goods token URL), recharge of a save value, and switches for pay
 * enablement, environment and logging. Each purchase and recharge call takes a PayListener.
 */
package com.tencent.ysdk.shell.module.pay;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;

public interface PayInterface {
  String getProductId(boolean isCanChange, PayItem item, String midasKey, String midasExt);

  void buyGoods(PayBuyGoodsPara payBuyGoodsPara, PayListener listener);

  void buyGoods(String zoneId, PayItem item, String midasKey, byte[] resData, boolean isCanChange,
      String midasExt, String ysdkExt, PayListener listener);

  void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData,
      String ysdkExtInfo, PayListener listener);

  void setPayEnable(boolean isEnable, MsgItem msg);

  void buyGoods(String zoneId, String goodsTokenUrl, boolean isCanChange, byte[] resData, String ysdkExt,
      PayListener listener);

  void setEnv(String env);

  void setLogEnable(boolean isLogEnable);
}
