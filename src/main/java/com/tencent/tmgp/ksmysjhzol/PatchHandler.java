/*
 * Downloads a list of patch files one after another into a temporary folder, copies them over the
 * preload folder, and reports to the JavaScript side through EgretNativeAndroid. downloadPatch
 * parses a JSON object that maps each file name to a version, recreates the temp folder empty and
 * starts startDownloadFile at index zero. Each startDownloadFile call either finishes the batch or
 * starts a worker thread for the current entry. A successful download increments currentDownIndex
 * and calls startDownloadFile again, so downloads run strictly in sequence across threads.
 * setEgretNativeAndroid must be called first, because the notifications and the permission check
 * use the stored activity and bridge.
 */
package com.tencent.tmgp.ksmysjhzol;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;

/**
 * 补丁管理
 */
public class PatchHandler {

	private Activity _activity;
	private EgretNativeAndroid _nativeAndroid;
	private static PatchHandler _instance = null;
	private final String TAG = "PatchHandler";
	/**
	 * Holds DownPatchData entries, filled by downloadPatch and read by index in startDownloadFile.
	 */
	public ArrayList downPatchDatas = new ArrayList();
	/**
	 * Advanced only after a successful download or a skipped entry; when it reaches the list size,
	 * the batch is complete.
	 */
	public int currentDownIndex;//当前下载到哪个索引了

	/**
	 * 由一个URL获得保存的文件夹名.
	 */
	private static String getFileDirByUrl(String url) {
		url = url.substring(0, url.lastIndexOf('/') + 1);
		url = url.replaceFirst("://", "/");
		url = url.replace(":", "#0A");
		return url;
	}

	/**
	 * Lazily creates one shared instance; the worker threads reach the same object through this
	 * method.
	 */
	public static PatchHandler getInstance() {
		if (_instance == null) {
			_instance = new PatchHandler();
		}
		return _instance;
	}

	/**
	 * 判断路径是否位于指定目录之内.
	 */
	private static boolean isInsideDir(String baseDir, String path) {
		try {
			// Canonical paths resolve ".." and links. The trailing separator keeps a sibling such
			// as "temp2" from matching the prefix "temp". Example: base "/d/temp" and path
			// "/d/temp/../x" give "/d/x", which does not start with "/d/temp/".
			String base = new File(baseDir).getCanonicalPath() + File.separator;
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside, so its entry is skipped.
			return false;
		}
	}

	final void startDownloadFile(final String preloadDir, final String tempDir) {
		Log.d(TAG, "<----------------------------------");


		if (downPatchDatas.size() <= this.currentDownIndex) {
			Log.d(TAG, "补丁下载完毕");
			try {
				// Copies every file except those named patchCfg.json first, then copies the config
				// on its own, then removes the temp folder. Any copy failure is only logged, and
				// completion is still reported.
				copyDir(tempDir, preloadDir);
				copyFile(tempDir + "resource/patchCfg.json", preloadDir + "resource/patchCfg.json");
				File f = new File(tempDir);
				deleteFile(f);
			} catch (Exception e) {
				e.printStackTrace();
			}
			SendPatchDownCompleteToJs();


			return;
		}
		DownPatchData dd = (DownPatchData) downPatchDatas.get(this.currentDownIndex);

		// The version goes only into the query string, so the saved file keeps the plain entry
		// name.
		final String downUrl = "https://patch.example/publish/hzyyb/" + dd.fileName + "?v=" + dd.fileVer;

		final String filePath	= tempDir+dd.fileName;

		// An entry whose path leaves the temp folder is not fetched; the index moves on and the
		// recursion continues on the current thread.
		if (!isInsideDir(tempDir, filePath)) {
			Log.d(TAG, "跳过:" + dd.fileName);
			this.currentDownIndex++;
			startDownloadFile(preloadDir, tempDir);
			return;
		}

		Log.d(TAG, "下载:" + downUrl);

		// Takes the parent folder of the target and creates it with its parents before the thread
		// starts.
		String dirPath = filePath.substring(0, filePath.lastIndexOf('/') + 1);
		Log.d(TAG, "存放目录:" + dirPath);

		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		final File file = new File(filePath);

		Runnable runnable = new Runnable() {
			public void run() {
				InputStream is = null;
				FileOutputStream fos = null;
				HttpURLConnection conn = null;

				boolean f = false;
				try {
					URL url = new URL(downUrl);
					conn = (HttpURLConnection) url.openConnection();
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						is = conn.getInputStream();
						// The file is opened in append mode, but downloadPatch recreates the temp
						// folder empty, so each file starts empty.
						fos = new FileOutputStream(file, true);
						byte[] buffer = new byte[1024 * 4];
						int len = -1;
						while ((len = is.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
						}
						f = true;
					}
					// 非200响应视为下载失败
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (fos != null)
							fos.close();
						if (is != null)
							is.close();
						if (conn != null)
							conn.disconnect();
					} catch (Exception e) {
						e.printStackTrace();
						// A failed close also counts as a failed download.
						f = false;
					}

				}

				if (f) {
					Log.d(TAG, "---------------------------------->");
					// Example: with three entries, after the first succeeds the progress JSON
					// carries current 1 and total 3. The next download is then started from this
					// worker thread.
					getInstance().currentDownIndex++;

					Map<String, Object> map = new HashMap<String, Object>();
					map.put("current", Integer.valueOf(getInstance().currentDownIndex));
					map.put("total", Integer.valueOf(getInstance().downPatchDatas.size()));

					getInstance().SendPatchDownProgressToJs(map);

					getInstance().startDownloadFile(preloadDir, tempDir);
				} else {
					// On failure the batch stops without copying into the preload folder, and the
					// temp folder is left as it is.
					getInstance().SendPatchDownCompleteToJs();
				}

			}
		};

