package com.elvalia.instasquare.lib;

import android.content.Context;
import android.util.Log;

public class Utility {

	public static final String DEV_ACC_NAME = "JalveRix";

	/** Set false when My Creation is opened from the home screen or the share screen. */
	public static boolean opengalleryfrommainpage = false;

	/**
	 * The largest side, in pixels, that count ARGB_8888 bitmaps of that side may have while using
	 * at most an eighth of the heap together, and never more than upperLimit.
	 */
	public static int maxSizeForDimension(Context context, int count, float upperLimit) {
		double bytes = Runtime.getRuntime().maxMemory() / 8.0 / count;
		return (int) Math.min(Math.sqrt(bytes / 4), upperLimit);
	}

	public static void logFreeMemory(Context context) {
		Runtime rt = Runtime.getRuntime();
		Log.d("Utility", "free memory " + (rt.maxMemory() - rt.totalMemory() + rt.freeMemory()) / 1024 + " KB");
	}
}
