/*
 * One-step setup that writes the operator code into PayConfig and copies the game's orientation to
 * the payment screen. PayConfig.orientation must be set before init. Any value other than 0 or 1
 * leaves screenOrientation at its current value.
 */
package com.bridetra.platform.single.manager;

import android.content.Context;

import com.bridetra.platform.single.config.PayConfig;
import com.bridetra.platform.single.util.OperatorUtils;

/**
 * 初始化时确定运营商与支付界面的屏幕方向
 */
public class ConfigLoader {

	private static ConfigLoader instance = null;

	private ConfigLoader() {
	}

	public synchronized static ConfigLoader getInstance() {
		if (null == instance) {
			instance = new ConfigLoader();
		}
		return instance;
	}

	public void init(Context context) {
		PayConfig.operator = OperatorUtils.getOperatorCode(context);
		PayConfig.operatorCode = PayConfig.operator;
		if (PayConfig.orientation == 0 || PayConfig.orientation == 1) {
			PayConfig.screenOrientation = PayConfig.orientation;
		}
	}
}
