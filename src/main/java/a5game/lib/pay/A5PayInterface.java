/*
 * Contract for each carrier billing class. pay reports through the callback, and exit is called
 * from A5Pay.exit only when a carrier was chosen.
 */
package a5game.lib.pay;

import android.app.Activity;

/**
 * One carrier's billing: CmPay, MmPay, CuPay or CtPay.
 */
public interface A5PayInterface
{
	public void pay(int feeIndex, A5PayCallback a5PayCallback);

	public void exit(Activity activity);
}
