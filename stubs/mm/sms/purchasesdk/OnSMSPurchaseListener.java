/*
 * Stand-in for the listener type of China Mobile MM's SMS purchase SDK (mm.sms.purchasesdk), with only
 * the members MmPay implements.
 */
package mm.sms.purchasesdk;

import java.util.HashMap;

public interface OnSMSPurchaseListener
{
	public void onBillingFinish(int code, HashMap info);

	public void onInitFinish(int code);
}
