/*
 * Dialog key handler that swallows the back key while it is installed.
 */
package com.bridetra.platform.single.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 支付进度框的按键处理：请求进行中时返回键不关闭进度框，也不离开支付界面
 */
public class BackKeyListener implements DialogInterface.OnKeyListener {

	final Activity activity;

	public BackKeyListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the dialog stays open; every other key returns
		// false and is handled normally.
		return keyCode == KeyEvent.KEYCODE_BACK;
	}
}
