/*
 * Finds the app's resource ids by name through Resources.getIdentifier, always in the context's
 * own package, with one helper per resource type. Android gives 0 when no resource has that name
 * and type.
 */
package com.bridetra.platform.single.util;

import android.content.Context;

/**
 * 按名称查找应用的资源id
 */
public class ResourceUtil {

	private static int getId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getStringId(Context context, String name) {
		return getId(context, name, "string");
	}

	public static int getViewId(Context context, String name) {
		return getId(context, name, "id");
	}

	public static int getLayoutId(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static int getDrawableId(Context context, String name) {
		return getId(context, name, "drawable");
	}
}
