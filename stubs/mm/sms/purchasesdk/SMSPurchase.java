/*
 * Stand-in for China Mobile MM's SMS purchase SDK (mm.sms.purchasesdk.SMSPurchase), with only the
 * members MmPay calls. smsInit answers onInitFinish later, on the main thread, as an SDK that sets
 * itself up in the background would. It bills nothing: every order answers onBillingFinish with
 * NOT_BILLED, unless a test's own call set testCode for the next order.
 */
package mm.sms.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class SMSPurchase
{
	/** The code of an order the stand-in does not bill. */
	public static final int NOT_BILLED = -1;

	/** Test hook, set only by a test: the code of the next order. Read once, then unpaid again. */
	public static int testCode = NOT_BILLED;

	private static SMSPurchase instance;

	public static SMSPurchase getInstance()
	{
		if(instance == null)
		{
			instance = new SMSPurchase();
		}
		return instance;
	}

	public void setAppInfo(String appId, String appKey)
	{
	}

	public void smsInit(Context context, final OnSMSPurchaseListener listener)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				// Always code 0 here; the real SDK passes the result of its own setup, which can
				// be an error code.
				listener.onInitFinish(0);
			}
		});
	}

	public void smsOrder(Context context, String payCode, OnSMSPurchaseListener listener)
	{
		int code = testCode;
		testCode = NOT_BILLED;
		listener.onBillingFinish(code, new HashMap());
	}
}
