package com.tencent.ysdk.shell.libware.device;

/**
 * The network facts of one detection (APNUtil.refreshNetwork).
 */
public class NetInfo {
    public APN apn = APN.UN_DETECT;
    public boolean isWap = false;
    public String networkOperator = "";
    public String networkType = "";
    public String bssid = "";
}
