/*
 * Builds the signature text, computes its HMAC and writes the MAC as hex. A null openid becomes
 * empty, so "ts&&ver" is signed, and a null MAC throws.
 */
package com.tencent.ysdk.shell.framework.request.encrypt;

import com.tencent.ysdk.shell.libware.util.CipherUtils;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;

/**
 * The request signature "sig": HMAC-SHA256 keyed with the app id over
 * "timestamp&openid&version", as lower-case hex.
 */
public class SigEncryptHelper {

    public static String getSig(String timestamp, String appId, String openId, String version) throws Exception {
        String text = timestamp + "&" + (openId == null ? "" : openId) + "&" + version;
        byte[] mac = CipherUtils.hmacSha256(YSDKTextUtils.getBytesUTF8(text), YSDKTextUtils.getBytesUTF8(appId));
        if (mac == null) {
            throw new IllegalStateException("HmacSHA256 unavailable");
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : mac) {
            // Masking gives a value from 0 to 255, so each byte becomes exactly two hex digits and
            // a 32-byte MAC gives 64 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
