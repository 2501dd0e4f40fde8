/*
 * Checks that A5Pay.init picks the payment interface from the SIM operator code and from settings.
 * pickFor sets the code on the shadow TelephonyManager, reruns init and returns the static
 * payInterface, so each call replaces the previous choice.
 */
package a5game.lib.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import cn.cmgame.billing.api.GameInterface;

import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class A5PayTest
{
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final int[] answer = new int[1];
	private final A5PayCallback callback = new A5PayCallback()
	{
		public void onPayResult(int result, int feeIndex)
		{
			answer[0] = result;
		}
	};

	private A5PayInterface pickFor(String simOperator)
	{
		shadowOf((TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(simOperator);
		A5Pay.init(activity);
		return A5Pay.payInterface;
	}

	@Test
	public void picksTheCarrierOfTheSimAndTheShippedSettings()
	{
		// Clearing the channel first shows that init itself fills it in when the CtPay path is
		// chosen.
		CtPay.channelID = null;
		assertTrue(pickFor("46006") instanceof CuPay);
		assertTrue(pickFor("46011") instanceof CtPay);
		assertEquals("99424", CtPay.channelID);
		// An unknown operator leaves no interface, yet paying still answers the callback, with
		// result 2.
		assertNull(pickFor("31026"));
		A5Pay.pay(0, callback);
		assertEquals(2, answer[0]);
		assertTrue(pickFor("46007") instanceof CmPay);
		GameInterface.testAnswer = GameInterface.Answer.SUCCESS;
		A5Pay.pay(1, callback);
		assertEquals(1, answer[0]);
		Properties settings = new Properties();
		settings.setProperty("cmcc.pay", "mm");
		// With the SIM still on 46007, setting cmcc.pay to mm switches the choice to MmPay.
		A5Pay.init(activity, settings);
		assertTrue(A5Pay.payInterface instanceof MmPay);
	}
}
