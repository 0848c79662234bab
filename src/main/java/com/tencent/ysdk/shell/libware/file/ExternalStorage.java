/*
 * Finds the app's own directory on each mounted removable card and totals card space with StatFs.
 * The size methods call getExternalSDCardPaths afresh each time and add up its paths, so with no
 * card both return 0.
 */
package com.tencent.ysdk.shell.libware.file;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.tencent.ysdk.shell.framework.YSDKSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Removable storage cards (not the primary shared storage).
 */
public class ExternalStorage {

    /**
     * The app's directory on each mounted removable card; empty when there is none.
     */
    public static List<String> getExternalSDCardPaths() {
        List<String> paths = new ArrayList<>();
        Context context = YSDKSystem.getInstance().getApplicationContext();
        if (context == null) {
            return paths;
        }
        try {
            // getExternalFilesDirs gives one entry per storage volume, and an entry is null when
            // that volume is unavailable. Only removable, mounted volumes are kept.
            for (File dir : context.getExternalFilesDirs(null)) {
                if (dir != null && Environment.isExternalStorageRemovable(dir)
                        && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                    paths.add(dir.getPath());
                }
            }
        } catch (Exception e) {
            Logger.d("YSDK_STORAGE", "getExternalSDCardPaths: " + e.getMessage());
        }
        return paths;
    }

    public static long getAvailableExternalSdCardSize() {
        long size = 0L;
        for (String path : getExternalSDCardPaths()) {
            // StatFs errors here are not caught and reach the caller. The sizes multiply as longs.
            StatFs stat = new StatFs(path);
            size += stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        }
        return size;
    }

    public static long getTotalExternalSdCardSize() {
        long size = 0L;
        for (String path : getExternalSDCardPaths()) {
            StatFs stat = new StatFs(path);
            size += stat.getBlockCountLong() * stat.getBlockSizeLong();
        }
        return size;
    }
}
