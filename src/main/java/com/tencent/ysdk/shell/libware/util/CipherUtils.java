package com.tencent.ysdk.shell.libware.util;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtils {

    /**
     * HMAC-SHA256 of data under key; null when the platform lacks the algorithm.
     */
    public static byte[] hmacSha256(byte[] data, byte[] key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
