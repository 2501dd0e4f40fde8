/*
 * Starts the game and connects the payment, user-record and DKPlatform SDKs to it. startApp runs
 * the one-time setup once, guarded by the static bRunning flag, and on every start creates a fresh
 * GameView and makes it the current display. The Android lifecycle callbacks are forwarded to
 * DKPlatform. The back key goes through bridetra() to the platform's exit check, whose callback
 * shows a toast, finishes and kills the process. destroyApp clears bRunning and canvas, so a later
 * startApp repeats the setup.
 */
package com.zalsavel.feedingclient_dianxin_5a;

import a5game.lib.A5Lib;
import a5game.lib.pay.A5Pay;
import a5game.lib.userrecord.A5UserRecord;

import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.callback.DKInitializedCallBack;
import com.bridetra.platform.single.callback.DKPlatformSettings;
import com.bridetra.platform.single.callback.DKQuitGameCallBack;

import java.util.ArrayList;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * FeedingFish
 */
public class FeedingFishMidlet extends MIDlet 
{
    public static GameView canvas;
    
	public static FeedingFishMidlet instance = null;
	public FeedingFishMidlet(){
		instance = this;
	}
	@Override
	protected void startApp() {
		// The SDKs are set up only once while bRunning holds, but a new canvas is still made on
		// every startApp.
		if(bRunning == false) 
		{
			bRunning = true;
			// new Handler() binds to the looper of the thread that calls startApp, and Game posts
			// through it.
			Game.handler = new Handler();
			
			A5Lib.init(this);
			
			A5Pay.init(this);
			
			A5UserRecord.init(this);
			A5UserRecord.reportRun();

			// The platform settings take the app id, key and secret, the current screen
			// orientation, and the pay mode.
			DKPlatformSettings sdkSettings = new DKPlatformSettings("YOUR_APP_ID","YOUR_APP_KEY","YOUR_APP_SECRET",getResources().getConfiguration().orientation,DKPlatformSettings.SdkMode.SDK_PAY);
			DKPlatform.getInstance().init(getApplicationContext(),sdkSettings, new DKInitializedCallBack() {
				@Override
				public void onOrderPaymentSuccess(String arg0, String arg1,String arg2) {

				}

				@Override
				public void onNonConsumerListReceived(ArrayList<String> arg0) {
				}
			});
		}
		
		DKPlatform.getInstance().onStart(this);

		canvas = new GameView(this);
		Display.getDisplay(this).setCurrent(canvas);
	}

	
	@Override
	protected void pauseApp() {
		DKPlatform.getInstance().onPause(this);
		// canvas is null after destroyApp: the pause that finishing brings has no game to hide.
		if (canvas != null) {
			canvas.hideNotify();
		}
	}

	@Override
	protected void destroyApp(boolean b) throws MIDletStateChangeException {
		bRunning = false;
		canvas = null;
	}

	public void exit() {
		try {
			// exit calls destroyApp first so the static state is cleared, then notifyDestroyed,
			// then drops the static instance.
			instance.destroyApp(true);
			instance.notifyDestroyed();
			instance = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		DKPlatform.getInstance().onStop(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		A5Pay.exit(this);          
		DKPlatform.getInstance().stopSuspenstionService(this);	// 停止服务，若未启动服务与此无关
	}
	
	public static void gotoURL(String url){
		try {
			instance.platformRequest(url);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		DKPlatform.getInstance().onResume(this);
		super.onResume();
	}
	
	static DKQuitGameCallBack dkQuitGameCallBack  = new DKQuitGameCallBack() {
		@Override
		public void confirmQuitGame() {
			// A confirmed quit finishes the activity and kills the process, so static fields such
			// as bRunning do not outlive it.
			Toast.makeText(instance, "退出游戏", Toast.LENGTH_LONG).show();
			instance.finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	};
	
	public static void bridetra()	// 调用游戏的退出功能
	{
		
		DKPlatform.getInstance().detectDKGameExit(instance,dkQuitGameCallBack);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Returning true consumes the back key, so the default back handling does not close the
		// activity; the platform's exit check decides instead.
		if(keyCode == KeyEvent.KEYCODE_BACK) 
		{
			bridetra();
			
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Static, so the flag lasts across MIDlet instances in the same process until destroyApp
	 * clears it.
	 */
	public static boolean bRunning = false;
}
