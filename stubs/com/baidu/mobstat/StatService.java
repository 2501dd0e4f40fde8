/*
 * Stand-in for Baidu mobile statistics (com.baidu.mobstat.StatService), with only the members the
 * pay platform calls. It sends nothing; each call is recorded in calls as "name:argument".
 */
package com.baidu.mobstat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class StatService {

	/** The calls made so far, oldest first. */
	public static final List<String> calls = new ArrayList<String>();

	public static void setAppChannel(String channel) {
		calls.add("setAppChannel:" + channel);
	}

	public static void setAppKey(String appKey) {
		calls.add("setAppKey:" + appKey);
	}

	/**
	 * Only eventId is kept and the label is dropped, while Baidu's StatService reports the event
	 * together with its label.
	 */
	public static void onEvent(Context context, String eventId, String label) {
		calls.add("onEvent:" + eventId);
	}

	public static void onEventDuration(Context context, String eventId, String label, long milliseconds) {
		calls.add("onEventDuration:" + eventId + "=" + milliseconds);
	}

	public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int intervalHours,
			boolean onlyWifi) {
		calls.add("setSendLogStrategy:" + strategy);
	}

	public static void setOn(Context context, int flag) {
		calls.add("setOn:" + flag);
	}

	public static void setSessionTimeOut(int seconds) {
		calls.add("setSessionTimeOut:" + seconds);
	}

	public static void onResume(Context context) {
		calls.add("onResume:" + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		calls.add("onPause:" + context.getClass().getSimpleName());
	}
}
