/*
 * Drives each carrier payment class against its SDK's test hooks and records callbacks as
 * result/feeIndex strings. setUp resets those static hooks before every test so answers never leak
 * between tests. idle runs posted main-looper work, which separates classes that answer later from
 * those that answer at once.
 */
package a5game.lib.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import a5game.lib.A5Lib;

import android.app.Activity;
import android.os.Looper;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.smspay.EgamePay;
import com.multimode_billing_sms.ui.MultiModePay;
import mm.sms.purchasesdk.SMSPurchase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CarrierPayTest
{
	private Activity activity;
	private final List<String> results = new ArrayList<String>();
	private final A5PayCallback callback = new A5PayCallback()
	{
		public void onPayResult(int result, int feeIndex)
		{
			results.add(result + "/" + feeIndex);
		}
	};

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		A5Lib.init(activity);
		GameInterface.testAnswer = null;
		EgamePay.testAnswer = null;
		MultiModePay.testResult = MultiModePay.NOT_BILLED;
		SMSPurchase.testCode = SMSPurchase.NOT_BILLED;
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cmPayMapsSuccessFailureAndCancel()
	{
		CmPay pay = new CmPay(activity);
		GameInterface.testAnswer = GameInterface.Answer.SUCCESS;
		pay.pay(1, callback);
		pay.pay(2, callback);
		GameInterface.testAnswer = GameInterface.Answer.CANCEL;
		pay.pay(5, callback);
		// CmPay answers at once, without idling: SUCCESS gives result 1 and CANCEL gives 4, each
		// with the fee index passed in.
		assertEquals("[1/1, 2/2, 4/5]", results.toString());
	}

	@Test
	public void ctPayOrdersOnTheHandlerWithItsNumericChannel()
	{
		CtPay.channelID = "12345";
		CtPay pay = new CtPay(activity);
		EgamePay.testAnswer = EgamePay.Answer.SUCCESS;
		pay.pay(0, callback);
		// No result before idle shows the order is posted to the main looper; the channel is
		// parsed into ID only when that task runs.
		assertTrue(results.isEmpty());
		idle();
		assertEquals(12345, CtPay.ID);
		pay.pay(3, callback);
		idle();
		EgamePay.testAnswer = EgamePay.Answer.CANCEL;
		pay.pay(4, callback);
		idle();
		assertEquals("[1/0, 2/3, 4/4]", results.toString());
	}

	@Test
	public void ctPayWithoutANumericChannelPlacesNoOrder()
	{
		CtPay.channelID = "MC099424";
		new CtPay(activity).pay(0, callback);
		try
		{
			// The parse happens inside the posted task, so the NumberFormatException surfaces from
			// idle and no callback follows.
			idle();
			fail("parseInt should reject the channel");
		}
		catch(NumberFormatException expected)
		{
		}
		assertTrue(results.isEmpty());
	}

	@Test
	public void cuPayForwardsCodesOneToFourOnly()
	{
		CuPay pay = new CuPay(activity);
		for(int code = 1; code <= 5; code++)
		{
			MultiModePay.testResult = code;
			pay.pay(code - 1, callback);
			idle();
		}
		// Codes 1 to 4 come back unchanged with their fee index; code 5 is dropped.
		assertEquals("[1/0, 2/1, 3/2, 4/3]", results.toString());
	}

	@Test
	public void mmPayFailsBeforeItsInitFinishesThenMapsCodes()
	{
		MmPay pay = new MmPay(activity);
		SMSPurchase.testCode = 1001;
		pay.pay(2, callback);
		// Before idle lets its init finish, MmPay fails at once with result 2, without needing a
		// looper turn.
		assertEquals("[2/2]", results.toString());
		idle();
		pay.pay(2, callback);
		idle();
		SMSPurchase.testCode = 1214;
		pay.pay(3, callback);
		pay.pay(4, callback);
		idle();
		// After init, code 1001 gives result 1; code 1214 gives 1 on the first order and 2 on the
		// next.
		assertEquals("[2/2, 1/2, 1/3, 2/4]", results.toString());
	}
}
