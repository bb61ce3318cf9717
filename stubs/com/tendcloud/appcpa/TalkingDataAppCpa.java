package com.tendcloud.appcpa;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * STAND-IN for TalkingData's app CPA (install and pay tracking) service, which is not part of this
 * project. It sends nothing; it records each call with what it was given, in order, in
 * {@link #calls}.
 */
public class TalkingDataAppCpa {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	public static void init(Context context, String appKey, String channel) {
		calls.add("init " + appKey + " " + channel);
	}

	public static void onRegister(String userId) {
		calls.add("onRegister " + userId);
	}

	public static void onLogin(String userId) {
		calls.add("onLogin " + userId);
	}

	public static void onPay(String userId, String orderId, int amount, String currency) {
		calls.add("onPay " + userId + " " + orderId + " " + amount + " " + currency);
	}
}
