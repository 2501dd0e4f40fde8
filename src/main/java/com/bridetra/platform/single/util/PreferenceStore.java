/*
 * Keeps one SharedPreferences file behind a process-wide singleton, with typed put and get calls
 * for long, int and String values. getInstance rebuilds the instance whenever a different
 * application context object arrives. A missing key reads back as 0 or as an empty string.
 */
package com.bridetra.platform.single.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 平台的本地键值存储
 */
public class PreferenceStore {

	private static PreferenceStore instance = null;

	private final Context context;

	private final SharedPreferences preferences;

	private PreferenceStore(Context context) {
		this.context = context;
		this.preferences = context.getSharedPreferences("dk_platform", Context.MODE_PRIVATE);
	}

	public synchronized static PreferenceStore getInstance(Context context) {
		// The application context is stored rather than the caller's, so the singleton does not
		// hold on to a short-lived activity.
		Context appContext = context.getApplicationContext();
		if (null == instance || instance.context != appContext) {
			instance = new PreferenceStore(appContext);
		}
		return instance;
	}

	public void put(String key, long value) {
		// commit writes before it returns, so each put blocks its caller until the value is
		// stored.
		preferences.edit().putLong(key, value).commit();
	}

	public void put(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public void put(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public long getLong(String key) {
		return preferences.getLong(key, 0);
	}

	public int getInt(String key) {
		return preferences.getInt(key, 0);
	}

	public String getString(String key) {
		return preferences.getString(key, "");
	}
}
