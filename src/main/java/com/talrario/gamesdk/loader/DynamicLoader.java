package com.talrario.gamesdk.loader;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import dalvik.system.DexClassLoader;

/**
 * Loads the platform SDK's implementation class from a package path and makes an instance of it.
 */
public class DynamicLoader {
	private static final String		TAG			= "DynamicLoader";
	private static DynamicLoader	mInstance	= new DynamicLoader();

	private Context					mContext;
	private String					mPath;
	private String					mClassName;

	public static DynamicLoader getInstance() {
		return mInstance;
	}

	public DynamicLoader init(Context context, String path, String className) {
		mContext = context;
		mPath = path;
		mClassName = className;
		return this;
	}

	/**
	 * Returns a new instance of the class, or null when there is no package at the path or the
	 * class cannot be loaded from it. On success the host context's resources and a wrapper of it
	 * are kept for the SDK.
	 */
	public Object load() {
		// A null path means there is no package (see ApkManager.getLoadPath), so there is nothing
		// to load.
		if (mPath == null) {
			return null;
		}
		try {
			// DexClassLoader needs a private writable directory for its optimised output.
			String optimized = mContext.getDir("dex", Context.MODE_PRIVATE).getPath();
			// The host's class loader is the parent, so classes the host already has resolve to
			// the host's copies.
			ClassLoader loader = new DexClassLoader(mPath, optimized, null, mContext.getClassLoader());
			// Needs a public no-argument constructor. Any failure lands in the catch and gives
			// null.
			Object object = loader.loadClass(mClassName).newInstance();
			// Set only after the instance is made, so a failed load keeps the values from the last
			// successful one.
			DynamicLoaderUtils.setSdk(new DynamicLoaderUtils(mContext.getResources()), new ContextWrapper(mContext));
			return object;
		} catch (Exception e) {
			Log.e(TAG, "load " + mClassName + " from " + mPath, e);
			return null;
		}
	}
}
