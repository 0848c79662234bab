/*
 * Decides whether a plugin package must be fetched, schedules its download on a worker task,
 * records the finished file in the "sp_download_plugin" preferences and preloads it through
 * PluginManager. startDownload first reads the stored download record. If that record fits the
 * host version range and is at least the offered version, it only preloads when needed and
 * returns. Otherwise a DownloadManager listener, filtered by the expected MD5, reports timing,
 * persists the record through recordDownloadInfo, calls pluginOdex and then clearPlugins.
 * clearPlugins deletes every version directory except the loaded one and the recorded one, so the
 * stored record is the shared state that ties these steps together.
 */
package com.tencent.ysdk.shell.framework.dynamic;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.tencent.ysdk.framework.dynamic.manager.LoadedPluginInfo;
import com.tencent.ysdk.framework.dynamic.manager.PluginFileInfo;
import com.tencent.ysdk.framework.dynamic.manager.PluginFileInfoBuilder;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.innerapi.DynamicInnerApi;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.download.DownloadManager;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Singleton reached through getInstance; it keeps no per-instance state, so coordination between
 * calls goes through SharedPreferences and PluginManager.
 */
class PluginDownloadManager {


    public final static String RESOLVE_SUCCESS = "ResolveSuccess";

    /**
     * Event names passed as eventName to PluginStatHelper.reportDownloadEvent when a download task
     * starts, succeeds and fails.
     */
    private final static String START_DOWNLOAD = "StartDownload";

    private final static String DOWNLOAD_SUCCESS = "DownloadSuccess";

    private final static String DOWNLOAD_FAILED = "DownloadFailed";

    /**
     * Key in the extra map holding elapsed milliseconds from the start of run() to the listener
     * callback.
     */
    private static final String DOWNLOAD_COST_TIME = "costTime";

    private static final String TAG = "YSDK_PLUGIN";

    private static PluginDownloadManager mInstance;

    private PluginDownloadManager() {
    }

    public static PluginDownloadManager getInstance() {
        // The instance is created lazily on the first call.
        if (mInstance == null) {
            synchronized (PluginDownloadManager.class) {
                mInstance = new PluginDownloadManager();
            }
        }
        return mInstance;
    }

