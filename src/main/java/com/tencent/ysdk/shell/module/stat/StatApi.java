/*
 * Gives callers one entry point for statistics reporting and for a few device values used in
 * report parameters. Instance methods forward to the module registered under the name "stat" in
 * ModuleManager, which is found on first use and cached in the singleton. When no such module
 * implementing StatInterface is available, reports are dropped and lookups return empty or false.
 * The static helpers read device values directly and turn any exception into an empty or default
 * result.
 */
package com.tencent.ysdk.shell.module.stat;

import android.os.Build;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.shell.libware.apk.YYBUtils;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;

import java.util.Map;

/** 
 * 统计接口
 * 
 */
@YSDKSupportVersion("1.0.0")
public class StatApi {
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile StatApi instance = null;

    private  StatInterface statInterfaceImp;

	/**
	 * 获取Api实例
	 * @return 实例
	 *
	 */
	public static StatApi getInstance() {
		if (instance == null) {
			synchronized (StatApi.class) {
				// Checked again under the lock because another thread may have created the
				// instance between the first check and entering the block.
				if (instance == null) {
					instance = new StatApi();
				}
			}
		}
		return instance;
	}

	private StatApi() {
	}

    private StatInterface getOrLoadStatInnerInterface(){
        if(this.statInterfaceImp != null){
            return this.statInterfaceImp;
        }

        ModuleManager  loader = ModuleManager.getInstance();
        if(loader != null) {
            Module statModule = loader.getModuleByName("stat");
            // Only a module that implements StatInterface is cached. Otherwise the field stays
            // null, null is returned, and the lookup is repeated on the next call.
            if(statModule instanceof StatInterface){
                this.statInterfaceImp = (StatInterface)statModule;
            }
        }
        return this.statInterfaceImp;
    }
    public static String getQImei(){
        String qImeiFix = "";
        try {
            // Any exception leaves the result as the empty string.
            qImeiFix = DeviceUtils.getQImei();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return qImeiFix;
    }
    public static String getSN(){
        try{
            return Build.SERIAL;
        } catch(Exception e){
            e.printStackTrace();
        }
        return "";
    }

    public static String getYYBInstallState() {
        String pullType = String.valueOf(0);
        try {
            // Returns "1" when an installed YYB record is found and "0" otherwise, including when
            // the lookup throws. A Throwable is reported through StatHelper with no parameter map.
            if(YYBUtils.getInstalledYYBInfo() != null){
                pullType = String.valueOf(1);
            }
        }catch (Throwable e) {
            StatHelper.reportStatError(null, e);

        }
        return pullType;
    }

    public String getIMEI() {
        String ret = "";
        StatInterface statInnerInterface = getOrLoadStatInnerInterface();
        if(statInnerInterface!=null){
            ret = statInnerInterface.getIMEI();
        }
        // Falls back to the empty string when ckIsEmpty rejects the module's value, just as when
        // no module is loaded.
        if(YSDKTextUtils.ckIsEmpty(ret)){
            ret = "";
        }
        return ret;
    }


    /**
	 *
	 * <strong>通用事件上报</strong><br>
     *
	 * @param eventCode 事件码
	 * @param eventCodeMap 事件参数
	 * @param immediat 是否立即上报
	 *
	 */
	@SuppressWarnings("rawtypes")
	public void reportEvent(String eventCode, Map eventCodeMap, boolean immediat) {
        StatInterface statInnerInterface = getOrLoadStatInnerInterface();
		// Without a loaded stat module the event is silently dropped.
		if(statInnerInterface!=null){
             statInnerInterface.reportEvent(eventCode, eventCodeMap, immediat);
        }
	}


	/**
	 *
	 * <strong>一条记录类型的事件上报</strong><br>
	 * @param eventId 事件名
	 * @param isRealtime 是否实时上报
	 * @return 统计模块未加载时返回false，否则返回统计模块的结果
	 *
	 */
	@SuppressWarnings("rawtypes")
	public boolean reportEvent(String eventId, boolean success, long cputime, long error, Map params,
			Map logRecord, boolean isRealtime) {
        StatInterface statInnerInterface = getOrLoadStatInnerInterface();
        if(statInnerInterface!=null){
            return statInnerInterface.reportEvent(eventId, success, cputime, error,params,logRecord,isRealtime);
        }
		return false;
	}

	/**
	 *
	 * 切换beacon上报策略
	 * @param bool 交给统计模块的开关值
	 *
	 */
	public void switchBeaconStrategy(boolean bool) {
        StatInterface statInnerInterface = getOrLoadStatInnerInterface();
        if(statInnerInterface!=null){
            statInnerInterface.switchBeaconStrategy(bool);
        }
	}
}
