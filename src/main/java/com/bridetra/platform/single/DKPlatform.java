/*
 * A lazily created singleton that the game calls for init, activity lifecycle, exit and payment
 * lookups. Nearly every method forwards to the DKPlatformFacade singleton, so init must run before
 * the getters return anything useful. The floating tab is dismissed through SuspendManager
 * directly. isServerChannelEnabled reads the channel stored for this card through PreferenceStore.
 */
package com.bridetra.platform.single;

import android.app.Activity;
import android.content.Context;

import com.bridetra.platform.single.callback.DKInitializedCallBack;
import com.bridetra.platform.single.callback.DKPlatformSettings;
import com.bridetra.platform.single.callback.DKQuitGameCallBack;
import com.bridetra.platform.single.core.DKPlatformFacade;
import com.bridetra.platform.single.listener.DKPaymentResultListener;
import com.bridetra.platform.single.suspend.SuspendManager;
import com.bridetra.platform.single.util.OperatorUtils;
import com.bridetra.platform.single.util.PreferenceStore;

/**
 * 游戏与平台各类调用的平台入口，转发给 DKPlatformFacade
 */
public class DKPlatform {

	private static DKPlatform instance = null;

	private DKPlatform() {
	}

	/**
	 * Synchronized so that concurrent first calls share one instance.
	 */
	public synchronized static DKPlatform getInstance() {
		if (null == instance) {
			instance = new DKPlatform();
		}
		return instance;
	}

	public void init(Context context, DKPlatformSettings settings, DKInitializedCallBack initializedCallBack) {
		DKPlatformFacade.getInstance().init(context, settings, initializedCallBack);
	}

	public void onStart(Activity activity) {
		DKPlatformFacade.getInstance().onStart(activity);
	}

	public void onResume(Activity activity) {
		DKPlatformFacade.getInstance().onResume(activity);
	}

	public void onPause(Activity activity) {
		DKPlatformFacade.getInstance().onPause(activity);
	}

	public void onStop(Activity activity) {
		DKPlatformFacade.getInstance().onStop(activity);
	}

	/**
	 * 游戏的退出：记录在线时长并弹出退出对话框
	 */
	public void detectDKGameExit(Activity activity, DKQuitGameCallBack callback) {
		DKPlatformFacade.getInstance().exit(activity, callback);
	}

	/**
	 * 移除悬浮TAB，未显示时无操作
	 */
	public void stopSuspenstionService(Activity activity) {
		// The activity argument is not used.
		SuspendManager.getInstance().dismiss();
	}

	/**
	 * 平台的全局Context，未初始化时为null
	 */
	public Context getApplicationContext() {
		return DKPlatformFacade.getInstance().getContext();
	}

	public DKPaymentResultListener getPaymentListener() {
		return DKPlatformFacade.getInstance().getPaymentListener();
	}

	/**
	 * Returns the same listener as getPaymentListener, under a second name.
	 */
	public DKPaymentResultListener getPaymentCallback() {
		return getPaymentListener();
	}

	/**
	 * init时传入的初始化回调
	 */
	public DKInitializedCallBack getOrderCallback() {
		// Despite its name, this returns the init callback, whose onOrderPaymentSuccess reports
		// orders the server has confirmed.
		return DKPlatformFacade.getInstance().getInitCallBack();
	}

	/**
	 * 服务器是否已为本卡指定联通计费通道（UnicomManager存于运营商键下）
	 */
	public boolean isServerChannelEnabled() {
		Context context = getApplicationContext();
		// With no context the result is false. Otherwise it is true when the value stored under
		// the operator key is not the empty string.
		return context != null
				&& !"".equals(PreferenceStore.getInstance(context).getString(OperatorUtils.getOperatorKey(context)));
	}
}