    /**
     * 启动插件下载
     */
    public void startDownload(final Context context, final PluginDownloadInfo info) {

        // 查询本地已下载的插件信息
        PluginFileInfo localDownloadInfo = getLocalDownloadPluginInfo(context);

        // When a record exists, stale version directories are cleared first, keeping the loaded
        // version and the recorded one, before deciding whether a new download is needed.
        if (localDownloadInfo != null) {

            Logger.d(TAG, "localDownloadInfo not null");

            // 如果本地存在下载信息
            // 清除老的插件
            clearPlugins(context);

            // 校验插件，是否存在可加载插件,如果有,不需要重复下载
            if (checkLocalDownloadInfo(context, info, localDownloadInfo)) {

                Logger.d(TAG, "plugin had downloaded " + localDownloadInfo.isHasPreload());

                // 已下载的插件包尚未预加载时先预加载,之后直接返回
                if (!localDownloadInfo.isHasPreload()) {
                    // A record that passed the check but was never preloaded is preloaded now; in
                    // both branches no download starts.
                    pluginOdex(context, localDownloadInfo);
                }
                return;
            }
        }

        final String downloadUrl = info.getDownloadUrl();
        final String pluginMd5 = info.getPluginMd5();

        Logger.d(TAG, "startDownload: downloadUrl" + downloadUrl);
        Logger.d(TAG, "startDownload: md5" + pluginMd5);

        // 拼接本地apk路径
        final String filePath = getPluginApkPath(info.getPluginVersion());
        // Random value from getRandNumByLimit with bounds 0 and the configured randomTime, handed
        // to YSDKThreadManager.start together with the task below.
        final int randomTime = com.tencent.ysdk.shell.libware.util.Math
                .getRandNumByLimit(0, info.getRandomTime());

        Logger.d(TAG, "startDownload: randomTime=" + randomTime);

        // 校验下载参数
        if (!info.checkParam()) {
            // Invalid parameters end the call before any task is scheduled, even though the path
            // and the random value were already computed.
            return;
        }

        // The work runs as a separate task; any exception inside it, such as a
        // MalformedURLException from new URL, is printed and dropped, so the caller gets no
        // failure signal.
        YSDKThreadManager.getInstance().start(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.d(TAG, "run: start download");
                    final long startTimeMillis = System.currentTimeMillis();
                    Map<String, String> extraValue = new HashMap<>();
                    extraValue.put("plugin_ver", String.valueOf(info.getPluginVersion()));
                    // 埋点
                    PluginStatHelper.reportDownloadEvent(true, START_DOWNLOAD, extraValue);

                    final DownloadManager downloadManager = DownloadManager.getInstance();
                    // The listener is registered before the item is queued, so no callback for
                    // this item can come before it exists; each callback ignores items whose hash
                    // differs from pluginMd5, so callbacks about other downloads are skipped.
                    downloadManager.addListener(new DownloadManager.DownloadListener() {
                        @Override
                        public void onErr(DownloadManager.DownloadItem downloadItem) {
                            if (!downloadItem.mHashValue.equals(pluginMd5)) {
                                return;
                            }
                            Logger.d(TAG, "onErr: " + downloadItem.mHashValue);

                            Map<String, String> extraValue = new HashMap<>();
                            // Cost time is measured from startTimeMillis captured inside run(), so
                            // it excludes any wait before the task began.
                            extraValue.put(DOWNLOAD_COST_TIME,
                                    String.valueOf((System.currentTimeMillis() - startTimeMillis)));
                            extraValue.put("plugin_ver", String.valueOf(info.getPluginVersion()));
                            // 下载失败埋点
                            PluginStatHelper.reportDownloadEvent(false, DOWNLOAD_FAILED, extraValue);

                            // 移除监听
                            downloadManager.removeListener(this);
                        }

                        @Override
                        public void onSuccess(DownloadManager.DownloadItem downloadItem) {

                            if (!downloadItem.mHashValue.equals(pluginMd5)) {
                                return;
                            }
                            Logger.d(TAG, "onSuccess: " + downloadItem.mHashValue);
                            Map<String, String> extraValue = new HashMap<>();
                            extraValue.put(DOWNLOAD_COST_TIME,
                                    String.valueOf((System.currentTimeMillis() - startTimeMillis)));
                            extraValue.put("plugin_ver", String.valueOf(info.getPluginVersion()));
                            // 下载成功埋点
                            PluginStatHelper.reportDownloadEvent(true, DOWNLOAD_SUCCESS, extraValue);

                            // The record uses the path reported by the download item, and it is
                            // written before preloading so pluginOdex works on the new version and
                            // a later startDownload finds it; clearPlugins runs last, after the
                            // record changed, so the new version's directory is kept.
                            PluginFileInfo pluginInfo = recordDownloadInfo(context, info, downloadItem.mLocalFilePath);

                            // 预加载
                            pluginOdex(context, pluginInfo);

                            // 移除监听
                            downloadManager.removeListener(this);

                            // 删除旧的插件目录
                            clearPlugins(context);
                        }
                    });
                    // 加入下载队列
                    downloadManager.addToDownloadQueue(new URL(downloadUrl), filePath, pluginMd5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, randomTime);
    }

    /**
     * 拷贝assets目录下对应版本的plugin apk
     *
     * @param context 上下文
     */
    private PluginFileInfo copyPluginInAssets(Context context) {

        Logger.d(TAG, "start copyFromAsset");

        // Uses the fixed default info from getLocalPluginInfos, so the asset is written to version
        // 1's path; the copy result is only logged and the info is returned even when copying
        // failed.
        PluginFileInfo pluginFileInfo = getLocalPluginInfos(context);
        boolean copyResult = copyFromAsset(context, pluginFileInfo);

        Logger.d(TAG, "copyFromAsset result " + copyResult);

        return pluginFileInfo;
    }

    /**
     * 检测本地插件包信息是否可取
     *
     * @return 是否可用，true可用
     */
    private boolean checkLocalDownloadInfo(Context context, PluginDownloadInfo downloadInfo,
            PluginFileInfo localDownloadInfo) {
        if (localDownloadInfo == null) {
            return false;
        }
        // 判断当前的宿主版本是否适应插件
        if (!fitHostVersion(localDownloadInfo)) {
            return false;
        }
        // Equal versions count as usable: stored 3 with offered 3 passes, stored 2 with offered 3
        // forces a download, and a newer stored version also passes.
        if (localDownloadInfo.getVersionCode() < downloadInfo.getPluginVersion()) {
            return false;
        }
        return true;
    }

    /**
     * 获取最新的下载信息
     */
    public static PluginFileInfo getLocalDownloadPluginInfo(Context context) {

        // Reads the same preferences file that recordDownloadInfo and pluginOdex write;
        // startDownload treats the result as absent only when it is null.
        SharedPreferences preferences = context
                .getSharedPreferences("sp_download_plugin",
                        Context.MODE_PRIVATE);
        return new PluginFileInfo().readFromSp(preferences);
    }

    /**
     * 配置插件文件信息
     */
    private PluginFileInfo getLocalPluginInfos(Context context) {
        // 直接构造一个默认的配置
        Logger.d(TAG, "getLocalPluginInfos enter..");

        // Fixed defaults of host versions 1 to 10 and plugin version 1, with no MD5 or URL;
        // nothing is read from preferences.
        PluginFileInfo pluginFileInfo = new PluginFileInfoBuilder()
                .setMaxHostVersion(10)
                .setMinHostVersion(1)
                .setFilePath(getPluginApkPath(1))
                .setPluginVersion(1)
                .build();
        Logger.d(TAG, "getLocalPluginInfos from SharedPreferences is empty. construct default plugin info.");
        return pluginFileInfo;
    }

    /**
     * 获取插件apk完整存放路径
     *
     * @param pluginVersion 插件版本号
     * @return 插件存放路径
     */
    private String getPluginApkPath(int pluginVersion) {
        // Appends base.apk to the directory PluginManager.makePluginDir gives for this version and
        // the "apk" kind, so each version has its own file.
        return PluginManager.makePluginDir(pluginVersion, "apk")
                + File.separator + "base.apk";
    }

    /**
     * 下载成功后,需要记录当前已下载文件的信息
     *
     * @param context      上下文
     * @param downloadInfo 当前下载对象的信息
     * @param filePath     下载后文件的路径
     */
    final PluginFileInfo recordDownloadInfo(Context context, PluginDownloadInfo downloadInfo,
            String filePath) {
        // Host range, MD5, URL and version come from the download info, while the file path comes
        // from the finished download item.
        PluginFileInfo pluginVersionFileInfo = new PluginFileInfoBuilder().setMaxHostVersion(
                downloadInfo.getMaxHostVersion())
                .setMinHostVersion(downloadInfo.getMinHostVersion())
                .setPluginMd5(downloadInfo.getPluginMd5())
                .setFilePath(filePath)
                .setPluginVersion(downloadInfo.getPluginVersion())
                .setDownloadUrl(downloadInfo.getDownloadUrl())
                .build();
        // 记录下载的插件信息
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "sp_download_plugin",
                Context.MODE_PRIVATE);
        // Overwrites the single stored download record, so only the latest download is remembered.
        pluginVersionFileInfo.writeToSp(sharedPreferences);
        return pluginVersionFileInfo;
    }

