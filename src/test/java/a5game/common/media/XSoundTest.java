/*
 * Exercises XSound against Robolectric's shadow SoundPool: each play form is checked by the
 * playback it records, then closing, pool release and asset loading are checked. pool() reads the
 * private static pool through reflection so the test can compare pool instances.
 */
package a5game.common.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.SoundPool;

import com.zalsavel.common.J2meTestRunner;
import com.zalsavel.common.Tool;
import com.zalsavel.feedingclient_dianxin_5a.R;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSoundPool.Playback;
import org.robolectric.util.ReflectionHelpers;

@RunWith(J2meTestRunner.class)
public class XSoundTest {

	private static SoundPool pool() {
		return ReflectionHelpers.getStaticField(XSound.class, "pool");
	}

	@Test
	public void playsEachFormUntilClosedAndReleaseDropsPool() {
		Tool.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		// Releasing first makes the constructor below start a fresh pool, so the recorded
		// playbacks hold only this test's.
		XSound.release();
		XSound raw = new XSound(R.raw.levelup);
		SoundPool pool = pool();
		raw.play();
		raw.play(0.5f, 0.25f);
		raw.play(3);
		raw.play(2, -1);
		raw.play(1, 2, 1.5f);
		raw.close();
		raw.play();
		List<Playback> played = shadowOf(pool).getResourcePlaybacks(R.raw.levelup);
		int id = played.get(0).soundId;
		// Each Playback lists sound id, left and right volume, priority, loop and rate. play(3)
		// sets priority 3, play(2, -1) adds loop -1, and play(1, 2, 1.5f) adds rate 1.5. The play
		// after close records nothing.
		assertEquals(Arrays.asList(new Playback(id, 1, 1, 0, 0, 1), new Playback(id, 0.5f, 0.25f, 0, 0, 1),
				new Playback(id, 1, 1, 3, 0, 1), new Playback(id, 1, 1, 2, -1, 1),
				new Playback(id, 1, 1, 1, 2, 1.5f)), played);

		// a sound whose pool was released counts as closed
		XSound kept = new XSound(R.raw.sigh);
		XSound.release();
		kept.play();
		kept.close();
		assertTrue(kept.isClosed());
		new XSound(R.raw.sigh);
		assertNotSame(pool, pool());

		// an asset opens by descriptor (Robolectric's pool decodes nothing, so any asset does);
		// the constructor prints what fails: only the missing one
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream old = System.err;
		// System.err is swapped to capture what the constructors print, and put back before the
		// assertion.
		System.setErr(new PrintStream(err));
		new XSound("320480/game/map.png").play();
		new XSound("none.wav");
		System.setErr(old);
		assertTrue(err.toString(), err.toString().startsWith("java.io.FileNotFoundException: none.wav"));
	}
}
