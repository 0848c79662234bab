/*
 * A download listener that HadesCore registers for one plugin file. On success it hands the file
 * and key back to HadesCore.loadPlugin and then unregisters itself. On an error for its own path
 * it only unregisters, so nothing is loaded.
 */
package com.tencent.ysdk.shell.module.hades.client;

import com.tencent.ysdk.shell.libware.download.DownloadManager;

import java.io.File;

class DownloadCallback implements DownloadManager.DownloadListener {
    final HadesCore client;
    final String path;
    final File file;
    final String key;
    final DownloadManager downloader;

    DownloadCallback(final HadesCore client, final String path, final File file, final String key, final DownloadManager downloader) {
        this.client = client;
        this.path = path;
        this.file = file;
        this.key = key;
        this.downloader = downloader;
    }

    @Override
    public void onErr(final DownloadManager.DownloadItem task) {
        // Errors for other queued downloads share this listener list, so only an error for the
        // same local path removes it.
        if (task.mLocalFilePath.equals(this.path)) {
            this.downloader.removeListener(this);
        }
    }

    @Override
    public void onSuccess(final DownloadManager.DownloadItem task) {
        // The check also passes when the target file already exists, so another download's success
        // event can trigger loading once this file is on disk.
        if (task.mLocalFilePath.equals(this.path) || this.file.exists()) {
            this.client.loadPlugin(this.file, this.key);
            this.downloader.removeListener(this);
        }
    }
}
