/*
 * Reads the default display's width or height in pixels through the window service, for the
 * orientation current at the time of the call; each call fills a fresh DisplayMetrics.
 */
package com.elravan.gallerylock.camera;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenMetrics {

	public ScreenMetrics() {
	}

	/**
	 * 获取屏幕宽.
	 * 
	 * @param context
	 * @return
	 */
	public static int getScreenWidth(final Context context) {
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 获取屏幕高.
	 * 
	 * @return
	 */
	public static int getScreenHeight(final Context context) {
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
}
