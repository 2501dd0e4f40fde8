/*
 * Receives the outcome of one order, together with the fee index that was passed to pay.
 */
package a5game.lib.pay;

/**
 * The answer of a carrier order. result: 1 paid, 2 failed, 3 and 4 cancelled.
 */
public interface A5PayCallback
{
	public void onPayResult(int result, int feeIndex);
}
