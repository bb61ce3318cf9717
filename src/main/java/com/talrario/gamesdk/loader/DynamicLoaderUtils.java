package com.talrario.gamesdk.loader;

import android.content.ContextWrapper;
import android.content.res.Resources;

/**
 * The resources and context wrapper kept for the last loaded SDK package (the host context's).
 */
public class DynamicLoaderUtils {
	/**
	 * Static, so each successful load replaces them. They are null until the first one.
	 */
	private static DynamicLoaderUtils	mSdkResources;
	private static ContextWrapper		mWrapper;

	private Resources					mResources;

	/**
	 * Package-private: only the loader creates one.
	 */
	DynamicLoaderUtils(Resources resources) {
		mResources = resources;
	}

	static void setSdk(DynamicLoaderUtils sdkResources, ContextWrapper wrapper) {
		mSdkResources = sdkResources;
		mWrapper = wrapper;
	}

	public static DynamicLoaderUtils getSdkResources() {
		return mSdkResources;
	}

	public static ContextWrapper getWrapper() {
		return mWrapper;
	}

	public Resources getResources() {
		return mResources;
	}
}