    /**
     * 将assets目录下的对应版本的apk复制到插件存储空间
     *
     * @param context          上下文
     * @param versionFileInfos 下载的插件apk信息
     * @return 是否复制成功, true为成功
     */
    private boolean copyFromAsset(Context context, PluginFileInfo versionFileInfos) {
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;
        //写入文件地址
        OutputStream outputStream = null;
        try {
            // The asset name is fixed and does not depend on the version info; only the
            // destination path comes from versionFileInfos.
            inputStream = assetManager.open("ysdkcore-debug" + ".apk");
            String savePath = versionFileInfos.getFilePath();
            outputStream = new FileOutputStream(savePath);
            byte[] bytes = new byte[1024];
            int len;
            // The loop ends when read returns 0 or -1; a missing parent directory makes the
            // FileOutputStream constructor throw IOException, which yields false.
            while ((len = inputStream.read(bytes)) > 0) {
                outputStream.write(bytes, 0, len);
            }
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close; close errors do not change the returned result.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * 清除无效的插件包
     *
     * @param context 上下文
     */
    final void clearPlugins(Context context) {
        // A missing loaded plugin or record becomes 0, so with neither present any directory named
        // 0 is kept and all others are deleted.
        PluginFileInfo localDownloadInfo = getLocalDownloadPluginInfo(context);
        LoadedPluginInfo loadedPluginInfo =
                PluginManager.getInstance().getLoadedPluginInfo();
        clearPlugins((loadedPluginInfo != null ? loadedPluginInfo.getPluginFileInfo().getVersionCode() : 0),
                (localDownloadInfo != null ? localDownloadInfo.getVersionCode() : 0));

    }

    /**
     * Entries under the plugin base directory are matched by name against the two versions: with
     * loaded 2 and new 3, directories 2 and 3 stay while 1 or 4 are deleted, and plain files there
     * are deleted too.
     */
    private void clearPlugins(int loadPosition, int newPosition) {
        Logger.d(TAG, "clearPlugins start");
        // The base directory comes from the application context held by YSDKSystem, not from a
        // caller's context.
        String path = PluginManager.getPluginBaseDir(YSDKSystem
                .getInstance().getApplicationContext());
        Logger.d(TAG, "clearPlugins: path=" + path);
        File curPluginDir = new File(path);
        if (!curPluginDir.exists()) {
            return;
        }
        String dirName;
        File[] versionDirs = curPluginDir.listFiles();
        // listFiles returns null when the path is not a directory or listing fails, and then
        // nothing is deleted.
        if (versionDirs == null) {
            return;
        }
        for (File file : versionDirs) {
            dirName = file.getName();
            Logger.d(TAG, "clearPlugins: dirName=" + dirName);
            // 为当前加载的插件或刚刚下载的插件结果
            if (dirName.equals(String.valueOf(loadPosition)) ||
                    dirName.equals(String.valueOf(newPosition))) {
                continue;
            }
            Logger.d(TAG, "delete plugins: " + dirName);
            deleteFile(file);
        }
    }

    private boolean fitHostVersion(PluginFileInfo downloadInfo) {
        // Delegates the range test; the maximum host version is passed first, then the minimum.
        return PluginConfigInfoResolver.isFitHostVersion(downloadInfo.getMaxHostVersion(),
                downloadInfo.getMinHostVersion());
    }

    /**
     * Removes depth-first, children before their directory, because File.delete fails on a
     * non-empty directory; if listing a directory fails it is left in place.
     */
    private void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else {
                File[] files = file.listFiles();
                if (files == null) {
                    return;
                }
                for (File f : files) {
                    deleteFile(f);
                }
            }
            file.delete();
        }
    }

