/*
 * Fetches files over HTTP and keeps them only after their MD5 checks out. addToDownloadQueue wraps
 * each request in a DownloadItem and hands it to one daemon thread, so items run one at a time in
 * queue order. download writes to a ".tmp" file beside the target, checks the hash and then
 * renames the file into place. When an item ends, every registered listener hears of success or
 * failure on that same thread.
 */
package com.tencent.ysdk.shell.libware.download;

import com.tencent.ysdk.shell.libware.encrypt.MD5;
import com.tencent.ysdk.shell.libware.file.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files one after another on its own thread. A file counts as downloaded only when
 * the MD5 of the bytes received equals the MD5 it was queued with; every listener hears of each
 * item and picks its own by mHashValue.
 */
public class DownloadManager {

    private static final String TAG = "YSDK_DOWNLOAD";
    /**
     * Created lazily by getInstance; the field is volatile so the double-checked lock hands out a
     * fully built instance.
     */
    private static volatile DownloadManager sInstance;

    /**
     * Copy-on-write: the notify loop walks a snapshot, so adding or removing a listener from
     * inside a callback does not disturb it.
     */
    private final CopyOnWriteArrayList<DownloadListener> mListeners = new CopyOnWriteArrayList<>();
    private final ExecutorService mQueue = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "YSDK_DOWNLOAD");
        // A daemon thread does not keep the process from exiting while a download is still
        // pending.
        thread.setDaemon(true);
        return thread;
    });

    public interface DownloadListener {
        void onErr(DownloadItem downloadItem);

        void onSuccess(DownloadItem downloadItem);
    }

    public static class DownloadItem {
        public final URL mUrl;
        /** The MD5 the file was queued with. */
        public final String mHashValue;
        public final String mLocalFilePath;

        DownloadItem(URL url, String hashValue, String localFilePath) {
            mUrl = url;
            mHashValue = hashValue;
            mLocalFilePath = localFilePath;
        }
    }

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        if (sInstance == null) {
            synchronized (DownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloadManager();
                }
            }
        }
        return sInstance;
    }

    public void addListener(DownloadListener listener) {
        // A listener already present is not added twice, so it hears of each item once.
        mListeners.addIfAbsent(listener);
    }

    public void removeListener(DownloadListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Queues url to be saved at path. A file already at path with the right MD5 is not fetched
     * again.
     */
    public void addToDownloadQueue(final URL url, final String path, final String md5) {
        final DownloadItem item = new DownloadItem(url, md5, path);
        mQueue.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = download(item);
                // Listeners run on the download thread, and the next queued item waits until all
                // of them return.
                for (DownloadListener listener : mListeners) {
                    try {
                        if (ok) {
                            listener.onSuccess(item);
                        } else {
                            listener.onErr(item);
                        }
                    } catch (Exception e) {
                        // A listener that throws is logged and skipped, so the rest still hear of
                        // the item.
                        Logger.e(TAG, e);
                    }
                }
            }
        });
    }

    private boolean download(DownloadItem item) {
        File target = new File(item.mLocalFilePath);
        // A file already at the target with a matching hash counts as success, with no network
        // call.
        if (target.isFile() && md5Matches(target, item.mHashValue)) {
            Logger.d(TAG, "already downloaded: " + item.mLocalFilePath);
            return true;
        }
        // Bytes go to path + ".tmp" first, so a broken or mismatched download never replaces a
        // good target.
        File temp = new File(item.mLocalFilePath + ".tmp");
        HttpURLConnection conn = null;
        try {
            File dir = target.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                Logger.e(TAG, "cannot create " + dir);
                return false;
            }
            conn = (HttpURLConnection) item.mUrl.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Only HTTP 200 is accepted; any other status ends the item as failed.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.e(TAG, "download " + item.mUrl + " status " + conn.getResponseCode());
                return false;
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            // Checks the hash of the bytes actually received, and a mismatch deletes the temp
            // file.
            if (!md5Matches(temp, item.mHashValue)) {
                Logger.e(TAG, "md5 mismatch: " + item.mUrl);
                temp.delete();
                return false;
            }
            // The old target is removed first so the rename can take its place; the item's result
            // is whatever renameTo returns.
            target.delete();
            return temp.renameTo(target);
        } catch (Exception e) {
            Logger.e(TAG, e);
            // Any I/O error deletes the partial temp file, including a timeout (15 s to connect,
            // 30 s waiting for data).
            temp.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static boolean md5Matches(File file, String md5) {
        // A null expected hash never matches. Case is ignored, so an expected hash in upper case
        // matches the lower-case hex from MD5.
        return md5 != null && md5.equalsIgnoreCase(MD5.toMD5(file));
    }
}
