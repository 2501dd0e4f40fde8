/*
 * Gives games one entry point that holds a single DKPlatformBridge and passes each call through
 * unchanged. The bridge is taken from DKPlatformImpl.getInstance() when the facade is first built.
 * All argument checks and state therefore live in the implementation, not here. The only method
 * that goes around the bridge is showSuspend, which goes to SuspendManager instead.
 */
package com.bridetra.platform.single.core;

import android.app.Activity;
import android.content.Context;

import com.bridetra.platform.single.callback.DKInitializedCallBack;
import com.bridetra.platform.single.callback.DKPlatformSettings;
import com.bridetra.platform.single.callback.DKQuitGameCallBack;
import com.bridetra.platform.single.listener.DKPaymentResultListener;
import com.bridetra.platform.single.suspend.SuspendManager;

/**
 * 平台对外接口，调用转发给平台实现
 */
public class DKPlatformFacade {

	private static DKPlatformFacade instance = null;

	/**
	 * Fixed once in the constructor. Every public method except showSuspend delegates here.
	 */
	private DKPlatformBridge platform;

	private DKPlatformFacade() {
		platform = DKPlatformImpl.getInstance();
	}

	/**
	 * Synchronized so that two first calls racing each other still end up sharing one facade.
	 */
	public synchronized static DKPlatformFacade getInstance() {
		if (null == instance) {
			instance = new DKPlatformFacade();
		}
		return instance;
	}

	/**
	 * 展示悬浮TAB
	 * @param activity
	 */
	public void showSuspend(Activity activity){
		
		SuspendManager.getInstance().show(activity);
	}
	
	
	public void exit(Activity context, DKQuitGameCallBack callback) {
		this.platform.exit(context, callback);
	}

	public void reportOnlineTime(Context context) {
		platform.reportOnlineTime(context);
	}

	public void init(Context context, DKPlatformSettings settings, DKInitializedCallBack initializedCallBack) {
		platform.init(context, settings, initializedCallBack);
	}

	public void initializeCallBack(DKInitializedCallBack initListener) {
		platform.initializeCallBack(initListener);
	}

	public void setPaymentListener(DKPaymentResultListener paymentListener) {
		platform.setPaymentListener(paymentListener);
	}

	/**
	 * If cpOrderId is empty or priceInRmbYuan is not positive, the implementation does not start
	 * payment. Instead it reports code 2003 to the payment listener. For example, a price of 0
	 * gets the invalid-amount message.
	 */
	public void pay(String cpOrderId, int priceInRmbYuan,
			String productDesc, boolean showResultToast, boolean showPayLoading) {
		platform.pay(cpOrderId, priceInRmbYuan,
				productDesc, showResultToast, showPayLoading);
	}

	public boolean hasPaid(String cpOrderId) {
		return platform.hasPaid(cpOrderId);
	}

	public Context getContext() {
		return platform.getContext();
	}

	/**
	 * Named onCreate here but routed to onActivityCreate. That method records the call only when
	 * it is made from inside Activity.onCreate.
	 */
	public void onCreate(Activity activity) {
		platform.onActivityCreate(activity);
	}

	/**
	 * The implementation keeps the application context of whatever is passed, not the argument
	 * itself.
	 */
	public void setContext(Context applicationContext) {
		this.platform.setContext(applicationContext);
	}

	public DKPlatformSettings.SdkMode getSdkMode() {
		return this.platform.getSdkMode();
	}

	public void onStart(Activity activity) {
		this.platform.onStart(activity);
	}

	public void onResume(Activity activity) {
		this.platform.onResume(activity);
	}

	public boolean isUnicom() {
		return this.platform.isUnicom();
	}

	public DKPaymentResultListener getPaymentListener() {
		return this.platform.getPaymentListener();
	}

	public void onPause(Activity activity) {
		this.platform.onPause(activity);
	}

	public DKInitializedCallBack getInitCallBack() {
		return this.platform.getInitCallBack();
	}
	
	public void onStop(Activity activity) {
		
		this.platform.onStop(activity);
	}

}
