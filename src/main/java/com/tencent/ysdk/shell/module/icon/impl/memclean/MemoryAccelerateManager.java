/*
 * Scans running app processes, picks those that are not foreground, not the host app, not on a
 * built-in white list and not owned by listed system uids, estimates their memory and kills their
 * background processes. A lazily created singleton holds the system managers and lists;
 * startMemoryScanAndClean initialises them and then starts a background task. That task scans,
 * reports the list to the caller and to every other registered listener, strips white-listed
 * packages, reports the summed memory, then stops each package's exported unprotected services and
 * calls killBackgroundProcesses. Extra listeners are held through weak references, so registering
 * does not keep them alive.
 */
package com.tencent.ysdk.shell.module.icon.impl.memclean;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Debug;
import android.util.Log;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 内存加速管理类
 * 
 * @ClassName: MemoryAccelerateManager
 */
public class MemoryAccelerateManager
{
	private static final String TAG = "YSDK MemoryAccelerate";
	private Context context;
	private ActivityManager mActivityManager;
	private PackageManager mPackageManager;
	/**
	 * Null until startMemoryScanAndClean fills it from MemConstant, so isSystemImportantProcess
	 * needs a start call first.
	 */
	private HashSet mImportantUids;
	/**
	 * Cleared weak references to listeners land here so registerMemCleanCallback can purge them
	 * from mMemCleanCallbacks.
	 */
	private ReferenceQueue mMemCleanWeakQueue = new ReferenceQueue();
	private ConcurrentLinkedQueue mMemCleanCallbacks = new ConcurrentLinkedQueue();
	/**
	 * ServiceInfo cache keyed by ComponentName; it lives with the singleton and so persists across
	 * cleans.
	 */
	private HashMap mServiceCaches = new HashMap();
	/**
	 * Replaced at each start by a fixed-size Arrays.asList view, which is why doMemoryScan copies
	 * it before adding to it.
	 */
	List mInnerWhiteList =new ArrayList();//初始化，防止白名单为空时nullpointer

	private static volatile MemoryAccelerateManager instance = null;

	/**
	 * Double-checked locking; the volatile field makes a fully built instance visible to the
	 * threads that skip the lock.
	 */
	public static MemoryAccelerateManager getInstance()
	{
		if (instance == null)
		{ // 判断是否已经实例化过
			synchronized (UserApi.class)
			{ // 线程安全
				if (instance == null)
				{
					instance = new MemoryAccelerateManager(); // 没有就实例化
				}
			}
		}
		return instance; // 返回已经实例化好的对象
	}

	private MemoryAccelerateManager()
	{
		// Keeps the application context, so the singleton holds no activity.
		context = YSDKSystem.getInstance().getApplicationContext();
	}

	/**
	 * 是否需要添加到白名单，可见|系统内部 白名单|自身
	 * 
	 * @param info
	 * @param ignoreLists
	 * @param packageName
	 * @return true:可见，系统内部白名单、自身加入 false:不可见，加入后台清除队列
	 */
	private boolean isNeedAdd2IgnoreList(ActivityManager.RunningAppProcessInfo info, List ignoreLists, String packageName)
	{
		// 是否显示的程序，或者存在于系统内部白名单，或packageNmae 等于自己

		return (isVisiableProcess(info) || ignoreLists.contains(packageName) || packageName.equals(context.getPackageName()));
	}

	/**
	 * 是否系统级进程
	 * 
	 * @param info
	 * @return
	 */
	private boolean isSystemImportantProcess(ActivityManager.RunningAppProcessInfo info)
	{
		// Called before startMemoryScanAndClean this throws, since mImportantUids is still null.
		return mImportantUids.contains(info.uid);
	}

	/**
	 *
	 * @param appInfo
	 * @return true:可见 false:不可见
	 */
	private boolean isVisiableProcess(ActivityManager.RunningAppProcessInfo appInfo)
	{
		// Lower importance values mean more important, so anything at IMPORTANCE_FOREGROUND or
		// below counts as visible and is spared.
		return appInfo.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}

