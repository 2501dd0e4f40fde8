/*
 * Checks AnimationFile parsing and drawing, and AnimationElement stepping, by drawing into a 200 x
 * 200 bitmap and reading pixels back. setUp loads the mermaid file and its two images under the
 * 320480/ asset prefix. shownFrame tells which frame was drawn from three sample pixels, then
 * erases the bitmap so every check starts blank.
 */
package a5game.lucidanimation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.zalsavel.common.Common;
import com.zalsavel.common.J2meTestRunner;
import com.zalsavel.common.Tool;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * game/mermaid.am: images mermaid (72x44) and enemyEye; 3 frames with the mermaid at y offset 0,
 * -6, +6; animation 0 = frame 0 for 3 ticks (sets vX 2), frame 1 for 2 (sets vY -1, aY 0.5),
 * frame 2 for 3 (aX -0.5).
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimationFileTest {

	private final AnimationFile af = new AnimationFile();
	private Image[] imgs;
	private Bitmap bmp;
	private Graphics g;

	@Before
	public void setUp() {
		bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		g = new Graphics(new Canvas(bmp));
		Tool.setActivity(Robolectric.buildActivity(Activity.class).create().get());
		Common.preAssets = "320480/";
		af.load("game/mermaid.am");
		imgs = new Image[] { Tool.loadResImage(true, "game/mermaid.png"), Tool.loadResImage(true, "game/enemyEye.png") };
	}

	/** Which frame shows at origin (100, 100): 0 body from y 78, 1 from 72, 2 from 84 (-1: none). */
	private int shownFrame() {
		// Frame 1 covers y 72 to 116 and so also y 81, which is why top is tested first. Frame 0
		// covers 78 to 122. Only frame 2, from 84 to 128, reaches y 125.
		boolean top = bmp.getPixel(100, 75) != 0, low = bmp.getPixel(100, 81) != 0, bottom = bmp.getPixel(100, 125) != 0;
		bmp.eraseColor(0);
		return top ? 1 : bottom ? 2 : low ? 0 : -1;
	}

	@Test
	public void loadsAndDrawsFrameOfTime() {
		assertEquals(2, af.getImageFileSet().size());
		assertEquals(72, af.getImageRect(0, 0).width);
		assertEquals(imgs[1].getWidth(), af.getImageRect(1, 0).height);
		assertEquals(3, af.getFrameSet().size());
		assertEquals(3, af.getAnimationFrameNum(0));
		// The animation lasts 3 + 2 + 3 = 8 ticks.
		assertEquals(8, af.getAnimationTime(0));

		// Times wrap at 8: time 5 starts frame 2, and time 11 is 11 - 8 = 3, the first tick of
		// frame 1.
		int[][] timeFrame = { { 0, 0 }, { 2, 0 }, { 3, 1 }, { 4, 1 }, { 5, 2 }, { 7, 2 }, { 8, 0 }, { 11, 1 } };
		for (int[] tf : timeFrame) {
			af.drawAnimationCycle(g, imgs, 0, tf[0], 100, 100, 1);
			assertEquals("time " + tf[0], tf[1], shownFrame());
		}
		// the eye (x 75-80, y 92-97) goes right when mirrored, right and down when turned 180
		af.drawAnimationCycle(g, imgs, 0, 0, 100, 100, 1, 0, true, 1);
		// Mirroring about x 100 moves the eye from 75-80 to 120-125; turning 180 also moves y
		// 92-97 to 103-108.
		assertEquals(0xFF141414, bmp.getPixel(122, 95));
		assertNotEquals(0xFF141414, bmp.getPixel(77, 95));
		bmp.eraseColor(0);
		af.drawAnimationCycle(g, imgs, 0, 0, 100, 100, 1, 180);
		assertEquals(0xFF141414, bmp.getPixel(122, 104));

		// a file that is not there empties the sets without throwing
		af.load("game/none.am");
		assertEquals(0, af.getImageFileSet().size() + af.getFrameSet().size() + af.getAnimationSet().size());
	}

	@Test
	public void elementStepsFramesAndMoves() {
		AnimationElement el = new AnimationElement(af, imgs);
		el.startAnimation(0);
		// Frame 0's vX 2 gives x 6 after three ticks, and a tick that switches frame leaves the
		// position unchanged. x then gains 2, 2 and 1.5 once aX -0.5 acts, and tick 9 restarts at
		// 0, 0.
		float[][] afterTicks = { // tick, frame index, posX, posY
				{ 3, 0, 6, 0 }, { 4, 1, 6, 0 }, { 5, 1, 8, -1 }, { 6, 2, 8, -1 }, { 7, 2, 10, -1.5f },
				{ 8, 2, 11.5f, -2 }, { 9, 0, 0, 0 }, { 10, 0, 2, -0.5f } };
		int ticks = 0;
		for (float[] a : afterTicks) {
			while (ticks < a[0]) {
				el.cycle();
				ticks++;
			}
			assertEquals("tick " + ticks, (int) a[1], el.curAnimationFrameIndex);
			assertEquals("tick " + ticks, a[2], el.curPosX, 1e-4);
			assertEquals("tick " + ticks, a[3], el.curPosY, 1e-4);
			// Drawing after each check shows the element paints the frame its index names.
			el.draw(g, 100, 100, 1);
			assertEquals("tick " + ticks, (int) a[1], shownFrame());
		}
	}
}