		new Thread(runnable).start();
	}

	/**
	 * 通知js 补丁下载完成了
	 */
	public void SendPatchDownCompleteToJs() {
		_nativeAndroid.callExternalInterface("patchDownComplete", "");
	}

	/**
	 * 通知js 补丁下载进度了
	 */
	public void SendPatchDownProgressToJs(Map map) {
		// A null map sends an empty string.
		String cbString = "";
		if (map != null) {
			JSONObject cbObj = new JSONObject(map);
			cbString = cbObj.toString();
		}

		_nativeAndroid.callExternalInterface("patchDownProgress", cbString);
	}

	/**
	 * Both paths must end with a separator, because entry names are appended directly. Entries
	 * named patchCfg.json are skipped at every level.
	 */
	public void copyDir(String sourcePath, String newPath) throws IOException {
		File file = new File(sourcePath);
		String[] filePath = file.list();
		for (int i = 0; i < filePath.length; i++) {
			if (filePath[i].equals("patchCfg.json")) {
				continue;
			}
			copyFile(sourcePath + filePath[i], newPath + filePath[i]);

		}
	}

	public void copyFile(String oldPath, String newPath) throws IOException {

		File file = new File(oldPath);
		File fnew = new File(newPath);

		boolean isDir = file.isDirectory();

		// A missing source is ignored without error.
		if (file.exists()) { // 文件存在时
			if (!isDir) {

				// The destination is deleted first, so a folder in its place is cleared before the
				// file is written.
				deleteFile(fnew);

				InputStream inStream = new FileInputStream(oldPath); // 读入原文件
				try {
					FileOutputStream fs = new FileOutputStream(newPath);
					try {
						byte[] buffer = new byte[4096];
						int byteread = 0;
						while ((byteread = inStream.read(buffer)) != -1) {
							fs.write(buffer, 0, byteread);
						}
					} finally {
						fs.close();
					}
				} finally {
					inStream.close();
				}
			} else {
				if (!fnew.exists()) {
					fnew.mkdirs();
				}

				// Appends the separator that copyDir needs after creating the target folder.
				copyDir(oldPath + File.separator, newPath + File.separator);
			}

		}
	}

	public void deleteFile(File file) {
		if (file.exists()) {
			if (file.isDirectory()) {

				// Deletes the children first, because File.delete does not remove a non-empty
				// folder.
				File[] filePath = file.listFiles();

				if (filePath != null) {
					for (int i = 0; i < filePath.length; i++) {
						deleteFile(filePath[i]);
					}
				}
			}
			file.delete();
		}
	}

	public void deletePatch() {
		deleteFile(new File(getPreloadDir()));
	}

	public void downloadPatch(String patchsStr) {
		boolean f = getWritePermission();
		// Without the permission nothing is downloaded, and completion is reported at once.
		if (!f) {
			SendPatchDownCompleteToJs();
			return;
		}

		// Discards the previous list; a JSON error keeps whatever entries were read before the
		// error.
		downPatchDatas.clear();

		{
			try {

				JSONObject jsObj = new JSONObject(patchsStr);
				Iterator it = jsObj.keys();
				while (it.hasNext()) {
					String key = (String) it.next();
					// Each value must be an integer, or getInt throws and parsing stops.
					int value = jsObj.getInt(key);
					downPatchDatas.add(new DownPatchData(key, value));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (this.downPatchDatas.size() <= 0) {
			Log.d(TAG, "无补丁下载");
			SendPatchDownCompleteToJs();
			return;
		}


		String tempDir = this.getPreloadDir();
		tempDir += "temp/";
		Log.d(TAG, "临时目录:" + tempDir);

		// Wipes any earlier temp contents so that stale or partial files are never copied.
		File f2 = new File(tempDir);
		if (f2.exists()) {
			deleteFile(f2);
		}

		f2.mkdirs();

		this.currentDownIndex = 0;
		startDownloadFile(this.getPreloadDir(), tempDir);
	}

	public String getPreloadDir() {
		String url = "http://patch.example/publish/hzyyb/index.html?pf=Yyb";
		// Joins a fixed base folder with the folder that getFileDirByUrl derives from a fixed page
		// address; the temp folder lives inside it.
		return "/sdcard/egretGame/hzyyb/" + getFileDirByUrl(url);
	}

	/**
	 * 获取读写权限是否打开
	 */
	public boolean getWritePermission() {

		// Checks only the first entry of GameConfig.permissions, against this package.
		String permission = GameConfig.permissions[0];
		PackageManager pm = _activity.getPackageManager();
		boolean permission_f = (PackageManager.PERMISSION_GRANTED ==
				pm.checkPermission(permission, _activity.getPackageName()));

		return permission_f;
	}

	public void setEgretNativeAndroid(Activity activity, EgretNativeAndroid nativeAndroid) {
		_activity = activity;
		_nativeAndroid = nativeAndroid;
	}
}
