/*
 * Static helpers that read screen density, width and orientation from a Context, with
 * getDisplayMetrics as the shared source for density and width.
 */
package com.tencent.tmgp.ksmysjhzol.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

public class UiHelper {

	public static final String TAG = "UiHelper";

	/**
	 * Multiplies by the screen density: with a density of 2.0, 16 dp returns 32.0.
	 */
	public static float dp2px(Context context, int dp) {
		DisplayMetrics metrics = getDisplayMetrics(context);
		return dp * metrics.density;
	}

	/**
	 * With a null context or no window service, the metrics stay as newly constructed, so width
	 * and density read as 0.
	 */
	public static DisplayMetrics getDisplayMetrics(Context ctx) {
		DisplayMetrics metrics = new DisplayMetrics();
		if (ctx != null) {
			WindowManager windowManager = (WindowManager) ctx
					.getSystemService(Context.WINDOW_SERVICE);
			if (windowManager != null)
				windowManager.getDefaultDisplay().getMetrics(metrics);
		}
		return metrics;
	}

	public static int getScreenWidth(Context context) {
		return getDisplayMetrics(context).widthPixels;
	}

	/**
	 * A null context counts as landscape; any other orientation, including undefined, logs
	 * portrait and returns false.
	 */
	public static boolean isLandscape(Context context) {
		if (context == null) {
			return true;
		}
		Resources mResources = context.getResources();
		Configuration mConfiguration = mResources.getConfiguration();
		int ori = mConfiguration.orientation;
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i(TAG, "landscape");
			return true;
		} else {
			Log.i(TAG, "portrait");
			return false;
		}
	}

}
