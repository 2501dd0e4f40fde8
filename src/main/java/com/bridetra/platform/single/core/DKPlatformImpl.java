/*
 * Keeps the SDK's runtime state in a lazily created singleton: the application context, the
 * payment and init callbacks, the current order info and a Unicom flag. init copies settings into
 * the static PayConfig. Only in SDK_PAY mode with a callback does it run initAll, which checks the
 * operator, stores a start time, sends an activation request, loads the loaders and syncs finished
 * orders. pay validates its input, may answer from the local order database, and otherwise
 * launches DKPayCenterActivity. Lifecycle hooks write timestamps to PreferenceStore and forward to
 * the push and statistics services, while exit and reportOnlineTime save the time since
 * online_start_time.
 */
package com.bridetra.platform.single.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.bridetra.platform.single.callback.DKInitializedCallBack;
import com.bridetra.platform.single.callback.DKPlatformSettings;
import com.bridetra.platform.single.callback.DKQuitGameCallBack;
import com.bridetra.platform.single.config.PayConfig;
import com.bridetra.platform.single.database.OrderDatabase;
import com.bridetra.platform.single.listener.DKPaymentResultListener;
import com.bridetra.platform.single.manager.ConfigLoader;
import com.bridetra.platform.single.manager.PayChannelLoader;
import com.bridetra.platform.single.manager.PayServiceLoader;
import com.bridetra.platform.single.manager.StatisticsManager;
import com.bridetra.platform.single.manager.UnicomManager;
import com.bridetra.platform.single.model.OrderInfo;
import com.bridetra.platform.single.model.PayOrder;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.net.NetworkChecker;
import com.bridetra.platform.single.order.PaymentOrder;
import com.bridetra.platform.single.order.task.OrderSyncTask;
import com.bridetra.platform.single.request.OrderRequestBuilder;
import com.bridetra.platform.single.request.RequestParams;
import com.bridetra.platform.single.ui.DKPayCenterActivity;
import com.bridetra.platform.single.util.DKDetectCallInterface;
import com.bridetra.platform.single.util.DKStringUtil;
import com.bridetra.platform.single.util.DeviceUtils;
import com.bridetra.platform.single.util.ExitDialogHelper;
import com.bridetra.platform.single.util.OperatorUtils;
import com.bridetra.platform.single.util.PreferenceStore;
import com.bridetra.platform.single.util.ResourceUtil;

import java.util.ArrayList;

public class DKPlatformImpl implements DKPlatformBridge {

	private static DKPlatformImpl instance = null;

	static {
		// Runs once when the class is loaded, before any instance exists. If the native library
		// cannot be loaded, class initialization fails and getInstance cannot be reached.
		System.loadLibrary("dkunique");
	}

	/**
	 * Set by init or setContext. Until then getContext logs and returns null, and exit returns
	 * early.
	 */
	private Context context;

	private DKPlatformSettings.SdkMode sdkMode;

	/**
	 * Set through setOrderInfo and handed to the exit dialog. It may still be null if no order was
	 * stored.
	 */
	private OrderInfo orderInfo;

	private DKPaymentResultListener paymentListener;

	/**
	 * True only when the most recent checkChinaUnicom saw a Unicom operator with a non-empty IMSI.
	 * isUnicom returns it.
	 */
	private boolean unicomChecked = false;

	/**
	 * Created by init or lazily by any lifecycle hook. All of them write their timestamps into
	 * this one store.
	 */
	private PreferenceStore statTracker;

	private DKInitializedCallBack initCallBack;

	private DKPlatformImpl() {

	}

