package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * STAND-IN for TalkingData's game analytics service, which is not part of this project. It sends
 * nothing; it records each call with what it was given, in order, in {@link #calls}.
 */
public class TalkingDataGA {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	public static void init(Context context, String appId, String channel) {
		calls.add("init " + appId + " " + channel);
	}

	public static void onResume(Activity activity) {
		calls.add("onResume " + activity.getLocalClassName());
	}

	public static void onPause(Activity activity) {
		calls.add("onPause " + activity.getLocalClassName());
	}
}
