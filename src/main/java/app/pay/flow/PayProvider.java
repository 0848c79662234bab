package app.pay.flow;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;

public interface PayProvider {
  String getPayProductId(boolean isCanChange, PayItem item, String number, String showNumber);

  void buyGoods(PayBuyGoodsPara payRequest, PayListener listener);

  void buyGoodsItem(String offerId, PayItem goodsItem, String uuid, byte[] metadata, boolean show,
      String payParam, String productId, PayListener listener);

  void recharge(String offerId, String openId, boolean price, byte[] rechargeName,
      String openId2, PayListener listener);

  void handleMsgItem(boolean isRegister, MsgItem msgItem);

  void buyGoodsWithParams(String string, String Urlparams, boolean nizi, byte[] tt, String productId,
      PayListener listener);
}
