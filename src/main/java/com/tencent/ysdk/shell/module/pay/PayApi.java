/*
 * Singleton front for payment calls that forwards each call to the module registered under the
 * name "pay", provided it implements PayInterface. The provider is looked up lazily on each call
 * until one is found, then cached. With no provider, each call logs an error, getProductId returns
 * an empty string and getPayInterfaceImp returns null.
 */
package com.tencent.ysdk.shell.module.pay;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;

@YSDKSupportVersion("1.1.1")
public class PayApi {
  private static volatile PayApi instance;

  private PayApi() {}

  /**
   * Double-checked locking: the volatile field lets the unlocked first check see a fully built
   * instance, and the second check inside the lock stops two threads from each creating one.
   */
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

  /**
   * A null ModuleManager, or a module of another type, leaves provider null, so the lookup is
   * repeated on the next call.
   */
  private PayInterface resolveProvider() {
    if (provider != null) {
      return provider;
    }

    ModuleManager moduleManager = ModuleManager.getInstance();
    if (moduleManager != null) {
      Module module = moduleManager.getModuleByName("pay");
      if (module instanceof PayInterface) {
        provider = (PayInterface) module;
      }
    }
    return provider;
  }

  private PayInterface provider = null;


  public String getProductId(boolean isCanChange, PayItem item, String midasKey, String midasExt) {
    PayInterface provider = resolveProvider();
    if (provider != null) {
      return provider.getProductId(isCanChange, item, midasKey, midasExt);
    }
    Logger.e("YSDK.PayApi", CommonUtils.getCommonNotifyMsg("getPayProductId"));
    return "";
  }

  public void buyGoods(PayBuyGoodsPara payRequest, PayListener listener) {
    PayInterface provider = resolveProvider();
    if (provider != null) {
      provider.buyGoods(payRequest, listener);
      return;
    }
    Logger.e("YSDK.PayApi", CommonUtils.getCommonNotifyMsg("buyGoods"));
  }

  public void buyGoods(String zoneId, PayItem item, String midasKey, byte[] resData,
      boolean isCanChange, String midasExt, String ysdkExt, PayListener listener) {
    PayInterface provider = resolveProvider();
    if (provider != null) {
      provider.buyGoods(zoneId, item, midasKey, resData, isCanChange, midasExt, ysdkExt,
          listener);
      return;
    }
    Logger.e("YSDK.PayApi", CommonUtils.getCommonNotifyMsg("buyGoods"));
  }

  /**
   * 购买货币
   */
  public void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData,
      String ysdkExtInfo, PayListener listener) {
    PayInterface provider = resolveProvider();
    if (provider != null) {
      provider.recharge(zoneId, saveValue, isCanChange, resData, ysdkExtInfo, listener);
      return;
    }
    Logger.e("YSDK.PayApi", CommonUtils.getCommonNotifyMsg("recharge"));
  }

  /**
   * Returns null when no pay module implementing PayInterface is registered, so callers must check
   * the result.
   */
  public PayInterface getPayInterfaceImp() {
    return resolveProvider();
  }

  /**
   * Buys goods by token URL rather than by PayItem as the overload above does; all arguments are
   * passed straight through to the provider.
   */
  public void buyGoods(String zoneId, String goodsTokenUrl, boolean isCanChange, byte[] resData, String ysdkExt,
      PayListener listener) {
    PayInterface provider = resolveProvider();
    if (provider != null) {
      provider.buyGoods(zoneId, goodsTokenUrl, isCanChange, resData, ysdkExt, listener);
      return;
    }
    Logger.e("YSDK.PayApi", CommonUtils.getCommonNotifyMsg("bugGoods"));
  }

}
