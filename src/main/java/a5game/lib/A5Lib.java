/*
 * Holds one process-wide Handler bound to the main looper. init must run before getHandler, which
 * returns null until then. The activity argument is not used.
 */
package a5game.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Shared part of the a5game libraries: the handler the carrier classes post their orders to.
 * It runs them on the main thread, where the carrier SDKs show their dialogs.
 */
public class A5Lib
{
	private static Handler handler;

	public static void init(Activity activity)
	{
		handler = new Handler(Looper.getMainLooper());
	}

	public static Handler getHandler()
	{
		return handler;
	}
}
