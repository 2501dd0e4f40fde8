/*
 * Defines what games call on the platform layer. That covers initialization with settings and an
 * init callback, payment requests answered through a payment listener, a paid-order lookup, exit
 * with online-time bookkeeping, and hooks that mirror Activity lifecycle callbacks. DKPlatformImpl
 * implements it and DKPlatformFacade forwards every call to it, so a signature change here must be
 * carried into both.
 */
package com.bridetra.platform.single.core;

import android.app.Activity;
import android.content.Context;

import com.bridetra.platform.single.callback.DKInitializedCallBack;
import com.bridetra.platform.single.callback.DKPlatformSettings;
import com.bridetra.platform.single.callback.DKQuitGameCallBack;
import com.bridetra.platform.single.listener.DKPaymentResultListener;

public interface DKPlatformBridge {

	Context getContext();

	void onActivityCreate(Activity activity);

	/**
	 * The implementation saves elapsed online time before showing the exit dialog. It does nothing
	 * if no application context has been stored yet.
	 */
	void exit(Activity context, DKQuitGameCallBack quitCallback);

	/**
	 * 检查是否为联通用户并记录结果
	 * @param ctx
	 */
	void checkChinaUnicom(Context ctx);

	/**
	 * The implementation does real setup only when the settings select SDK_PAY and the callback is
	 * non-null.
	 */
	void init(Context context, DKPlatformSettings settings, DKInitializedCallBack callback);

	/**
	 * 设置初始化回调
	 * @param callback
	 */
	void initializeCallBack(DKInitializedCallBack callback);

	/**
	 * 设置支付回调接口，用于收取支付结果，不能为null
	 * @param paymentListener
	 */
	void setPaymentListener(DKPaymentResultListener paymentListener);

	/**
	 * 支付接口
	 * @param cpOrderId 订单号
	 * @param price 价格
	 * @param desc 支付描述
	 */
	void pay(String cpOrderId, int price, String desc, boolean showResultToast, boolean showLoading);

	/**
	 * 查询订单是否已支付成功
	 * @param cpOrderId
	 */
	boolean hasPaid(String cpOrderId);

	DKPlatformSettings.SdkMode getSdkMode();

	void onStart(Activity context);

	void setContext(Context applicationContext);

	void onResume(Activity context);

	void reportOnlineTime(Context ctx);

	boolean isUnicom();

	DKPaymentResultListener getPaymentListener();

	void onPause(Activity context);

	DKInitializedCallBack getInitCallBack();

	void onStop(Activity context);
}
