package com.tencent.ysdk.libware.util;

/**
 * Text helpers of the API packages; the same rule as the shell YSDKTextUtils.
 */
public class YSDKTextUtils {

    public static boolean ckIsEmpty(String text) {
        return com.tencent.ysdk.shell.libware.util.YSDKTextUtils.ckIsEmpty(text);
    }
}
