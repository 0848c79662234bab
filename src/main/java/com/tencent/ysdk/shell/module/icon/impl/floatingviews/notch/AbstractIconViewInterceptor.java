/*
 * Keeps a floating icon's proposed top-left location from overlapping a screen notch.
 * correctLocation gets notch info from the subclass's getINotch, checks its preconditions, reads
 * the activity's orientation and hands off to a landscape or portrait routine that clamps the
 * Point in place. Each of those routines also rewrites the shared mScreenRect to the screen size
 * minus the notch extent, and getScreenRect returns that rect. Subclasses choose through
 * isAroundNotch whether the icon may sit beside the notch or must be pushed past the whole notch
 * band.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.notch;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.device.notch.INotch;
import com.tencent.ysdk.shell.libware.device.notch.NotchInfo;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewInterface;

public abstract class AbstractIconViewInterceptor implements IconViewInterceptor
{
	private final static String TAG = "AbstractIconViewInterceptor";

	private YSDKSystem mSystem;

	/**
	 * Reused rect filled by each landscape or portrait correction; getScreenRect returns this same
	 * instance, so it holds the last correction's values and stays empty until one runs.
	 */
	private Rect mScreenRect = new Rect();

	public AbstractIconViewInterceptor(YSDKSystem system)
	{
		mSystem = system;
	}

	/**
	 * The default false makes each correction clamp the icon out of the full notch band; a
	 * subclass returning true lets the icon move alongside the notch and only avoid the notch
	 * rectangle itself.
	 */
	protected boolean isAroundNotch()
	{
		return false;
	};

	protected abstract INotch getINotch();

	/**
	 * 根据刘海屏的摆设位置调整icon的位置
	 * 
	 * @param targetView
	 * @param orientation
	 * @param notchInfo
	 * @param location
	 */
	private void correctLocationByOrientation(View targetView, int orientation, NotchInfo notchInfo, Point location, boolean ignoreNotch)
	{
		Rect rect = notchInfo.getRect();
		int screenWidth = ViewUtils.getScreenWindowWidth(mSystem.getActivity());
		int screenHeight = ViewUtils.getScreenWindowHeightByActivity(mSystem.getActivity());

		Logger.d(TAG, "ori = " + orientation);

		// Orientations other than landscape and portrait leave both location and mScreenRect
		// untouched.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			correctLocationOnLandscape(screenWidth, screenHeight, rect, targetView, location, ignoreNotch);
		}
		else if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			correctLocationOnPortrait(screenWidth, screenHeight, rect, targetView, location, ignoreNotch);
		}
	}

	/**
	 * 修改icon在横屏状态的位置，使其不出现在刘海区域
	 * 
	 * @param screenWidth
	 * @param screenHeight
	 * @param rect
	 * @param targetView
	 * @param location
	 * @param ignoreNotch
	 */
	private void correctLocationOnLandscape(int screenWidth, int screenHeight, Rect rect, View targetView, Point location, boolean ignoreNotch)
	{
		// In landscape only the notch's horizontal extent is avoided, so the usable rect shrinks
		// in width alone.
		int notchWidth = rect.right - rect.left;

		mScreenRect.left = 0;
		mScreenRect.top = 0;
		mScreenRect.right = screenWidth - notchWidth;
		mScreenRect.bottom = screenHeight;

		if (isAroundNotch() && !ignoreNotch)
		{
			// A notch rect starting at x = 0 is treated as on the left edge; any other left value
			// is treated as the right edge.
			if (rect.left == 0)
			{
				modifyLocationXAroundLeftNotch(screenWidth, rect, targetView, location, notchWidth);
			}
			else
			{
				modifyLocationXAroundRightNotch(rect, targetView, location);
			}
		}
		else
		{
			modifyLocationX(screenWidth, targetView, location, notchWidth);
		}
	}

	/**
	 * 修改icon在竖屏状态的位置，使其不出现在刘海区域
	 * 
	 * @param screenWidth
	 * @param screenHeight
	 * @param rect
	 * @param targetView
	 * @param location
	 * @param ignoreNotch
	 */
	private void correctLocationOnPortrait(int screenWidth, int screenHeight, Rect rect, View targetView, Point location, boolean ignoreNotch)
	{
		mScreenRect.left = 0;
		mScreenRect.top = 0;
		mScreenRect.right = screenWidth;

		// In portrait the notch's vertical extent is the band to avoid, so the usable rect shrinks
		// in height alone.
		int notchHeight = rect.bottom - rect.top;

		mScreenRect.bottom = screenHeight - notchHeight;

		if (isAroundNotch() && !ignoreNotch)
		{
			// In around-notch mode the icon is pushed down only if it overlaps the notch
			// horizontally; otherwise only the bottom edge is clamped.
			if (isXInNotchArea(location, rect, targetView))
			{
				modifyLocationY(screenHeight, targetView, location, notchHeight);
			}
			else if (location.y > screenHeight - targetView.getHeight())
			{
				location.y = screenHeight - targetView.getHeight();
			}
		}
		else
		{
			modifyLocationY(screenHeight, targetView, location, notchHeight);
		}
	}

	private boolean isXInNotchArea(Point location, Rect rect, View targetView)
	{
		// IconViewInterface views supply their own layout width; any other view falls back to its
		// measured width.
		int locationW = (targetView instanceof IconViewInterface) ? ((IconViewInterface) targetView).getLayoutViewWidth() : targetView.getMeasuredWidth();

		// Open-bounds overlap test: with rect.left 400, rect.right 680 and width 100, x from 301
		// to 679 counts as in the notch area.
		return (location.x > rect.left - locationW && location.x < rect.right);
	}

	private boolean isYInNotchArea(Point location, Rect rect, View targetView)
	{
		int locationH = (targetView instanceof IconViewInterface) ? ((IconViewInterface) targetView).getLayoutViewHeight() : targetView.getMeasuredHeight();

		return (location.y > rect.top - locationH && location.y < rect.bottom);
	}

	private void modifyLocationX(int screenWidth, View targetView, Point location, int notchWidth)
	{
		Logger.d(TAG, "modifyLocationX width = " + notchWidth);

		// Keeps x within [notchWidth, screenWidth - notchWidth - viewWidth], reserving a
		// notch-width margin on both sides; for screen 2240, notch 80 and view 120, x 50 becomes
		// 80 and x 2100 becomes 2040.
		if (location.x <= notchWidth)
		{
			location.x = notchWidth;
		}
		else if (location.x > screenWidth - notchWidth - targetView.getWidth())
		{
			location.x = screenWidth - notchWidth - targetView.getWidth();
		}
	}

	private void modifyLocationXAroundLeftNotch(int screenWidth, Rect rect, View targetView, Point location, int notchWidth)
	{
		// Only when the icon overlaps the notch vertically is it pushed right to notchWidth; in
		// every path x is capped at screenWidth - viewWidth.
		if (isYInNotchArea(location, rect, targetView))
		{
			if (location.x < notchWidth)
			{
				location.x = notchWidth;
				return;
			}

			if (location.x <= screenWidth - targetView.getWidth())
			{
				return;
			}
		}
		else if (location.x <= screenWidth - targetView.getWidth())
		{
			return;
		}

		location.x = screenWidth - targetView.getWidth();
	}

	private void modifyLocationXAroundRightNotch(Rect rect, View targetView, Point location)
	{
		// When overlapping vertically, x is capped so the icon's right edge stops at rect.left; in
		// every path an x of 0 or less snaps to 0.
		if (isYInNotchArea(location, rect, targetView))
		{
			if (location.x > rect.left - targetView.getWidth())
			{
				location.x = rect.left - targetView.getWidth();
				return;
			}

			if (location.x > 0)
			{
				return;
			}
		}
		else if (location.x > 0)
		{
			return;
		}

		location.x = 0;
	}

	private void modifyLocationY(int screenHeight, View targetView, Point location, int notchHeight)
	{
		// Keeps y within [notchHeight, screenHeight - viewHeight]; e.g. notch 90, screen 2000,
		// view 120: y 40 becomes 90, y 1950 becomes 1880.
		if (location.y <= notchHeight)
		{
			location.y = notchHeight;
		}
		else if (location.y > screenHeight - targetView.getHeight())
		{
			location.y = screenHeight - targetView.getHeight();
		}
	}

	@Override
	public boolean correctLocation(View targetView, Point location, boolean ignoreNotch)
	{
		// Returning false from any of these checks leaves location unchanged.
		INotch iNotch = getINotch();
		if (iNotch == null)
		{
			Logger.d(TAG, "iNotch null");
			return false;
		}

		NotchInfo notchInfo = iNotch.getNotchInfo(mSystem.getActivity());
		if (!notchInfo.hasNotch())
		{
			return false;
		}

		if (targetView == null)
		{
			Logger.d(TAG, "target null");
			return false;
		}

		if (location == null)
		{
			Logger.d(TAG, "location null");
			return false;
		}

		int orientation = DeviceUtils.getOrientation(mSystem.getActivity());

		correctLocationByOrientation(targetView, orientation, notchInfo, location, ignoreNotch);

		// true means a correction pass ran, not that location was actually moved.
		return true;
	}

	@Override
	public Rect getScreenRect()
	{
		return mScreenRect;
	}

}
