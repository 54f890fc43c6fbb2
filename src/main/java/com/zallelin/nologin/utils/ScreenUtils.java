/*
 * Reads screen size and status bar height from the resources and turns dip into pixels with the
 * display density.
 */
package com.zallelin.nologin.utils;

import android.content.Context;

public class ScreenUtils {
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** The status bar's height in pixels, 0 when the system names none. */
	public static int getStatusHeight(Context context) {
		// getIdentifier returns 0 when no such system dimension exists, and that 0 is passed on.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
	}

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 before the cast rounds to the nearest pixel for positive values: 3 dip at
		// density 1.5 gives 4.5, plus 0.5 is 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