	public void registerMemCleanCallback(MemCleanListener memCleanCallback)
	{
		if (memCleanCallback == null)
		{
			return;
		}
		// 1.移除被回收的弱引用
		while (true)
		{
			WeakReference weakReference = (WeakReference) mMemCleanWeakQueue.poll();
			if (weakReference == null)
			{
				break;
			}
			// remove matches by identity, and the polled reference is the same object that was
			// queued, so it is found.
			mMemCleanCallbacks.remove(weakReference);
		}
		// 2.是否存在注册的内存
		boolean hasCallback = false;
		Iterator iterator = mMemCleanCallbacks.iterator();
		while (iterator.hasNext())
		{
			WeakReference weakRef = (WeakReference) iterator.next();
			MemCleanListener cb = (MemCleanListener) weakRef.get();
			// Identity comparison; a cleared reference yields null and never matches.
			if (cb == memCleanCallback)
			{
				hasCallback = true;
				break;
			}
		}
		// 3.没有注册添加进来
		if (!hasCallback)
		{
			// 添加回调，弱引用包含一个引用队列 mMemCleanWeakQueue
			WeakReference memCleanWeakReference = new WeakReference(memCleanCallback, (ReferenceQueue) mMemCleanWeakQueue);
			mMemCleanCallbacks.add(memCleanWeakReference);
		}
	}

	/**
	 * 开启内存扫描与清理
	 */
	public void startMemoryScanAndClean(final MemCleanListener listener)
	{
		// Rebuilt on each call; the scan and the kill step both read these fields.
		mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		mPackageManager = context.getPackageManager();
		// 系统级的进程
		mImportantUids = new HashSet(Arrays.asList(MemConstant.STSTEM_UIDS));
		mInnerWhiteList = Arrays.asList(MemConstant.INNER_WHITE_LIST);
		// The work runs on a YSDKThreadManager thread, so every listener callback arrives off the
		// caller's thread.
		YSDKThreadManager.getInstance().start(new Runnable()
		{
			@Override
			public void run()
			{
				// false skips loading app labels, so appName and isSystem stay unset in the
				// results.
				ArrayList appList = doMemoryScan(false);
				notifyScanFinished(listener, appList);
				Log.d(TAG, "appList: " + appList);
				long freeMemory = 0;
				if (appList != null && !appList.isEmpty())
				{
					// 剔除白名单
					if (mInnerWhiteList != null && !mInnerWhiteList.isEmpty())
					{
						MemCleanAppInfo memCleanAppInfo;
						for (Iterator iterator = appList.iterator(); iterator.hasNext(); )
						{
							memCleanAppInfo = (MemCleanAppInfo) iterator.next();
							for (Iterator iterator1 = mInnerWhiteList.iterator(); iterator1.hasNext(); )
							{
								String pkgName = (String) iterator1.next();
								if (pkgName.equals(memCleanAppInfo.packageName))
								{
									// Removing through the iterator avoids a
									// ConcurrentModificationException while walking appList.
									iterator.remove();
									break;
								}
							}

						}

					}
					ArrayList pkgToKill = new ArrayList();
					for (Iterator it = appList.iterator(); it.hasNext(); )
					{
						MemCleanAppInfo cleanAppInfo = (MemCleanAppInfo) it.next();
						pkgToKill.add(cleanAppInfo.packageName);
						// Adds the package's summed PSS in bytes as computed during the scan.
						freeMemory += cleanAppInfo.totlaMemory;
					}

					Log.d(TAG, "pkgToKill----->" + pkgToKill.toString() + "memFree--->" + freeMemory);
					// The clean-finished callback fires with the estimate before any process is
					// killed; doMemoryClean then runs on this same thread.
					notifyCleanFinished(listener, freeMemory);
					doMemoryClean(pkgToKill, listener);
				}
				else
				{
					// A null or empty scan result reports 0 freed bytes and kills nothing.
					notifyCleanFinished(listener, 0);
				}
			}
		});
	}

	private void notifyScanFinished(MemCleanListener listener, ArrayList appList)
	{
		// The caller's listener is told first and skipped in the registered list, so it is not
		// notified twice.
		listener.onScanFinished(appList);
		for (Iterator iterator = mMemCleanCallbacks.iterator(); iterator.hasNext(); )
		{
			MemCleanListener cb = (MemCleanListener) ((WeakReference) iterator.next()).get();
			if (cb != null && cb != listener)
			{
				cb.onScanFinished(appList);
			}
		}
	}

