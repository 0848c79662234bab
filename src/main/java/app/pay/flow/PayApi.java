package app.pay.flow;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;

import app.util.ValueUtils;
import app.module.BaseLoginModule;
import app.module.ModuleManager;

@YSDKSupportVersion("1.1.1")
public class PayApi {
  private static volatile PayApi instance;

  private PayApi() {}

  public static PayApi getInstance() {
    if (instance == null) {
      synchronized(PayApi.class) {
        if (instance == null) {
          instance = new PayApi();
        }
      }
    }
    return instance;
  }

  private PayProvider resolveProvider() {
    if (provider != null) {
      return provider;
    }

    ModuleManager moduleManager = ModuleManager.getInstance();
    if (moduleManager != null) {
      BaseLoginModule module = moduleManager.getModule("pay");
      if (module instanceof PayProvider) {
        provider = (PayProvider) module;
      }
    }
    return provider;
  }

  private PayProvider provider = null;


  public String getPayProductId(boolean isCanChange, PayItem item, String number, String showNumber) {
    PayProvider provider = resolveProvider();
    if (provider != null) {
      return provider.getPayProductId(isCanChange, item, number, showNumber);
    }
    Logger.e("YSDK.PayApi", ValueUtils.initRequiredMessage("getPayProductId"));
    return "";
  }

  public void buyGoods(PayBuyGoodsPara payRequest, PayListener listener) {
    PayProvider provider = resolveProvider();
    if (provider != null) {
      provider.buyGoods(payRequest, listener);
      return;
    }
    Logger.e("YSDK.PayApi", ValueUtils.initRequiredMessage("buyGoods"));
  }

  public void buyGoodsItem(String offerId, PayItem goodsItem, String uuid, byte[] metadata,
      boolean show, String payParam, String productId, PayListener listener) {
    PayProvider provider = resolveProvider();
    if (provider != null) {
      provider.buyGoodsItem(offerId, goodsItem, uuid, metadata, show, payParam, productId,
          listener);
      return;
    }
    Logger.e("YSDK.PayApi", ValueUtils.initRequiredMessage("buyGoods"));
  }

  /**
   * 购买货币
   */
  public void recharge(String offerId, String openId, boolean price, byte[] rechargeName,
      String openId2, PayListener listener) {
    PayProvider provider = resolveProvider();
    if (provider != null) {
      provider.recharge(offerId, openId, price, rechargeName, openId2, listener);
      return;
    }
    Logger.e("YSDK.PayApi", ValueUtils.initRequiredMessage("recharge"));
  }

  public PayProvider getProvider() {
    return provider;
  }

  public void buyGoodsWithParams(String offerId, String Urlparams, boolean nizi, byte[] tt, String productId,
      PayListener listener) {
    PayProvider provider = resolveProvider();
    if (provider != null) {
      provider.buyGoodsWithParams(offerId, Urlparams, nizi, tt, productId, listener);
      return;
    }
    Logger.e("YSDK.PayApi", ValueUtils.initRequiredMessage("bugGoods"));
  }

}
