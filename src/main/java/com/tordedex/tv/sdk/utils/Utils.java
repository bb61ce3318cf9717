package com.tordedex.tv.sdk.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class Utils {
	/**
	 * The net config the app ships as the asset netconfig.properties (UTF-8); empty when it cannot
	 * be read.
	 */
	public static Properties getNetConfigProperties(Context context) {
		Properties props = new Properties();
		try {
			// The stream is closed in finally even when load throws; an IOException can leave
			// props empty or only partly loaded.
			InputStream in = context.getAssets().open("netconfig.properties");
			try {
				props.load(new InputStreamReader(in, "UTF-8"));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return props;
	}
}
