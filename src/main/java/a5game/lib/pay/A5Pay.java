/*
 * Chooses a single A5PayInterface at startup from the SIM operator code and the bundled settings,
 * then forwards pay and exit to it. init reads the settings, checks the operator code against the
 * three code lists in order, and stores the chosen carrier in payInterface. pay and exit must come
 * after init. Until then payInterface is null, and every order fails at once with result 2.
 */
package a5game.lib.pay;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.InputStream;
import java.util.Properties;

/**
 * Picks the one carrier billing that fits the SIM's operator and hands the game's orders on to it.
 * The choices that ship with the app are in assets/a5pay.properties.
 */
public class A5Pay
{
	private final static String SETTINGS_FILE = "a5pay.properties";
	/** China Mobile SIMs: "cm" pays through CmPay, "mm" through MmPay. */
	private final static String KEY_CHINA_MOBILE_PAY = "cmcc.pay";
	/** Telecom SIMs: the decimal channel number CtPay.channelID must hold. */
	private final static String KEY_TELECOM_CHANNEL = "ct.channelID";

	private final static String[] CHINA_MOBILE = new String[] { "46000", "46002", "46007" };
	private final static String[] UNICOM = new String[] { "46001", "46006" };
	private final static String[] TELECOM = new String[] { "46003", "46005", "46011" };

	/** The carrier init picked; null where the SIM is of no known carrier. */
	static A5PayInterface payInterface;

	public static void init(Activity activity)
	{
		init(activity, loadSettings(activity));
	}

	static void init(Activity activity, Properties settings)
	{
		String operator = getOperator(activity);
		// Cleared first, so a repeated init with an unknown SIM drops any carrier chosen earlier.
		payInterface = null;
		if(isOneOf(operator, CHINA_MOBILE))
		{
			// Any value other than "mm" falls to CmPay. That includes a missing key and settings
			// that failed to load.
			if("mm".equals(settings.getProperty(KEY_CHINA_MOBILE_PAY)))
			{
				payInterface = new MmPay(activity);
			}
			else
			{
				payInterface = new CmPay(activity);
			}
		}
		else if(isOneOf(operator, UNICOM))
		{
			payInterface = new CuPay(activity);
		}
		else if(isOneOf(operator, TELECOM))
		{
			// Assigned before the CtPay instance is created. A missing key stores null.
			CtPay.channelID = settings.getProperty(KEY_TELECOM_CHANNEL);
			payInterface = new CtPay(activity);
		}
	}

	public static void pay(int feeIndex, A5PayCallback a5PayCallback)
	{
		// No SIM of a known carrier: there is nothing to pay through, so the order fails.
		if(payInterface == null)
		{
			a5PayCallback.onPayResult(2, feeIndex);
		}
		else
		{
			payInterface.pay(feeIndex, a5PayCallback);
		}
	}

	public static void exit(Activity activity)
	{
		if(payInterface != null)
		{
			payInterface.exit(activity);
		}
	}

	private static Properties loadSettings(Activity activity)
	{
		Properties settings = new Properties();
		try
		{
			InputStream in = activity.getAssets().open(SETTINGS_FILE);
			try
			{
				settings.load(in);
			}
			finally
			{
				in.close();
			}
		}
		catch(Exception e)
		{
			// A missing or unreadable file is only logged. The returned Properties is then empty,
			// or holds whatever was read before the failure.
			e.printStackTrace();
		}
		return settings;
	}

	/**
	 * The SIM's MCC+MNC.
	 */
	private static String getOperator(Activity activity)
	{
		return ((TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
	}

	private static boolean isOneOf(String operator, String[] codes)
	{
		if(operator == null)
		{
			return false;
		}
		for(int i = 0; i < codes.length; i++)
		{
			// This is a prefix match: an operator string longer than a listed code still counts if
			// it starts with it. An empty operator string matches no code, so payInterface stays
			// null.
			if(operator.startsWith(codes[i]))
			{
				return true;
			}
		}
		return false;
	}
}
