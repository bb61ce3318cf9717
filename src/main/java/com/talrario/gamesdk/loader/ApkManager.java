package com.talrario.gamesdk.loader;

import android.content.Context;

import java.io.File;

/**
 * Knows where the platform SDK's package is: a downloaded update in the app's files, or the
 * package built into the app itself.
 */
public class ApkManager {
	public static final String	SDK_APK	= "homesdk/TvHomeSDK.apk";

	private Context				mContext;

	private ApkManager(Context context) {
		mContext = context;
	}

	/**
	 * Returns a new manager on each call; it holds nothing but the context.
	 */
	public static ApkManager getInstance(Context context) {
		return new ApkManager(context);
	}

	/**
	 * The downloaded package, or null when none has been downloaded.
	 */
	public String getLoadPath() {
		// Relative to the app's files dir, so the path is files/homesdk/TvHomeSDK.apk.
		File apk = new File(mContext.getFilesDir(), SDK_APK);
		return apk.exists() ? apk.getPath() : null;
	}

	/**
	 * The app's own package, which carries the built-in implementation.
	 */
	public String getBuiltInRes() {
		// The path of the host app's installed package.
		return mContext.getApplicationInfo().sourceDir;
	}
}
