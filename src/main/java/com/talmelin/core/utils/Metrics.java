/*
 * Reports screen measurements. Display metrics and real size are read once, on the first call that
 * needs them, and then cached in static fields for every later caller. Tablet detection, status
 * bar height and soft button bar height are computed fresh on each call.
 */
package com.talmelin.core.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class Metrics
{
	/**
	 * Filled together with displayMetrics. The null check on displayMetrics alone guards both, and
	 * later size changes are not picked up.
	 */
	private static Point realSize = new Point();
	private static DisplayMetrics displayMetrics;

	private static void initMetrics(Context context)
	{
		if (displayMetrics == null)
		{
			displayMetrics = new DisplayMetrics();
			Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			display.getMetrics(displayMetrics);
			display.getRealSize(realSize);
		}
	}

	public static DisplayMetrics get(Context context)
	{
		initMetrics(context);
		return displayMetrics;
	}

	public static boolean isTablet(Context context)
	{
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static float getScreenDp(Context context)
	{
		initMetrics(context);
		// The smaller real side in dp. For example, 1080x2340 at density 2.625 gives 411.4.
		return Math.min(realSize.x / displayMetrics.density, realSize.y / displayMetrics.density);
	}

	public static double getDiagonalInches(Context context)
	{
		initMetrics(context);
		// Uses the cached usable width and height in pixels divided by the physical dpi, giving
		// inches per side before the Pythagorean step.
		float x = displayMetrics.widthPixels / displayMetrics.xdpi;
		float y = displayMetrics.heightPixels / displayMetrics.ydpi;
		return Math.sqrt(x * x + y * y);
	}

	public static int getStatusBarHeight(Context mContext)
	{
		int result = 0;
		// Looks up the platform's own dimension by name. The result stays 0 when it is absent.
		int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
		{
			result = mContext.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public static int getSoftButtonsBarHeight(Context context)
	{
		// getRealMetrics is only available with API 17 and +
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(metrics);
			int usableHeight = metrics.heightPixels;
			// The same metrics object is refilled with the full display size. The difference from
			// the usable height is the bar height, never negative.
			windowManager.getDefaultDisplay().getRealMetrics(metrics);
			int realHeight = metrics.heightPixels;
			if (realHeight > usableHeight)
				return realHeight - usableHeight;
			else
				return 0;
		}
		return 0;
	}
}
