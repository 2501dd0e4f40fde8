/*
 * Keeps a run counter in private shared preferences. init must come before reportRun. A missing
 * key reads as 0, so the first report stores 1, and each report is written synchronously with
 * commit.
 */
package a5game.lib.userrecord;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Records the program's runs: a counter in the app's own preferences.
 */
public class A5UserRecord
{
	private final static String PREFS_NAME = "a5userrecord";
	private final static String KEY_RUNS = "runs";

	private static SharedPreferences prefs;

	public static void init(Activity activity)
	{
		prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void reportRun()
	{
		prefs.edit().putInt(KEY_RUNS, prefs.getInt(KEY_RUNS, 0) + 1).commit();
	}
}
