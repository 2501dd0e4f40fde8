/*
 * Stand-in for China Unicom's SMS billing SDK (com.multimode_billing_sms.ui.MultiModePay) and its
 * SMSCallBack, with only the members CuPay calls. It bills nothing: every order answers SmsResult 2
 * (failed), unless a test's own call set testResult for the next order.
 */
package com.multimode_billing_sms.ui;

import android.content.Context;

public class MultiModePay
{
	public interface SMSCallBack
	{
		public void ButtonCLick(int button);

		public void SmsResult(int result, String desc);
	}

	/** The result of an order the stand-in does not bill. */
	public static final int NOT_BILLED = 2;

	/** Test hook, set only by a test: the result code of the next order. Read once, then unpaid again. */
	public static int testResult = NOT_BILLED;

	private static MultiModePay instance;

	public static MultiModePay getInstance()
	{
		if(instance == null)
		{
			instance = new MultiModePay();
		}
		return instance;
	}

	public void setEnableSend(boolean enableSend)
	{
	}

	public void sms(Context context, String company, String phone, String gameName, String feeName, String money, String feeCode, SMSCallBack callBack)
	{
		int result = testResult;
		testResult = NOT_BILLED;
		callBack.SmsResult(result, feeName);
	}

	public void DismissProgressDialog()
	{
	}
}
