/*
 * Adapts A5PayInterface to the egame SMS pay SDK. pay() posts the work to the A5Lib handler; there
 * it parses the static channelID into the static ID and calls EgamePay.pay with the fee alias for
 * the index. CtCallback reports cancel as 4, failure as 2 and success as 1 to the caller's
 * callback, and logs each outcome. Code elsewhere must set channelID before pay() runs.
 */
package a5game.lib.pay;

import a5game.lib.A5Lib;

import android.app.Activity;
import android.util.Log;

import cn.egame.terminal.smspay.EgamePay;
import cn.egame.terminal.smspay.EgamePayListener;

public class CtPay implements A5PayInterface
{
	private final static String DEFAULT_CHANNEL_ID = "MC099424";

	/**
	 * Must hold a decimal integer when pay() runs, because it is parsed on every call.
	 */
	public static String channelID;
	public static int ID ;
	/**
	 * Fee aliases sent to the SDK; feeIndex 0 to 5 picks one, and the failure log prints it too.
	 */
	private static String[] FeeNames = new String[] 
	{
		"114457", "114453", "114452", "114456", "114454", "114455", 
	};
	
	private static String[] FeeCodes = new String[] 
	{
		"0411C1114911022200970111022200900601MC099846000000000000000000000000",
		"0211C1114911022200970111022200900201MC099846000000000000000000000000",
		"0211C1114911022200970111022200900101MC099846000000000000000000000000",
		"0211C1114911022200970111022200900301MC099846000000000000000000000000",
		"0211C1114911022200970111022200900401MC099846000000000000000000000000",
		"0211C1114911022200970111022200900501MC099846000000000000000000000000",
	};
	
	private static String[] FeeTips = new String[] 
	{
		"开启全部关卡，赠必杀＊1，护盾＊1，水晶＊1000！\n信息费4元（不含通信费） ，通过短信代收，是否确认购买？", 
		"立即复活，赠生命*2\n信息费2元（不含通信费） ，通过短信代收，是否确认购买？", 
		"必杀补给，必杀*5\n信息费2元（不含通信费） ，通过短信代收，是否确认购买？", 
		"护盾补给，护盾*5\n信息费2元（不含通信费） ，通过短信代收，是否确认购买？", 
		"水晶补充，补充10000水晶\n信息费2元（不含通信费） ，通过短信代收，是否确认购买？", 
		"提前开启机甲战神的使用权\n信息费2元（不含通信费） ，通过短信代收，是否确认购买？", 
		
        "至尊升级，高效回收升至满级\n信息费2元（不含通信费） ，通过短信代收，是否确认购买？",
        "至尊升级，僚机支援升至满级\n信息费2元（不含通信费） ，通过短信代收，是否确认购买？",
        "至尊升级，火神炮升至满级\n信息费2元（不含通信费） ，通过短信代收，是否确认购买？",
        "至尊升级，光之翼升至满级\n信息费2元（不含通信费） ，通过短信代收，是否确认购买？",
        "至尊升级，能量护盾升至满级\n信息费2元（不含通信费） ，通过短信代收，是否确认购买？",
        "至尊升级，神鬼咆哮升至满级\n信息费2元（不含通信费） ，通过短信代收，是否确认购买？",
	};

	private static String[] FeeOkInfos = new String[] 
	{
		"激活成功", "购买成功", "购买成功", "购买成功", "购买成功", "购买成功", 
		"升级成功", "升级成功", "升级成功", "升级成功", "升级成功", "升级成功", 
	};

	private static boolean[] IsRepeateds = new boolean[]
	{
		false, true, true, true, true,  false, false, false, false, false, false, false, 
	};

	private Activity activity;
	
	public CtPay(Activity activity) 
	{
		this.activity = activity;
	}
	
	public void pay(int feeIndex, A5PayCallback a5PayCallback) 
	{
		// Copied into a final local so the anonymous Runnable can capture it.
		final int finalIndex = feeIndex;
		A5Lib.getHandler().post(new Runnable() 
		{
			@Override
			public void run() 
			{
				String  feeCode= FeeCodes[finalIndex];
				// Example: channelID "123" gives ID 123. A null or non-numeric value throws
				// NumberFormatException on the handler's thread, and no pay result is reported.
				ID = Integer.parseInt(channelID);
				EgamePay.pay(activity, FeeNames[finalIndex], ID, new CtCallback(finalIndex,a5PayCallback));
				Log.e("ID为", ID+"");
			}
		});
	}
	public void exit(Activity activity) 
	{
	}
	
	

	/**
	 * Holds the fee index so each result is tied to the item that was bought.
	 */
	class CtCallback implements EgamePayListener
	{
		
		private int feeIndex;
		private A5PayCallback a5PayCallback;
		
		public CtCallback(int feeIndex,A5PayCallback a5PayCallback)
		{
			this.feeIndex = feeIndex;
			this.a5PayCallback = a5PayCallback;
		}
		
		@Override
		public void payCancel(String arg0) 
		{
			Log.e("取消",arg0);
            a5PayCallback.onPayResult(4, feeIndex);
		}

		@Override
		public void payFailed(String arg0, int arg1) 
		{
			// The SDK's failure code arg1 goes only to the log; the caller always gets code 2.
			a5PayCallback.onPayResult(2, feeIndex);
			Log.e("失败！"+arg0 , "..."+arg1);
			Log.e("别名",""+FeeNames[feeIndex]);
		}

		@Override
		public void paySuccess(String arg0) 
		{
			a5PayCallback.onPayResult(1, feeIndex);
			Log.e("成功" ,arg0);
		}
		
	}
	
}
