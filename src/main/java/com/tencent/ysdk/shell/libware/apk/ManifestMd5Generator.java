/*
 * Hashes the AndroidManifest.xml entry of an apk. getMd5 opens the apk as a zip, copies that
 * entry's uncompressed bytes into memory and passes them to MD5.toMD5.
 */
package com.tencent.ysdk.shell.libware.apk;

import com.tencent.ysdk.shell.libware.encrypt.MD5;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ManifestMd5Generator {

    /**
     * MD5 of the AndroidManifest.xml entry of the apk at apkPath; "" when it cannot be read.
     */
    public static String getMd5(String apkPath) {
        // try-with-resources closes the zip on every path. Any exception, such as a missing or
        // non-zip file, lands in the catch below and gives "".
        try (ZipFile zip = new ZipFile(apkPath)) {
            ZipEntry entry = zip.getEntry("AndroidManifest.xml");
            if (entry == null) {
                return "";
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = zip.getInputStream(entry)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return MD5.toMD5(out.toByteArray());
        } catch (Exception e) {
            return "";
        }
    }
}
