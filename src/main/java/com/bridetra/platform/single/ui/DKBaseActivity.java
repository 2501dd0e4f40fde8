/*
 * Base activity that removes the title bar before subclasses set their content.
 */
package com.bridetra.platform.single.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * 平台界面的基类，界面不带标题栏
 */
public class DKBaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView. Subclasses call super.onCreate first, then
		// setContentView, which keeps that order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