	private void notifyCleanFinished(MemCleanListener listener, long freeMemory)
	{
		listener.onCleanFinished(freeMemory);
		for (Iterator iterator = mMemCleanCallbacks.iterator(); iterator.hasNext(); )
		{
			MemCleanListener cb = (MemCleanListener) ((WeakReference) iterator.next()).get();
			if (cb != null && cb != listener)
			{
				cb.onCleanFinished(freeMemory);
			}
		}
	}

	/**
	 * 内存扫描
	 */
	final ArrayList doMemoryScan(boolean showApLabel)
	{
		// 需要被清除的进程列表
		Map needClearCacheRunningProcessInfos = new HashMap();

		// A copy, because the white list is a fixed-size view and visible or own packages get
		// added to this list during the scan.
		List ignoreLists = new ArrayList(mInnerWhiteList);
		List<ActivityManager.RunningAppProcessInfo> activeApps = mActivityManager.getRunningAppProcesses();
		if (activeApps == null || activeApps.isEmpty())
		{
			// No running processes yields an empty list rather than null.
			return new ArrayList(needClearCacheRunningProcessInfos.values());
		}
		// 后续扫描
		doScanMemoryInner(showApLabel, needClearCacheRunningProcessInfos, ignoreLists, activeApps);
		return new ArrayList(needClearCacheRunningProcessInfos.values());
	}

	/**
	 *
	 * @param isNeedGetLabel 是否需要获取应用名
	 * @param needClearCacheRunningProcessInfos 被会清除的进程列表
	 * @param ignoreLists 可以忽略的列表
	 * @param activeApps 内存中的app列表
	 */
	private void doScanMemoryInner(boolean isNeedGetLabel, Map needClearCacheRunningProcessInfos, List ignoreLists, List activeApps)
	{
		String str;
		MemCleanAppInfo processInfo;
		for (Iterator iterator = activeApps.iterator(); iterator.hasNext(); )
		{
			ActivityManager.RunningAppProcessInfo potentialAppProcessInfo = (ActivityManager.RunningAppProcessInfo) iterator.next();
			// 系统级的进程直接过滤
			if (isSystemImportantProcess(potentialAppProcessInfo))
			{
				continue;
			}
			// 如果进程名字带":" ，则获取":"前面是进程名字，这种情况都是APP另起一个进程android4.4以上后台进程优先级设置为一样导致
			if (!potentialAppProcessInfo.processName.contains(":"))
			{
				// Names like "pkg:remote" fold to "pkg", so every process of one package shares a
				// single entry and their memory adds up.
				str = potentialAppProcessInfo.processName;
			}
			else
			{
				str = potentialAppProcessInfo.processName.split(":")[0];
			}
			// 是否应该添加到忽略，不忽略添加到被清理
			if (isNeedAdd2IgnoreList(potentialAppProcessInfo, ignoreLists, str))
			{
				// 这里如果列表已经包含了,就不需要加了，否则也会回调扫描到2次、3次，甚至会有更多
				if(!ignoreLists.contains(str))
				{
					ignoreLists.add(str);
				}
				continue;
			}
			// The first process seen for a package creates its entry; later ones reuse it.
			if (!needClearCacheRunningProcessInfos.containsKey(str))
			{
				processInfo = new MemCleanAppInfo();
				processInfo.packageName = str;
				getAppNameIfNeed(isNeedGetLabel, str, processInfo);
				needClearCacheRunningProcessInfos.put(str, processInfo);
			}
			else
			{
				processInfo = (MemCleanAppInfo) needClearCacheRunningProcessInfos.get(str);
			}
			Debug.MemoryInfo[] memoryInfos = mActivityManager.getProcessMemoryInfo(new int[] { potentialAppProcessInfo.pid });
			if (memoryInfos != null && memoryInfos.length > 0)
			{
				Debug.MemoryInfo memoryInfo = memoryInfos[0];
				// getTotalPss is in kilobytes, so times 1024 gives bytes; e.g. 20480 kB adds
				// 20971520.
				processInfo.totlaMemory += memoryInfo.getTotalPss() * 1024;
			}
		}
	}

