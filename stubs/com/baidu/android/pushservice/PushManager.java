/*
 * Stand-in for Baidu's push service (com.baidu.android.pushservice.PushManager), with only the
 * members the pay platform calls. It pushes nothing; each call is recorded in calls as
 * "name:argument".
 */
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PushManager {

	/** The calls made so far, oldest first. */
	public static final List<String> calls = new ArrayList<String>();

	public static void startWork(Context context, int loginType, String apiKey) {
		calls.add("startWork:" + apiKey);
	}

	public static void enableLbs(Context context) {
		calls.add("enableLbs:" + context.getClass().getSimpleName());
	}

	public static void activityStarted(Context context) {
		calls.add("activityStarted:" + context.getClass().getSimpleName());
	}

	public static void activityStoped(Context context) {
		calls.add("activityStoped:" + context.getClass().getSimpleName());
	}
}
