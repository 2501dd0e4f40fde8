/*
 * Shows a toast for a text or a string resource, mapping a duration in milliseconds onto Android's
 * two lengths: 2999 gives short, 3000 gives long.
 */
package com.bridetra.platform.single.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 显示提示，时长为毫秒，3秒及以上为长提示
 */
public class ToastUtils {

	public static void show(Context context, String text, int duration) {
		Toast.makeText(context, text, duration >= 3000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static void show(Context context, int resId, int duration) {
		show(context, context.getString(resId), duration);
	}
}
