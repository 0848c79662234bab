package com.tencent.ysdk.shell.libware.device;

/**
 * Kind of the current network connection, as APNUtil detects it.
 */
public enum APN {
    UN_DETECT, NO_NETWORK, WIFI, MOBILE, ETHERNET, OTHER
}