	/**
	 * Does the work shared by every SDK_PAY init. A null context stops it before any global is
	 * written. PayConfig fields and RequestParams are set before the Unicom check and the
	 * activation request that follow, and the statistics service is configured last.
	 */
	private void initBasicData(Context context, String appId, String appKey, String appSecret, DKPlatformSettings.SdkMode sdkMode) {
		if (context == null) {
			Log.e("Error", "initBasicData");
			return;
		}
		Log.i("DKPlatform", "1.1.2_20140113");
		PayConfig.appId = appId;
		PayConfig.appKey = appKey;
		PayConfig.appSecret = appSecret;
		PayConfig.sdkMode = sdkMode;
		PayConfig.deviceModel = Build.MODEL;

		RequestParams.init(context);
		try {
			PackageManager pm = context.getPackageManager();
			// The dksdk_channel manifest meta-data becomes the channel for both PayConfig and
			// statistics. A missing metaData bundle or entry throws here, which is only printed,
			// and PayConfig.channel is left unchanged.
			ApplicationInfo appinfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = appinfo.metaData;
			PayConfig.channel = bundle.get("dksdk_channel").toString();
			StatService.setAppChannel(PayConfig.channel);
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.checkChinaUnicom(context);
		this.recordStartTime(context);
		this.activeClient();

		ConfigLoader.getInstance().init(context);

		this.initStatistics(context);
		// The first ';'-separated field of the formatted string is used as the statistics key.
		// onActivityCreate uses the second field for push.
		StatService.setAppKey(DKStringUtil.getFormatString().split(";")[0]);
		StatService.onEvent(context, "10001", "sdk Initialized.");
		StatService.setSendLogStrategy(context, SendStrategyEnum.APP_START, 24, false);
		StatService.setOn(context, 1);
	}

	/**
	 * Loader setup must follow initBasicData. initializeCallBack comes last because storing the
	 * callback also starts syncing finished orders.
	 */
	private void initAll(Context context, String appId, String appKey, String appSecret, DKPlatformSettings.SdkMode sdkMode, DKInitializedCallBack callBack) {
		this.initBasicData(context, appId, appKey, appSecret, sdkMode);
		PayChannelLoader.getInstance().init(context);
		PayServiceLoader.getInstance().init(context);
		this.initializeCallBack(callBack);
	}

	/**
	 * Stores the start mark that exit and reportOnlineTime subtract from the current time. The
	 * difference is the online duration in milliseconds.
	 */
	private void recordStartTime(Context context) {
		PreferenceStore.getInstance(context.getApplicationContext()).put("online_start_time", System.currentTimeMillis());
	}

	private void initStatistics(Context statisticsContext) {
		StatisticsManager.getInstance().init(statisticsContext);
	}

	/**
	 * 获取单例
	 * 
	 * @return
	 */
	public synchronized static DKPlatformImpl getInstance() {
		if (null == instance) {
			instance = new DKPlatformImpl();
		}
		return instance;
	}

	/**
	 * 激活接口，发送激活数据
	 */
	private void activeClient() {
		// The body comes from OrderRequestBuilder and is sent with a null callback, so the result
		// is not observed here.
		String jsonString = OrderRequestBuilder.getInstance().buildActiveRequest();
		HttpClient.getInstance().sendRequest("https://sdk-server.example/standalone/clientActive", 100, jsonString, null);
	}

	/**
	 * 获取App的全局Context，未初始化时返回null
	 * @return
	 */
	@Override
	public Context getContext() {
		Context context = null;
		if (this.context == null) {
			Log.e("Error", "init");
		} else {
			context = this.context;
		}
		return context;
	}

	@Override
	public void onActivityCreate(Activity context) {
		if (context == null) {
			Log.e("Error", "onCreate : param is null");
			return;
		}
		if (context instanceof Activity) {
			// Unlike the other lifecycle hooks, detection here is asked about Activity.class
			// rather than the caller's own class. On success it stamps the time and starts push
			// work with the second ';'-field of the formatted string.
			if (new DKDetectCallInterface().detectCallInterface(Activity.class, "onCreate")) {
				if (statTracker == null)
					this.statTracker = PreferenceStore.getInstance(context);
				statTracker.put("onCreate", DeviceUtils.getCurrentTime());

				PushManager.startWork(context.getApplicationContext(), 0, DKStringUtil.getFormatString().split(
						";")[1]);
				PushManager.enableLbs(context.getApplicationContext());
			} else {
				Log.e("Error", "onCreate : 没有在Activity的onCreate方法中调用");
			}
		} else {
			Log.e("Error", "onCreate : param cannot be activity");
		}
	}

	/**
	 * 退出界面，游戏调用即可
	 */
	@Override
	public void exit(Activity context, DKQuitGameCallBack callback) {
		if (context == null || !(context instanceof Activity) || this.context == null) {
			Log.e("Error", "Exit : param is invalid!");
			return;
		}

		// Gives elapsed milliseconds since recordStartTime. For example, a start stored at
		// 1,000,000 and an exit at 1,600,000 saves "600000". this.context must have been set by
		// init or setContext, which is why the guard above checks it.
		long onlineTime = System.currentTimeMillis() - PreferenceStore.getInstance(this.context.getApplicationContext()).getLong("online_start_time");
		String imsi = DeviceUtils.getImsi();

		OrderDatabase.getInstance(this.getContext()).saveOnlineTime(imsi, String.valueOf(onlineTime), OperatorUtils.getOperatorCode(this.context), "0");

		// Showing the dialog is the last step. The online time is already saved whether or not the
		// player goes on to leave.
		ExitDialogHelper.createExitDialog(context, this.orderInfo, callback).show();
	}

	/**
	 * 检测是否可以使用联通包
	 */
	@Override
	public void checkChinaUnicom(Context context) {
		// Non-Unicom operators leave unicomChecked as it was. For Unicom, an empty IMSI clears the
		// flag. Otherwise the flag is set, and UnicomManager is initialized only when
		// PreferenceStore holds an empty value for that IMSI, so an already recorded result skips
		// the lookup.
		OperatorUtils.Operator operatorType = OperatorUtils.getOperator(context.getApplicationContext());
		if (OperatorUtils.Operator.ChinaUnicom == operatorType) {
			String imsi = OperatorUtils.getImsi(context);
			if (imsi == null || "".equals(imsi)) {
				unicomChecked = false;
			} else {
				unicomChecked = true;
				String unicomTypeString = PreferenceStore.getInstance(context.getApplicationContext()).getString(imsi);
				if (!"".equals(unicomTypeString)) {
					return;
				} else {
					UnicomManager unicomManager = UnicomManager.getInstance();
					unicomManager.setImsi(imsi);
					unicomManager.init(context);
				}
			}
		}
	}

	/***
	 * 初始化SDK，只有SDK_PAY模式且回调不为空时才进行初始化
	 * 
	 * @param context
	 * @param settings
	 *            sdk设置信息
	 * @param initCallBack
	 *            初始化回调
	 * 
	 */
	@Override
	public void init(Context context, DKPlatformSettings settings, DKInitializedCallBack initCallBack) {
		// 拿到游戏的基础游戏数据
		final String appId = settings.getAppId();
		// Missing credentials are only logged. Setup carries on with the null values.
		final String appKey = settings.getAppKey();
		final String appSecret = settings.getAppSecret();
		// The application context is stored before the mode check, so getContext works even when
		// initAll is skipped.
		this.context = context.getApplicationContext();
		if (appId == null || appKey == null || appSecret == null) {
			Log.e("Error", "DKPlatformSettings error, please check your settings!");
		}

		int orientation = settings.getOrientation();
		// Only 0 or 1 replaces PayConfig.orientation. Any other value keeps the previous setting.
		if (orientation == 0 || orientation == 1) {
			PayConfig.orientation = orientation;
		}
		// 返回当前SDK的模式
		final DKPlatformSettings.SdkMode sdkMode = settings.getSdkMode();
		statTracker = PreferenceStore.getInstance(context);
		// Any other mode stops here without calling initAll. That means this call writes no
		// credentials to PayConfig and stores no init callback.
		if (sdkMode == DKPlatformSettings.SdkMode.SDK_PAY) {
			if (initCallBack == null) {
				Log.e("Error", "Please init DKInitializedCallBack");
				return;
			} else {
				this.initAll(context, appId, appKey, appSecret, sdkMode, initCallBack);
			}
		}
	}

	/**
	 * 设置初始化回调，回调不为空时同步本地已完成的订单
	 */
	@Override
	public void initializeCallBack(DKInitializedCallBack initListener) {

		// Passing null clears the stored callback. Finished orders are still read in that case,
		// but OrderSyncTask runs only when the callback is non-null. The database is opened with
		// getContext, which stays null until init or setContext has run.
		this.initCallBack = initListener;
		ArrayList<PaymentOrder> finishedOrders = OrderDatabase.getInstance(this.getContext()).getFinishedOrders();
		OrderSyncTask asyncTask = new OrderSyncTask();
		if (this.initCallBack != null) {
			asyncTask.execute(finishedOrders, this.getContext());
		}
	}

	/**
	 * 存储本次支付的订单信息
	 * @param orderInfo
	 */
	public void setOrderInfo(OrderInfo orderInfo) {
		this.orderInfo = orderInfo;
	}

	@Override
	public void setPaymentListener(DKPaymentResultListener paymentListener) {
		// Rejects null by throwing, so a listener that has been set can never be replaced by null.
		if (paymentListener == null) {
			throw new NullPointerException("Payment callback can not be null.");
		} else {
			this.paymentListener = paymentListener;
		}
	}

	@Override
	public void pay(String cpOrderId, int priceInRmbYuan, String productDesc, boolean showResultToast, boolean showPayLoading) {
		// The checks run in this order: empty order id, non-positive price, cached paid order,
		// then empty description. Each failure reports code 2003 with its own string when a
		// listener exists, and then returns.
		if (cpOrderId == null || "".equals(cpOrderId)) {
			if (paymentListener == null) {
				Log.e("Error", "Payment callback can not be null");
			} else {
				Log.e("Error", "Itemid can not be null");
				paymentListener.onPaymentException("", cpOrderId, 2003,
						context.getString(ResourceUtil.getStringId(context, "dk_payment_item_id_null")));
			}
			return;
		} else if (priceInRmbYuan <= 0) {
			if (paymentListener == null) {
				Log.e("ERROR", "Payment callback can not be null");
			} else {
				this.paymentListener.onPaymentException("", cpOrderId, 2003,
						context.getString(ResourceUtil.getStringId(context, "dk_payment_invalid_amount")));
			}
			return;
		} else if (!showResultToast) {
			String thirdPartyOrderId = OrderDatabase.getInstance(this.getContext()).queryThirdPartyOrderId(cpOrderId);
			if (!"".equals(thirdPartyOrderId) && !(cpOrderId.equals(""))) {
				if (paymentListener == null) {
					Log.e("ERROR", "Payment callback can not be null");
					return;
				} else {
					paymentListener.onPaymentSuccess(thirdPartyOrderId, cpOrderId);
					return;
				}
			}
		}
		// 执行支付操作,触发支付请求
		if (productDesc == null || "".equals(productDesc)) {
			Log.e("Error", "Payment : desc of item can not be null");
			if (paymentListener != null) {
				paymentListener.onPaymentException("", cpOrderId, 2003,
						context.getString(ResourceUtil.getStringId(context, "dk_payment_invalid_desc")));
			}
			return;
		}

		// The PayOrder carries all five arguments. It reaches DKPayCenterActivity as the
		// cp_to_bridetra_data extra.
		PayOrder payOrder = new PayOrder(cpOrderId + "", priceInRmbYuan, productDesc, showResultToast, showPayLoading);

		if (NetworkChecker.isNetworkAvailable()) {
			Intent intent = new Intent(this.context, DKPayCenterActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is required because the stored context is the application
			// context, not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("cp_to_bridetra_data", payOrder);
			this.context.startActivity(intent);
		} else {
			// With no network, no activity is started and the listener receives 2003 with the
			// dk_payment_error_2003 text.
			if (paymentListener == null) {
				Log.e("Error", "Payment callback can not be null");
			} else {
				this.paymentListener.onPaymentException("", cpOrderId,
					2003,
					this.getContext().getString(ResourceUtil.getStringId(this.getContext(), "dk_payment_error_2003")));
			}
		}
	} // end of pay

	/***
	 * 检查本地数据库中当前订单是否在支付成功的列表中
	 * 
	 * @param cpOrderId
	 *            游戏传递而来的订单号码
	 * @return True当前用户已经支付完成，否则反之。
	 */

	@Override
	public boolean hasPaid(String cpOrderId) {
		// An order counts as paid when the database returns any non-empty third-party id for it.
		// The cached-success path in pay uses the same lookup.
		return !("".equals(OrderDatabase.getInstance(this.getContext()).queryThirdPartyOrderId(cpOrderId)));
	}

	@Override
	public DKPlatformSettings.SdkMode getSdkMode() {
		// Reads the static PayConfig, so it reports the last mode written there. A non-SDK_PAY
		// init in this class does not write it.
		return PayConfig.sdkMode;
	}

	@Override
	public void onStart(Activity context) {
		if (context == null) {
			Log.e("Error", "onStart : param is null");
			return;
		}
		if (context instanceof Activity) {
			// Stamps onStart and notifies push only when called from the activity's own onStart.
			if (new DKDetectCallInterface().detectCallInterface(context.getClass(), "onStart")) {
				if (statTracker == null)
					statTracker = PreferenceStore.getInstance(context);
				this.statTracker.put("onStart", DeviceUtils.getCurrentTime());
				PushManager.activityStarted(context);
			} else {
				Log.e("Error", "onStart : 没有在Activity的onStart方法中调用");
			}
		} else {
			Log.e("Error", "onStart : param cannot be activity");
		}
	}

	@Override
	public void setContext(Context context) {
		// Keeps the application context rather than the argument, so holding it does not keep an
		// Activity alive.
		this.context = context.getApplicationContext();

	}

	@Override
	public void onResume(Activity context) {
		if (context == null) {
			Log.e("Error", "onResume : param is null");
			return;
		}
		if (context instanceof Activity) {
			if (new DKDetectCallInterface().detectCallInterface(context.getClass(), "onResume")) {
				if (statTracker == null)
					statTracker = PreferenceStore.getInstance(context);
				this.statTracker.put("onResume", DeviceUtils.getCurrentTime());
				// Statistics are told of the resume only after the timestamp is stored. onPause
				// mirrors this.
				StatService.onResume(context);
			} else {
				Log.e("Error", "onResume : 没有在Activity的onResume方法中调用");
			}
		} else {
			Log.e("Error", "onResume : param cannot be activity");
		}
	}

	/**
	 * 计算积累的联网时长
	 * 
	 * @param ctx
	 */
	@Override
	public void reportOnlineTime(Context ctx) {
		// Does the same computation as exit but uses the caller's context and shows no dialog. Any
		// failure, including the null check, is rethrown through sneakyThrow, so checked
		// exceptions reach the caller without being declared.
		try {
			if (ctx == null) {
				throw new Exception("context cannot be null");
			}
			long onlineTime = System.currentTimeMillis() - PreferenceStore.getInstance(ctx.getApplicationContext()).getLong("online_start_time");
			String imsi = DeviceUtils.getImsi();
			OrderDatabase.getInstance(ctx).saveOnlineTime(imsi, String.valueOf(onlineTime), OperatorUtils.getOperatorCode(ctx), "0");

		} catch (Throwable th) {
			throw sneakyThrow(th);
		}
	}

	@Override
	public boolean isUnicom() {
		return unicomChecked;
	}

	@Override
	public void onPause(Activity context) {
		if (context == null) {
			Log.e("Error", "onPause : param is null");
			return;
		}
		if (context instanceof Activity) {
			if (new DKDetectCallInterface().detectCallInterface(context.getClass(), "onPause")) {
				if (statTracker == null)
					statTracker = PreferenceStore.getInstance(context);
				this.statTracker.put("onPause", DeviceUtils.getCurrentTime());
				StatService.onPause(context);
			} else {
				Log.e("Error", "onPause : 没有在Activity的onPause方法中调用");
			}
		} else {
			Log.e("Error", "onPause : param cannot be activity");
		}
	}

	@Override
	public void onStop(Activity context) {
		if (context == null) {
			Log.e("Error", "onStop : param is null");
			return;
		}
		if (context instanceof Activity) {
			if (new DKDetectCallInterface().detectCallInterface(context.getClass(), "onStop")) {
				if (statTracker == null)
					statTracker = PreferenceStore.getInstance(context);
				this.statTracker.put("onStop", DeviceUtils.getCurrentTime());
				// Pairs with PushManager.activityStarted in onStart.
				PushManager.activityStoped(context);
			} else {
				Log.e("Error", "onStop : 没有在Activity的onStop方法中调用");
			}
		} else {
			Log.e("Error", "onStop : param cannot be activity");
		}
	}

	public OrderInfo getOrderInfo() {
		return orderInfo;
	}

	@Override
	public DKPaymentResultListener getPaymentListener() {
		return paymentListener;
	}

	@Override
	public DKInitializedCallBack getInitCallBack() {
		return this.initCallBack;
	}

	// 不声明受检异常而直接抛出原异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original throwable propagates unchanged. The
		// declared RuntimeException return is never produced; it exists only so callers can write
		// throw.
		throw (T) thrown;
	}
}
