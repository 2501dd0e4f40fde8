/*
 * Starts the real activity through Robolectric with a local PlatformServer answering the
 * platform's requests, does the surface host's part by calling the SurfaceHolder callbacks, then
 * lets the game's own loop run on wall-clock time around one touch. Each launch checks the view
 * size and asset folder chosen for the configured screen, the run counter kept in shared
 * preferences and the platform request, and writes the rendered frame under target. Teardown
 * clears the static state the game leaves so the next test starts fresh.
 */
package com.zalsavel.feedingclient_dianxin_5a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.bridetra.platform.single.server.PlatformServer;
import com.zalsavel.common.Common;
import com.zalsavel.common.J2meTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The start: launches FeedingFishMidlet in its host and does the host's part (surface callbacks),
 * lets the game tick, sends one touch, and saves what the screen shows to target/frame-*.png.
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedingFishLaunchTest {

	private ActivityController<FeedingFishMidlet> controller;
	private PlatformServer server;

	@After
	public void tearDown() {
		// Null if launch failed before setup returned; pause, stop and destroy run in the order
		// the activity lifecycle requires.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		// GameView.game and FeedingFishMidlet.bRunning are static and outlive the activity;
		// hideNotify runs while the game is still referenced, then both are cleared.
		if (GameView.game != null) {
			GameView.game.hideNotify();
		}
		GameView.game = null;
		FeedingFishMidlet.bRunning = false;
		// Stops the server started in launch so it does not keep running into the next test.
		if (server != null) {
			server.stop();
		}
	}

	@Test
	@Config(qualifiers = "w320dp-h480dp-mdpi")
	public void startsOnSmallScreen() throws Exception {
		// Arguments: frame name, expected viewWidth and viewHeight, expected asset folder; the
		// 320x480 screen gives a 480 wide, 320 high view.
		launch("320", 480, 320, "320480/");
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-mdpi")
	public void startsOnLargeScreenAndSurvivesPause() throws Exception {
		launch("800", 800, 480, "480800/");

		// pauseApp hides the game; a second startApp makes a new GameView bound to the same game.
		Game game = GameView.game;
		GameView first = FeedingFishMidlet.canvas;
		// A full pause-stop-start-resume cycle; the new view needs its surface callbacks run again
		// before it can draw.
		controller.pause().stop().start().resume();
		assertTrue(FeedingFishMidlet.canvas != first);
		surface(FeedingFishMidlet.canvas);
		assertSame(game, GameView.game);
		assertEquals("setup runs on the first start only", 1, runs());
		play(FeedingFishMidlet.canvas, "800-resumed");
	}

	/** Launches, checks the view size and asset set the screen gets, and plays a little. */
	private void launch(String name, int viewWidth, int viewHeight, String preAssets) throws Exception {
		// The platform's URLs go to its server stand-in on this machine.
		server = PlatformServer.start();
		// The server records each request, so the check at the end of launch can find the platform
		// call.
		server.useAsProxy();
		controller = Robolectric.buildActivity(FeedingFishMidlet.class).setup();
		GameView view = FeedingFishMidlet.canvas;
		assertNotNull(view);
		// The surface callbacks run before GameView.game is looked for.
		surface(view);
		assertNotNull(GameView.game);
		assertEquals(viewWidth, Common.viewWidth);
		assertEquals(viewHeight, Common.viewHeight);
		assertEquals(preAssets, Common.preAssets);
		play(view, name);
		assertTrue(RuntimeEnvironment.getApplication() instanceof bridetraApplication);
		assertEquals(1, runs());
		// The whole request list is matched as one string, so any request whose text contains
		// /standalone/clientActive passes.
		assertTrue("platform initialised", server.requests.toString().contains("/standalone/clientActive"));
	}

	/** A few seconds of ticks around one touch, then the frame the screen shows. */
	private static void play(GameView view, String name) throws Exception {
		// tick runs in real time, so the game's loop thread advances on its own while the main
		// looper is idled every 50 ms; how many frames pass depends on the machine.
		tick(2000);
		touch(view, view.getWidth() / 4, view.getHeight() / 2);
		tick(1000);
		// More than 4 distinct colours on a 4 px grid tells a drawn game from a blank or
		// single-fill screen.
		assertTrue("frame shows the game", distinctColours(saveFrame(view, name)) > 4);
	}

	private int runs() {
		// The "runs" count the game keeps in its preferences; 0 when absent.
		return controller.get().getSharedPreferences("a5userrecord", 0).getInt("runs", 0);
	}

	/**
	 * Idling the main looper first lets pending layout run, so getWidth and getHeight are set when
	 * passed to surfaceChanged.
	 */
	private static void surface(GameView view) {
		// The host creates the surface once the view is laid out.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		// Each registered callback gets created, then changed, the order a real holder uses.
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
			cb.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
		}
	}

	private static void tick(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Sleeping first gives the loop thread time; idle then runs whatever it posted to the
			// main thread.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void touch(GameView view, float x, float y) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		// Both events share downTime t; the up's eventTime is 300 ms later, matching the real wait
		// between them.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		tick(300);
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static Bitmap saveFrame(GameView view, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// Draws the view into an offscreen bitmap instead of reading the surface.
		view.draw(new android.graphics.Canvas(bitmap));
		File dir = new File("target");
		// mkdirs creates target if absent; a frame of the same name is overwritten on each run.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "frame-" + name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return bitmap;
	}

	private static int distinctColours(Bitmap bitmap) {
		Set<Integer> colours = new HashSet<>();
		// Samples every 4th pixel in each direction.
		for (int y = 0; y < bitmap.getHeight(); y += 4) {
			for (int x = 0; x < bitmap.getWidth(); x += 4) {
				colours.add(bitmap.getPixel(x, y));
			}
		}
		return colours.size();
	}
}
