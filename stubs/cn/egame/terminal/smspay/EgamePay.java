/*
 * Stand-in for China Telecom's SMS pay SDK (cn.egame.terminal.smspay.EgamePay), with only the member
 * CtPay calls. It bills nothing: every order answers payFailed, unless a test's own call set
 * testAnswer for the next order.
 */
package cn.egame.terminal.smspay;

import android.app.Activity;

public class EgamePay
{
	public enum Answer { SUCCESS, FAILED, CANCEL }

	/** The error code of the stand-in's failure answer. */
	public static final int NOT_BILLED = -1;

	/** Test hook, set only by a test: the answer of the next order. Read once, then unpaid again. */
	public static Answer testAnswer;

	public static void pay(Activity activity, String alias, int channel, EgamePayListener listener)
	{
		Answer answer = testAnswer;
		testAnswer = null;
		if(answer == Answer.SUCCESS)
		{
			listener.paySuccess(alias);
		}
		else if(answer == Answer.CANCEL)
		{
			listener.payCancel(alias);
		}
		else
		{
			listener.payFailed(alias, NOT_BILLED);
		}
	}
}
