/*
 * Computes MD5 digests of strings, byte arrays and files and formats them through hex. The string
 * form encodes as UTF-8 first, and the file form streams the file.
 */
package com.tencent.ysdk.shell.libware.encrypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 as 32 lower-case hex digits. "" when the input is null or cannot be read.
 */
public class MD5 {

    public static String toMD5(String text) {
        return text == null ? "" : toMD5(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String toMD5(byte[] data) {
        try {
            // A null array makes digest throw, which gives "" here.
            return hex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            return "";
        }
    }

    public static String toMD5(File file) {
        // Reads in 8 KB chunks, so the file is never held in memory whole.
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            return hex(digest.digest());
        } catch (Exception e) {
            return "";
        }
    }

    private static String hex(byte[] hash) {
        StringBuilder sb = new StringBuilder();
        for (byte b : hash) {
            // Masking with 0xff turns a signed byte into 0 to 255, so -1 prints "ff" and 10 prints
            // "0a"; the 16 digest bytes give 32 digits.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
