/*
 * Hands out one shared encryptor that derives a fresh key and IV from each call's timestamp and
 * returns the ciphertext as text. Any failure, such as a null timestamp or null raw text, is
 * logged and yields an empty string instead of an exception.
 */
package com.tencent.ysdk.shell.framework.request.encrypt;

import android.util.Base64;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encryptor of the "default" scheme (sk=default): AES-128-CBC with PKCS5 padding, the key
 * MD5(qq appid + timestamp), the IV MD5(timestamp), written as URL-safe Base64 without padding.
 */
public class HttpRequestEncryptFactory {

    private static final IHttpRequestEncrypt DEFAULT = new IHttpRequestEncrypt() {
        @Override
        public String encrypt(String timestamp, String raw) {
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                byte[] key = md5.digest((YSDKSystem.getInstance().getQQAppId() + timestamp)
                        .getBytes(StandardCharsets.UTF_8));
                // digest() resets the MessageDigest, so the same object can compute the IV. Both
                // MD5 results are 16 bytes, matching AES-128's key length and block size.
                byte[] iv = md5.digest(timestamp.getBytes(StandardCharsets.UTF_8));
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
                byte[] out = cipher.doFinal(raw.getBytes(StandardCharsets.UTF_8));
                // Example: 20 bytes of raw text pad to 32 bytes of ciphertext, which are written
                // as 43 Base64 characters with no trailing '='.
                return Base64.encodeToString(out, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            } catch (Exception e) {
                Logger.e("YSDK_REQUEST", e);
                return "";
            }
        }
    };

    public static IHttpRequestEncrypt getHttpRequestEncrypt() {
        return DEFAULT;
    }
}