    /**
     * Preloads a plugin through PluginManager.loadPlugin with the third argument true, then marks
     * it preloaded and writes it to both the preload and download preference files, so a later
     * startDownload skips preloading it again.
     */
    public void pluginOdex(final Context context, final PluginFileInfo localDownloadInfo) {

        Logger.d(TAG, "load odex false");

        // The early return happens only when a plugin is loaded with the same version code, such
        // as loaded 3 and record 3; any other version, older or newer, is loaded.
        LoadedPluginInfo loadedPluginInfo =
                PluginManager.getInstance().getLoadedPluginInfo();

        // 版本相同不再预加载
        if (loadedPluginInfo != null
                && localDownloadInfo.getVersionCode() ==
                loadedPluginInfo.getPluginFileInfo().getVersionCode()) {
            Logger.d(TAG, "版本相同,不做预加载");
            return;
        }

        final long loadStartTimeMillis = System.currentTimeMillis();
        // Timing covers only the loadPlugin call; when it returns false nothing is written or
        // reported.
        boolean success = PluginManager.getInstance()
                .loadPlugin(context, localDownloadInfo, true);

        if (success) {
            Logger.d(TAG, "preLoadPlugin: success:" + localDownloadInfo.getVersionCode());
            // The preload flag is set on the object before both writes, so both preference files
            // store it as preloaded.
            localDownloadInfo.setPreload(true);
            // 向预加载 sp配置文件中存储插件信息
            localDownloadInfo.writeToSp(context.getSharedPreferences(
                    "sp_preload_plugin",
                    Context.MODE_PRIVATE
            ));

            // 同步更新下载信息中的预加载状态
            localDownloadInfo.writeToSp(context.getSharedPreferences(
                    "sp_download_plugin",
                    Context.MODE_PRIVATE));
            // 埋点
            reportLoadSuccess(System.currentTimeMillis() - loadStartTimeMillis);

        }
    }

