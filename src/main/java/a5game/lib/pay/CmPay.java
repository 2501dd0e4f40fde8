/*
 * Adapts the A5PayInterface contract to the cmgame GameInterface billing SDK, which the
 * constructor initializes with the activity. pay() looks up a billing index and a repeat flag by
 * the same fee index and starts billing with a CmCallBack. CmCallBack turns success, failure and
 * user cancel into result codes 1, 2 and 4 for the caller's A5PayCallback.
 */
package a5game.lib.pay;

import android.app.Activity;

import cn.cmgame.billing.api.GameInterface;

public class CmPay implements A5PayInterface
{
	private Activity activity;
	/**
	 * Parallel to IsRepeateds: feeIndex 0 to 5 selects the same slot in both arrays, and any other
	 * index throws.
	 */
	private static String[] BillingIndexes = new String[]
	{
			"000", "001", "002", "003", "004", "005", 
	};

	/**
	 * Only index 1 is billed as a repeatable purchase.
	 */
	private static boolean[] IsRepeateds = new boolean[]
	{
		false, true, false, false, false, false, 
	};
	
	public CmPay(Activity activity)
	{
		this.activity = activity;
		GameInterface.initializeApp(this.activity);
	}
	
	public void pay(int feeIndex, A5PayCallback a5PayCallback)
	{
		GameInterface.doBilling(activity, true, IsRepeateds[feeIndex], BillingIndexes[feeIndex], new CmCallBack(feeIndex, a5PayCallback));
	}

	public void exit(Activity activity) 
	{
	}

	
	/**
	 * Carries the fee index so each result reports which item it belongs to.
	 */
	class CmCallBack implements GameInterface.BillingCallback
	{
		private int feeIndex;
		private A5PayCallback a5PayCallback;
		
		public CmCallBack(int feeIndex,A5PayCallback a5PayCallback)
		{
			this.feeIndex = feeIndex;
			this.a5PayCallback = a5PayCallback;
		}
		
		@Override
		public void onBillingFail(String paramString) {
			a5PayCallback.onPayResult(2, feeIndex);
			
		}

		@Override
		public void onBillingSuccess(String paramString) {
			a5PayCallback.onPayResult(1, feeIndex);
			
		}

		@Override
		public void onUserOperCancel(String paramString) {
			a5PayCallback.onPayResult(4, feeIndex);
			
		}
		
	}
	
}
