/*
 * Gathers installed-package details, network state and storage sizes from device utilities and
 * returns each as org.json data. The three static methods share no state and can be called in any
 * order, each building a fresh JSON value. Errors thrown while filling JSON are swallowed, so
 * callers may get a partial or empty object or array instead of an exception.
 */
package com.tencent.ysdk.shell.framework.web.jsbridge;

import android.content.Context;

import com.tencent.ysdk.shell.libware.apk.APKListUtils;
import com.tencent.ysdk.shell.libware.apk.LocalApkInfo;
import com.tencent.ysdk.shell.libware.device.APN;
import com.tencent.ysdk.shell.libware.device.APNUtil;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.device.NetInfo;
import com.tencent.ysdk.shell.libware.file.ExternalStorage;
import com.tencent.ysdk.shell.libware.file.FileUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class YYBJsBridgeHelper {
  static JSONArray getApkListInfo(Context context) {
    JSONArray jsonArray = new JSONArray();
    APKListUtils apkListUtils = new APKListUtils(context);
    List<LocalApkInfo> apkList = apkListUtils.getLocalApkInfos(context);
    // A null or empty package list yields an empty array rather than null.
    if (apkList != null && apkList.size() > 0) {
      for (LocalApkInfo localApkInfo : apkList) {
        JSONObject json = new JSONObject();
        // Because the object is added only after all three puts succeed, a failing put drops just
        // that package and the loop moves on to the next.
        try {
          json.put("packageName", localApkInfo.mPackageName);
          json.put("versionCode", localApkInfo.mVersionCode);
          json.put("versionName", localApkInfo.mVersionName);
          jsonArray.put(json);
        } catch (Exception e) {
        }
      }
    }
    return jsonArray;
  }

  static JSONObject getNetInfo(Context context) {
    JSONObject netInfoJson = new JSONObject();

    NetInfo netInfo = APNUtil.getNetInfo(context);
    // netInfo is read again after the refresh, so the fields below come from the refreshed state.
    if (netInfo.apn == APN.UN_DETECT) {
      APNUtil.refreshNetwork(context);
      netInfo = APNUtil.getNetInfo(context);
    }
    try {
      // An exception on any put leaves the fields written before it in place and skips the rest.
      netInfoJson.put("apn", netInfo.apn);
      // The boolean is sent as 1 or 0 instead of true or false.
      netInfoJson.put("isWap", netInfo.isWap ? 1 : 0);
      netInfoJson.put("groupNetType", APNUtil.getGroupNetType(context));
      netInfoJson.put("networkOperator", netInfo.networkOperator);
      netInfoJson.put("networkType", netInfo.networkType);
      netInfoJson.put("wifiBssid", netInfo.bssid);
      netInfoJson.put("qimei", DeviceUtils.getQImei());
      netInfoJson.put("qimei36", DeviceUtils.getQImei36());
    } catch (Exception e) {
    }
    return netInfoJson;
  }

  static JSONObject getStorageInfo() {
    JSONObject json = new JSONObject();
    try {
      long inAVSize = DeviceUtils.getAvailableInternalMemorySize();
      long inTotalSize = DeviceUtils.getTotalInternalMemorySize();
      long exAVSize = 0L;
      long exTotalSize = 0L;
      boolean hasExCard = false;
      // A card counts as external either when a writable SD card exists and is not emulated, or
      // when external total exceeds internal total; for example, 64 GB external against 32 GB
      // internal sets the flag even without the first test.
      if ((FileUtil.isSDCardExistAndCanWrite() && !DeviceUtils.isSdCardEmulated())
          || DeviceUtils.getTotalExternalMemorySize() > inTotalSize) {
        hasExCard = true;
      }
      boolean hasSDCard = false;
      if (ExternalStorage.getExternalSDCardPaths().size() > 0) {
        hasSDCard = true;
      }
      json.put("availableInternalStorage", inAVSize);
      json.put("totalInternalStorage", inTotalSize);
      // With neither source present, both external fields are still written, as zero.
      if (!hasExCard && !hasSDCard) {
        json.put("availableExternalStorage", exAVSize);
        json.put("totalExternalStorage", exTotalSize);
        return json;
      }

      // Both sources add into the same totals, so 10 GB available from one and 5 GB from the other
      // reports 15 GB.
      if (hasExCard) {
        exAVSize += DeviceUtils.getAvailableExternalMemorySize();
        exTotalSize += DeviceUtils.getTotalExternalMemorySize();
      }

      if (hasSDCard) {
        exAVSize += ExternalStorage.getAvailableExternalSdCardSize();
        exTotalSize += ExternalStorage.getTotalExternalSdCardSize();
      }
      json.put("availableExternalStorage", exAVSize);
      json.put("totalExternalStorage", exTotalSize);
    } catch (Exception e) {
    }
    return json;
  }
}
