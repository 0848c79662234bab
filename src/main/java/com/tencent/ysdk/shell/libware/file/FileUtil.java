package com.tencent.ysdk.shell.libware.file;

import android.os.Environment;

public class FileUtil {

    /**
     * True when the primary shared storage is mounted and this app may write to it.
     */
    public static boolean isSDCardExistAndCanWrite() {
        try {
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    && Environment.getExternalStorageDirectory().canWrite();
        } catch (Exception e) {
            return false;
        }
    }
}
