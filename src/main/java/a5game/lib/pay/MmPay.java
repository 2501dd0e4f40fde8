/*
 * Adapts A5PayInterface to the MM SMS purchase SDK through its singleton SMSPurchase. The
 * constructor sets the app info and starts an asynchronous init. That init's MmCallBack sets the
 * static bInitFinished flag, and pay() checks it. Before init finishes, pay() fails at once with
 * code 2 on the calling thread. After that it posts smsOrder with the pay code for the index.
 * Billing codes 1001 and 1214 map to 1, and every other code maps to 2.
 */
package a5game.lib.pay;

import a5game.lib.A5Lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

public class MmPay implements A5PayInterface
{
	private final static String APP_ID = "YOUR_MM_APP_ID";
    private final static String APP_KEY = "YOUR_MM_APP_KEY";
    
	private static String[] PayCodes = new String[] 
	{
		"30000818960601", "30000818960602", "30000818960603", "30000818960604", "30000818960605", "30000818960606", 
	};
	/**
	 * Static, so it is shared by all instances; each new MmPay resets it to false until its own
	 * init completes.
	 */
	private static boolean bInitFinished;

	private static SMSPurchase purchase;
	private ProgressDialog mProgressDialog;
	private Activity activity;
	
	public MmPay(Activity activity) 
	{
		this.activity = activity;
		bInitFinished = false;
		purchase = SMSPurchase.getInstance();
        purchase.setAppInfo(APP_ID, APP_KEY);
        purchase.smsInit(this.activity, new MmCallBack());
	}
	
	public void pay(int feeIndex, A5PayCallback a5PayCallback) 
	{
		if(!bInitFinished)
		{
			// Reported synchronously on the caller's thread, without contacting the SDK.
			a5PayCallback.onPayResult(2, feeIndex);
		}
		else
		{
			final int finalIndex = feeIndex;
			A5Lib.getHandler().post(new Runnable() 
			{
				@Override
				public void run() 
				{
					purchase.smsOrder(activity, PayCodes[finalIndex], new MmCallBack(finalIndex, a5PayCallback));
				}
			});
		}
	}
	
	public void exit(Activity activity) 
	{
	}
	
	class MmCallBack implements OnSMSPurchaseListener
	{
		private int feeIndex;
		private A5PayCallback a5PayCallback;
		
		/**
		 * Used only to receive the init result, so it has no fee index or caller callback.
		 */
		public MmCallBack()
		{
			this.feeIndex = -1;
			this.a5PayCallback = null;
		}
		
		public MmCallBack(int feeIndex, A5PayCallback a5PayCallback)
		{
			this.feeIndex = feeIndex;
			this.a5PayCallback = a5PayCallback;
		}
		
		@Override
        public void onBillingFinish(int code, HashMap arg1)
        {
        	// Only these two codes count as a successful purchase; any other value becomes failure
        	// code 2.
        	if (code == 1001 || code == 1214)
        	{
        		a5PayCallback.onPayResult(1, feeIndex);
            } 
        	else 
        	{
        		a5PayCallback.onPayResult(2, feeIndex);
            }
        }
        
        @Override
        public void onInitFinish(int arg0)
        {
        	Log.e("", "\u521d\u59cb\u5316\u8fd9\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
        	// Set whatever status arg0 carries, so pay() then always attempts a real order.
        	bInitFinished = true;
        }
        
       
    }
	
	
}
