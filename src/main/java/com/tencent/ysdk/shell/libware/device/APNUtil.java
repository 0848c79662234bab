/*
 * Detects the current network once and caches the result as one NetInfo in a static field.
 * getNetInfo runs refreshNetwork on first use, and getNetworkType and getGroupNetType read that
 * cache and turn its APN and type into strings. getNetInfo and refreshNetwork are both
 * synchronized on the class, so a reader never sees a half-built result. A refresh swaps in a new
 * NetInfo rather than changing the one callers already hold.
 */
package com.tencent.ysdk.shell.libware.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * Network facts for requests, reports and the web bridge. The last detection is kept until
 * refreshNetwork is called again.
 */
public class APNUtil {

    /**
     * Null until the first detection; after that it is always a finished NetInfo.
     */
    private static NetInfo sNetInfo;

    public static synchronized NetInfo getNetInfo(Context context) {
        if (sNetInfo == null) {
            refreshNetwork(context);
        }
        return sNetInfo;
    }

    /**
     * Detects the network again. When the system services cannot be read the result stays
     * UN_DETECT.
     */
    public static synchronized void refreshNetwork(Context context) {
        NetInfo info = new NetInfo();
        try {
            info.networkOperator = getSimOperator(context);
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo active = cm.getActiveNetworkInfo();
            // A network that exists but is still connecting counts as NO_NETWORK, the same as
            // having no network.
            if (active == null || !active.isConnected()) {
                info.apn = APN.NO_NETWORK;
                info.networkType = "none";
            } else if (active.getType() == ConnectivityManager.TYPE_WIFI) {
                info.apn = APN.WIFI;
                info.networkType = "wifi";
                // bssid is read only on wifi, and it stays "" when the wifi service or its
                // connection info is missing.
                WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wm == null ? null : wm.getConnectionInfo();
                info.bssid = wifiInfo == null || wifiInfo.getBSSID() == null ? "" : wifiInfo.getBSSID();
            } else if (active.getType() == ConnectivityManager.TYPE_MOBILE) {
                info.apn = APN.MOBILE;
                info.networkType = mobileGeneration(active.getSubtype());
                // isWap is true whenever the system reports a default proxy host.
                info.isWap = Proxy.getDefaultHost() != null;
            } else if (active.getType() == ConnectivityManager.TYPE_ETHERNET) {
                info.apn = APN.ETHERNET;
                info.networkType = "ethernet";
            } else {
                info.apn = APN.OTHER;
                info.networkType = "unknown";
            }
        } catch (Exception e) {
            // A null ConnectivityManager or a null context throws inside the try, so apn becomes
            // UN_DETECT. networkOperator keeps what was already read and networkType stays "".
            info.apn = APN.UN_DETECT;
        }
        sNetInfo = info;
    }

    /**
     * "wifi", "2g", "3g", "4g", "5g", "ethernet", "none" or "unknown".
     */
    public static String getNetworkType(Context context) {
        NetInfo info = getNetInfo(context);
        // An undetected network has an empty networkType, so it is reported as "unknown" instead.
        return info.apn == APN.UN_DETECT ? "unknown" : info.networkType;
    }

    /**
     * The network grouped as "wifi", "mobile", "none" or "unknown".
     */
    public static String getGroupNetType(Context context) {
        switch (getNetInfo(context).apn) {
            case WIFI:
                return "wifi";
            case MOBILE:
                return "mobile";
            case NO_NETWORK:
                return "none";
            // ETHERNET, OTHER and UN_DETECT all fall into this group.
            default:
                return "unknown";
        }
    }

    /**
     * MCC+MNC of the SIM, "" when there is none.
     */
    public static String getSimOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service or a null operator, as with no SIM, gives "".
            String operator = tm == null ? null : tm.getSimOperator();
            return operator == null ? "" : operator;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Maps a TelephonyManager subtype to a generation label: NETWORK_TYPE_EDGE gives "2g" and
     * NETWORK_TYPE_LTE gives "4g". NETWORK_TYPE_UMTS, like any subtype not listed, falls to "3g".
     */
    private static String mobileGeneration(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "3g";
        }
    }
}
