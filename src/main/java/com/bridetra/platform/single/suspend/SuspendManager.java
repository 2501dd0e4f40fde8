/*
 * Keeps one floating text tab attached to an activity's decor view. show always removes any
 * earlier tab before adding a new one, so at most one tab exists at a time.
 */
package com.bridetra.platform.single.suspend;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridetra.platform.single.util.ResourceUtil;

/**
 * 平台的悬浮TAB：浮在游戏界面右侧中部
 */
public class SuspendManager {

	/**
	 * Lazy singleton; getInstance is synchronized so only one manager holds the tab.
	 */
	private static SuspendManager instance = null;

	/**
	 * The single tab currently shown, or null. show and dismiss are its only writers, and both are
	 * meant for the UI thread.
	 */
	private TextView tab;

	private SuspendManager() {
	}

	public synchronized static SuspendManager getInstance() {
		if (null == instance) {
			instance = new SuspendManager();
		}
		return instance;
	}

	public void show(Activity activity) {
		// Calling show twice, even on a different activity, moves the tab instead of stacking two.
		dismiss();
		tab = new TextView(activity);
		tab.setText(ResourceUtil.getStringId(activity, "dk_suspend_tab"));
		tab.setTextColor(Color.WHITE);
		tab.setBackgroundColor(Color.rgb(0, 120, 200));
		tab.setPadding(12, 8, 12, 8);
		// Wraps its text and sits on the right edge, centred vertically, over the whole window
		// content.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		((ViewGroup) activity.getWindow().getDecorView()).addView(tab, params);
	}

	/**
	 * 移除悬浮TAB，未显示时无操作
	 */
	public void dismiss() {
		// The parent check makes dismiss a no-op when the tab was never added or was already
		// removed.
		if (tab != null && tab.getParent() != null) {
			((ViewGroup) tab.getParent()).removeView(tab);
		}
		// Dropping the reference lets the old activity be freed after the tab is removed.
		tab = null;
	}
}
