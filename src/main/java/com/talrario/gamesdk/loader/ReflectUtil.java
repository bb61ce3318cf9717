package com.talrario.gamesdk.loader;

import android.util.Log;

/**
 * Calls a public method by name and exact parameter types. A missing object or method, or one
 * that throws, is logged and gives null.
 */
public class ReflectUtil {
	private static final String	TAG	= "ReflectUtil";

	public static Object callMethod(Object obj, String name) {
		// With no types, this matches only a public method that takes no parameters.
		return callMethod(obj, name, new Class[0], new Object[0]);
	}

	public static Object callMethod(Object obj, String name, Class<?>[] types, Object[] args) {
		if (obj == null) {
			Log.e(TAG, "no object for " + name);
			return null;
		}
		try {
			// getMethod also finds inherited public methods. Types must match the declared ones
			// exactly.
			return obj.getClass().getMethod(name, types).invoke(obj, args);
		} catch (Exception e) {
			Log.e(TAG, "call " + name, e);
			return null;
		}
	}
}
