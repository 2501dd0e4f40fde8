/*
 * Static helpers. log writes at info level, and showProgressDialog builds and shows a
 * ProgressDialog in one call, returning it so the caller can dismiss it later.
 */
package com.bridetra.platform.single.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

/**
 * 界面与日志的小工具
 */
public class UiUtil {

	public static void log(String tag, String message) {
		Log.i(tag, message);
	}

	public static ProgressDialog showProgressDialog(Context context, String title, String message,
			boolean indeterminate, boolean cancelable) {
		return ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}
}
