package a5game.lib.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import a5game.lib.A5Lib;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class A5PayTest
{
	private Activity activity;
	private ShadowTelephonyManager telephony;
	private final int[] answer = new int[1];
	private final A5PayCallback callback = new A5PayCallback()
	{
		public void onPayResult(int result, int feeIndex)
		{
			answer[0] = result;
		}
	};

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		telephony = shadowOf((TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE));
		A5Lib.init(activity);
		CtPay.channelID = null;
	}

	private A5PayInterface pickFor(String simOperator)
	{
		telephony.setSimOperator(simOperator);
		A5Pay.init(activity);
		return A5Pay.payInterface;
	}

	@Test
	public void picksTheCarrierOfTheSimAndTheShippedSettings()
	{
		assertTrue(pickFor("46007") instanceof CmPay);
		assertTrue(pickFor("46006") instanceof CuPay);
		assertTrue(pickFor("46011") instanceof CtPay);
		assertEquals("99424", CtPay.channelID);
		telephony.setSubscriberId("460030123456789");
		assertTrue(pickFor("") instanceof CtPay);
		telephony.setSubscriberId(null);
		assertNull(pickFor("31026"));
		A5Pay.pay(0, callback);
		assertEquals(2, answer[0]);
		A5Pay.exit(null);
	}

	@Test
	public void chinaMobileSettingPicksMm()
	{
		telephony.setSimOperator("46002");
		Properties settings = new Properties();
		settings.setProperty("cmcc.pay", "mm");
		A5Pay.init(activity, settings);
		assertTrue(A5Pay.payInterface instanceof MmPay);
	}

	@Test
	public void anUnpaidCarrierAnswerReachesTheGameAsUnpaid()
	{
		Properties mm = new Properties();
		mm.setProperty("cmcc.pay", "mm");
		String[] operators = new String[] { "46000", "46001", "46003", "46002" };
		for(int i = 0; i < operators.length; i++)
		{
			answer[0] = 0;
			telephony.setSimOperator(operators[i]);
			if(i < 3)
			{
				A5Pay.init(activity);
			}
			else
			{
				A5Pay.init(activity, mm);
			}
			shadowOf(Looper.getMainLooper()).idle();
			A5Pay.pay(0, callback);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(operators[i] + " answered " + answer[0], answer[0] >= 2 && answer[0] <= 4);
		}
		A5Pay.exit(null);
	}
}
