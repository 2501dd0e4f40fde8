/*
 * Stand-in for China Mobile's game billing SDK (cn.cmgame.billing.api.GameInterface), with only the
 * members CmPay calls. It bills nothing: every order answers onBillingFail, unless a test's own call
 * set testAnswer for the next order.
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.content.Context;

public class GameInterface
{
	public interface BillingCallback
	{
		public void onBillingFail(String billingIndex);

		public void onBillingSuccess(String billingIndex);

		public void onUserOperCancel(String billingIndex);
	}

	public enum Answer { SUCCESS, FAIL, CANCEL }

	/** Test hook, set only by a test: the answer of the next order. Read once, then unpaid again. */
	public static Answer testAnswer;

	/**
	 * An empty body here, so nothing is set up; the real SDK prepares itself for billing in this
	 * call.
	 */
	public static void initializeApp(Activity activity)
	{
	}

	public static void doBilling(Context context, boolean useSms, boolean isRepeated, String billingIndex, BillingCallback callback)
	{
		Answer answer = testAnswer;
		testAnswer = null;
		if(answer == Answer.SUCCESS)
		{
			callback.onBillingSuccess(billingIndex);
		}
		else if(answer == Answer.CANCEL)
		{
			callback.onUserOperCancel(billingIndex);
		}
		else
		{
			callback.onBillingFail(billingIndex);
		}
	}
}
