/*
 * Fetches, decrypts and loads an encrypted plugin. The constructor looks for fileName in the app's
 * data directory. If the file is missing, it queues a download from url, and a DownloadCallback
 * calls loadPlugin when the download finishes; otherwise loadPlugin runs at once. loadPlugin gives
 * HadesManager the current activity, writes a decrypted copy beside the file and loads that copy
 * with the same key; if decryption fails, nothing is loaded. reportEvent sends events with device
 * details through ReportHelper.
 */
package com.tencent.ysdk.shell.module.hades.client;

import android.app.Activity;
import android.content.Context;

import com.tencent.ysdk.hadeslib.HadesManager;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.download.DownloadManager;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.hades.crypto.AesDecryptor;

import java.io.File;
import java.net.URL;
import java.util.Map;

public class HadesCore
{
    public HadesCore(final String url, final String fileName, final String key) {
        this.init(url, fileName, key);
    }
    
    final void loadPlugin(final File file, final String key) {
        HadesManager.getInstance().setContext(this.getActivity());
        final File decFile = this.decryptToFile(file, key);
        if (decFile != null) {
            HadesManager.getInstance().load(decFile.getAbsolutePath(), key);
        }
    }
    
    private File decryptToFile(final File src, final String key) {
        final AesDecryptor decryptor = new AesDecryptor();
        // The decrypted copy sits next to the source with a "D" suffix
        final File dst = new File(src.getAbsolutePath() + "D");
        // Deleting first matters because AesDecryptor opens the destination with RandomAccessFile
        // in "rw" mode, which does not truncate; a shorter new copy would otherwise keep trailing
        // bytes from the previous one.
        if (dst.exists()) {
            dst.delete();
        }
        // Mode 2 selects decryption in AesDecryptor.
        if (decryptor.decryptFile(2, src, dst, key)) {
            return dst;
        }
        return null;
    }
    
    public static void reportEvent(final String event, final int ret, final String retDetail, final Map params) {
        Logger.d("Hades", event + ":" + retDetail);
        ReportHelper.reportWithDeviceInfo(event, ret, retDetail, params);
    }
    
    private void init(final String url, final String fileName, final String key) {
        Logger.d("Hades", "init");
        try {
            // For example, fileName "p.dat" resolves to dataDir + "/p.dat"; the same path goes to
            // the download queue and to DownloadCallback, which compares it with the finished
            // item's local path.
            final String path = this.getContext().getApplicationInfo().dataDir + "/" + fileName;
            final File file = new File(path);
            if (!file.exists()) {
                final URL url2 = new URL(url);
                final DownloadManager downloader = DownloadManager.getInstance();
                downloader.addListener(new DownloadCallback(this, path, file, key, downloader));
                downloader.addToDownloadQueue(url2, path, fileName);
            }
            else {
                this.loadPlugin(file, key);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public Context getContext() {
        return YSDKSystem.getInstance().getApplicationContext();
    }
    
    public Activity getActivity() {
        return YSDKSystem.getInstance().getActivity();
    }
}
