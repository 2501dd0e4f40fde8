/*
 * Tests the China Mobile payment through the hfb channel and the updater for the separate payment
 * app. The first test installs that app in the shadow package manager, pays at a price the channel
 * offers and at one it does not, and feeds the plugin's result back into the pay center. The
 * second test checks HuafubaoUpdater against the server's version answer: with no answer set it
 * shows an error toast, and with a download URL it asks before starting the package installer.
 */
package com.bridetra.platform.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.bridetra.platform.single.ui.DKPayCenterActivity;
import com.bridetra.platform.single.update.HuafubaoUpdater;
import com.bridetra.platform.single.util.CommonConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HuafubaoTest extends PayBaseTest {

	@Test
	public void chinaMobileWithHfbPaysThroughThePluginAndTheHuafubaoApp() throws Exception {
		// Registers the payment app's package so the platform finds it installed; without it the
		// hfb route could not be taken.
		PackageInfo huafubao = new PackageInfo();
		huafubao.packageName = "com.dallanex.huafubao";
		huafubao.applicationInfo = new ApplicationInfo();
		huafubao.applicationInfo.packageName = huafubao.packageName;
		shadowOf(app.getPackageManager()).installPackage(huafubao);
		init("46000", channel("hfb", "6") + "," + channel("mm", "6"));
		DKPayCenterActivity a = open(6);
		view(a, "btnPaymentByYidong").performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(5554, started.requestCode);
		String orderId = started.intent.getStringExtra("order");
		// The order id handed to the plugin is a "G" followed by seven digits or capital letters,
		// and the same id later comes back in the success callback.
		assertTrue(orderId.matches("G[0-9A-Z]{7}"));
		// the screen starts again before the plugin's result reaches it
		ReflectionHelpers.callInstanceMethod(a, "onStart");
		// A "succ" extra of true in an OK result counts as paid: the listener hears success, the
		// order id is stored as the item's third-party id and the pay center finishes.
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("succ", true));
		assertEquals("success " + orderId + " item1", heard.get(0));
		assertEquals(orderId, db().queryThirdPartyOrderId("item1"));
		assertTrue(a.isFinishing());

		a = open(8);
		// The hfb channel was set up with a price-6 item only, so a price of 8 fails with the
		// channel-amount error code and the unsupported-amount tip.
		a.doSMSPaymentAction(new View(a));
		assertEquals("failed " + CommonConstants.ERROR_CHANNEL_AMOUNT + " " + text("tip_huafubao_unsupport_amount"),
				heard.get(1));
	}

	@Test
	public void updaterAsksTheUpdateServerThenOffersTheInstallOrTellsOfTheError() throws Exception {
		init("46000", "");
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// checkAndInstall returns false in both cases here, while its outcome arrives later as a
		// toast or a dialog once the version request has been answered.
		assertFalse(new HuafubaoUpdater(a).checkAndInstall());
		awaitRequest("/hfwebbusi/pay/wxVersionUpdate.do");
		assertEquals(text("dk_huafubao_update_service_error"), ShadowToast.getTextOfLatestToast());

		server.huafubaoVersion = "{\"retCode\":\"1\",\"URL\":\"https://payment.dallanex.com/hfwebbusi/huafubao.apk\"}";
		assertFalse(new HuafubaoUpdater(a).checkAndInstall());
		// A progress dialog is shown while the version request runs, so the test waits for a
		// different dialog to become the latest before reading its message.
		waitFor(() -> !(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(text("confirm_install_huafubao"), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent uses the package-archive MIME type and points at a file ending in
		// tempHuafubao.apk, so the download is saved under that name.
		assertTrue(install.getData().getPath().endsWith("tempHuafubao.apk"));
		// Reset so that later test classes sharing the server do not get this version answer.
		server.huafubaoVersion = null;
	}
}