	private void getAppNameIfNeed(boolean isNeedGetLabel, String str, MemCleanAppInfo processInfo)
	{
		if (isNeedGetLabel)
		{
			try
			{
				// 获取app的名字 可能出现
				ApplicationInfo applicationInfo = mPackageManager.getApplicationInfo(str, 0);
				processInfo.isSystem = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
				processInfo.appName = applicationInfo.loadLabel(mPackageManager).toString();
			}
			catch (Throwable throwable)
			{
				// If the package lookup or label load fails, the package name stands in as the
				// label and the app is flagged as system.
				processInfo.appName = str;
				processInfo.isSystem = true;
			}
		}
	}

	final void doMemoryClean(ArrayList allRunningProess, MemCleanListener memCleanListener)
	{
		if (allRunningProess.size() == 0)
		{
			return;
		}
		// Integer.MAX_VALUE asks for every running service.
		List runningServices = mActivityManager.getRunningServices(2147483647);
		// run() is called directly, so the kills happen synchronously on the current thread rather
		// than on a new one.
		new ProcessKillRunnable(allRunningProess, runningServices).run();
	}

	private class ProcessKillRunnable implements Runnable
	{
		// 需清理的pkg，全路径名包名，如com.tencent.mobileqq
		private List mPkgs;
		private List mRunningServices;
		private boolean usePerRoot;

		public ProcessKillRunnable(List pkgs, List runningServices)
		{
			// Copies both lists, so later changes to the caller's lists do not affect the kill
			// pass.
			mPkgs = new ArrayList();// 需要清理的pkg(安装包名，标识进程)
			mRunningServices = new ArrayList();
			mPkgs.clear();
			mPkgs.addAll(pkgs);
			mRunningServices.clear();
			mRunningServices.addAll(runningServices);
		}

		private ServiceInfo checkAndGetServiceInfo(ActivityManager.RunningServiceInfo runningServiceInfo, ServiceInfo serviceInfo)
		{
			if (serviceInfo == null)
			{
				try {
					// A failed lookup leaves null and is not cached, so it is retried on the next
					// clean.
					serviceInfo = mPackageManager.getServiceInfo(runningServiceInfo.service, 0);
				}catch (Throwable t){}
				if (serviceInfo != null)
				{
					mServiceCaches.put(runningServiceInfo.service, serviceInfo);
				}
			}
			return serviceInfo;
		}

		private void killRunningProcesses(String s)
		{
			synchronized (this)
			{
				// Without KILL_BACKGROUND_PROCESSES granted, nothing is stopped or killed for this
				// package.
				if (context.checkCallingOrSelfPermission(Manifest.permission.KILL_BACKGROUND_PROCESSES) == PackageManager.PERMISSION_GRANTED)
				{
					if (mRunningServices == null)
					{
						mActivityManager.killBackgroundProcesses(s);
						return;
					}
					for (Iterator iterator = mRunningServices.iterator(); iterator.hasNext(); )
					{
						ActivityManager.RunningServiceInfo runningServiceInfo = (ActivityManager.RunningServiceInfo) iterator.next();
						// Only services belonging to the package being killed are considered.
						if (!runningServiceInfo.service.getPackageName().equals(s))
						{
							continue;
						}
						ServiceInfo serviceInfo = checkAndGetServiceInfo(runningServiceInfo, (ServiceInfo) mServiceCaches.get(runningServiceInfo.service));
						// Only services that are exported and not guarded by a permission are
						// stopped through an explicit intent; failures are ignored.
						if (serviceInfo != null && serviceInfo.permission == null && serviceInfo.exported)
						{
							Intent intent = new Intent();
							intent.setComponent(runningServiceInfo.service);
							try
							{
								context.stopService(intent);
							}
							catch (Exception e)
							{
							}
						}
					}

					// The kill call comes after that package's services have been stopped.
					mActivityManager.killBackgroundProcesses(s);
				}

			}

		}

		@Override
		public void run()
		{
			if (mPkgs != null && !mPkgs.isEmpty())
			{
				// Packages are killed one at a time in the order the scan produced them.
				for (Iterator iterator = mPkgs.iterator(); iterator.hasNext(); )
				{
					String pkgName = (String) iterator.next();
					killRunningProcesses(pkgName);
				}
			}
		}
	}
}
