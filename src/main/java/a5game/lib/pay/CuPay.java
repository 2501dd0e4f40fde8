/*
 * Adapts A5PayInterface to the MultiModePay SMS billing SDK. Each request sends fixed company,
 * phone and game strings, plus the name, price and code found at the fee index. The request runs
 * on the A5Lib handler. CuCallBack passes result codes 1 to 4 on unchanged and then always
 * dismisses the SDK's progress dialog.
 */
package a5game.lib.pay;

import a5game.lib.A5Lib;

import android.app.Activity;

import com.multimode_billing_sms.ui.MultiModePay;

public class CuPay implements A5PayInterface
{
	private static final String STR_COMPANY = "Example Corp";
	private static final String STR_GAME_NAME = "大鱼吃小鱼-超级进化";
	private static final String STR_PHONE = "000-000-0000";
	
	/**
	 * Parallel to FeeMoneys and FeeCodes: feeIndex 0 to 5 selects one slot in all three arrays.
	 */
	private static String[] FeeNames = new String[] 
	{
		"正版激活", "海底霸王", "超级进化1", "超级进化2", "体型锁定", "超级礼包", 
	};
	
	private static String[] FeeMoneys = new String[] 
	{
		"4", "2", "2", "2", "2", "2", 
	};
	
	private static String[] FeeCodes = new String[] 
	{
		"130221085328", "130221085456", "130221085552", "130221085735", "130221085830", "130221085916", 
	};
	
	private Activity activity;
	
	public CuPay(Activity activity) 
	{
		this.activity = activity;
	}
	
	public void pay(int feeIndex, A5PayCallback a5PayCallback) 
	{
		final int finalIndex = feeIndex;
		A5Lib.getHandler().post(new Runnable() 
		{
			@Override
			public void run() 
			{
				// Sending is re-enabled before every request, not only once.
				MultiModePay.getInstance().setEnableSend(true);
				MultiModePay.getInstance().sms(activity, STR_COMPANY, STR_PHONE, STR_GAME_NAME, FeeNames[finalIndex], FeeMoneys[finalIndex], FeeCodes[finalIndex], new CuCallBack(finalIndex, a5PayCallback));
			}
		});
	}
	public void exit(Activity activity) 
	{
	}
	
	
	class CuCallBack implements MultiModePay.SMSCallBack
	{
		private int feeIndex;
		private A5PayCallback a5PayCallback;
		
		public CuCallBack(int feeIndex, A5PayCallback a5PayCallback)
		{
			this.feeIndex = feeIndex;
			this.a5PayCallback = a5PayCallback;
		}
		
		@Override
		public void ButtonCLick(int arg0)
		{
		}

		@Override
		public void SmsResult(int result, String desc)
		{
			// Example: result 3 reaches the caller as onPayResult(3, feeIndex). A result outside 1
			// to 4 reports nothing to the caller, but the dialog is still dismissed.
			if(result == 1)
			{
				a5PayCallback.onPayResult(1, feeIndex);
			}
			else if(result == 2)
			{
				a5PayCallback.onPayResult(2, feeIndex);
			}
			else if(result == 3)
			{
				a5PayCallback.onPayResult(3, feeIndex);
			}
			else if(result == 4)
			{
				a5PayCallback.onPayResult(4, feeIndex);
			}
			MultiModePay.getInstance().DismissProgressDialog();
		}
	}
	
}
