package com.tencent.ysdk.shell.libware.util;

import java.nio.charset.StandardCharsets;

public class YSDKTextUtils {

    /**
     * True for null and "".
     */
    public static boolean ckIsEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * UTF-8 bytes of the text; null gives an empty array.
     */
    public static byte[] getBytesUTF8(String text) {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The parts joined by the separator; a null part is written as "".
     */
    public static String join(String separator, String[] parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(parts[i] == null ? "" : parts[i]);
        }
        return sb.toString();
    }
}