    /**
     * 加载插件成功埋点
     */
    private void reportLoadSuccess(long loadTime) {
        // Success report with fixed values of result 0, error code 0 and preload true, plus the
        // measured load time in milliseconds.
        Map<String, String> extValues = new HashMap<>();
        extValues.put("loadResult", String.valueOf(0));
        extValues.put("loadTime", String.valueOf(loadTime));
        extValues.put("isPreload", String.valueOf(true));
        extValues.put("errorCode", String.valueOf(0));
        DynamicInnerApi.reportApiEventWithDeviceInfo(
                "YSDK_PLUGIN_LOAD",
                0,
                "loadSuccess",
                extValues);
    }


    /**
     * 从插件apk中解压so库到指定目录
     *
     * @param sourceFilePath  插件apk路径
     * @param targetSaveSoDir so存放目录
     */
    private void extractSoToFilePath(String sourceFilePath, String targetSaveSoDir) {

        JarFile jar = null;
        try {
            Logger.d("YSDKPlugin", "sourceFilePath: " + sourceFilePath);
            Logger.d("YSDKPlugin", "targetSaveSoDir: " + targetSaveSoDir);
            jar = new JarFile(sourceFilePath);
            Enumeration<JarEntry> list = jar.entries();
            String tmp;
            JarEntry jarEntry;
            InputStream input = null;
            FileOutputStream output = null;
            byte[] bts = new byte[1024];

            int len;

            while (list.hasMoreElements()) {
                jarEntry = list.nextElement();
                tmp = jarEntry.getName();
                // Only entries whose names contain a slash are considered, and the part after the
                // last slash is kept: lib/x/libfoo.so becomes targetSaveSoDir/libfoo.so, so
                // same-named libraries from different folders overwrite each other and the last in
                // entry order remains.
                if (!TextUtils.isEmpty(tmp)
                        && tmp.lastIndexOf('/') >= 0) {
                    tmp = tmp.substring(tmp.lastIndexOf('/') + 1);
                    if (tmp.endsWith(".so")) {
                        Logger.d("YSDKPlugin", "extractSoToFilePath: " + tmp);
                        try {
                            // Errors on one entry are printed and the loop goes on with the next
                            // entry; both streams are closed after each entry.
                            input = jar.getInputStream(jarEntry);
                            output = new FileOutputStream(targetSaveSoDir
                                    + File.separator + tmp);
                            Logger.d(TAG, "extract so:" + tmp
                                    + " to path:" + targetSaveSoDir);
                            // This loop stops only when read returns -1.
                            while ((len = input.read(bts)) != -1) {
                                output.write(bts, 0, len);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (output != null) {
                                    output.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (input != null) {
                                    input.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

        } catch (Throwable throwable) {
            // Failures opening or iterating the archive end the extraction; the jar is closed in
            // the finally block whenever it was opened.
            throwable.printStackTrace();
        } finally {
            try {
                // 关闭jar资源
                if (jar != null) {
                    jar.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
}
