package ysdk.hades.client;

import common.download.FileDownloader;

import java.io.File;

class DownloadCallback implements FileDownloader.DownloadListener {
    final HadesCore client;
    final String path;
    final File file;
    final String key;
    final FileDownloader downloader;

    DownloadCallback(final HadesCore client, final String path, final File file, final String key, final FileDownloader downloader) {
        this.client = client;
        this.path = path;
        this.file = file;
        this.key = key;
        this.downloader = downloader;
    }

    @Override
    public void onStart(final FileDownloader.DownloadTask task) {
    }

    @Override
    public void onComplete(final FileDownloader.DownloadTask task) {
        if (task.savePath.equals(this.path) || this.file.exists()) {
            this.client.loadPlugin(this.file, this.key);
            this.downloader.removeListener(this);
        }
    }
}
