/*
 * Loads one action set with a partial image list, then checks its counts, how its collision
 * rectangles mirror when facing right, and which image layers drawFrameCycle paints for a given
 * action and time. The fish is always drawn at (100, 100) on a 200x200 bitmap, so a few fixed
 * pixel reads show which layer landed where.
 */
package com.zalsavel.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.zalsavel.common.Common;
import com.zalsavel.common.J2meTestRunner;
import com.zalsavel.common.Rectangle;
import com.zalsavel.common.Tool;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The smallest player fish (other/player0.a3, 40x26 at 320x480, origin at its centre, facing
 * left) as Player loads it: body, three evolution layers, eye. Its eye covers x -14..-10,
 * y -6..-2; the top fin layer sits at about (-3, -15).
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActionSetTest {

	/**
	 * Exact ARGB values the pixel checks expect; getPixel must match them bit for bit, so any
	 * change in the art or in blending breaks these asserts.
	 */
	private static final int EYE = 0xFF141414, BODY = 0xFFFFBE5A, TAIL = 0xFF997236, FIN = 0xFF00AAA0;

	@Test
	public void fishLoadsMirrorsAndDrawsFrameOfTime() {
		// Both are set before createActionSet: the activity for resource access and preAssets for
		// the 320x480 asset folder.
		Tool.setActivity(Robolectric.buildActivity(Activity.class).create().get());
		Common.preAssets = "320480/";
		// Slot order matters: 0 body, 1..3 the layers, 4 the eye; the string "null" leaves that
		// slot without an image, as the assertNull on images[1] checks.
		String[] files = { "other/player0.png", "null", "null", "null", "other/player0_eye.png" };
		ActionSet as = ActionSet.createActionSet("other/player0.a3", files);
		assertEquals(4, as.actionNum);
		assertEquals(3, as.actionDatas[3].frameNum);
		assertNull(as.images[1]);

		// facing left the mouth (attack rect) is at the left end; facing right the rects flip
		Rectangle body = as.getBodyRect(as.frameDatas[0], false);
		// Mirroring maps a rect spanning x..x+w to -(x+w)..-x, so about the centred origin the
		// rect flips side but keeps its y and width.
		Rectangle bodyR = as.getBodyRect(as.frameDatas[0], true);
		assertEquals(-(body.x + body.width), bodyR.x);
		assertEquals(body.y, bodyR.y);
		assertEquals(body.width, bodyR.width);
		Rectangle attack = as.getAttackRect(as.frameDatas[0], false);
		assertEquals(-20, attack.x);
		// The attack rect at x -20 facing left becomes 8 facing right: -(x + width) = 8 means it
		// is 12 wide.
		assertEquals(8, as.getAttackRect(as.frameDatas[0], true).x);
		Rectangle edge = as.getEdgeRect(as.frameDatas[0], false);
		assertEquals(-20, edge.x);
		assertEquals(40, edge.width);
		assertEquals(40, as.getWidthOfAction(9));

		Bitmap bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		Graphics g = new Graphics(new Canvas(bmp));
		// wink (action 3): frames without eye, without eye, with eye; time 3 loops to frame 0
		int[][] timeEye = { { 0, BODY }, { 1, BODY }, { 2, EYE }, { 3, BODY } };
		for (int[] te : timeEye) {
			// Pixel (88, 96) is fish point (-12, -4), inside the eye; frames 0 and 1 show body
			// colour there, and time 3 wraps to frame 0 of the three.
			as.drawFrameCycle(g, 3, te[0], 100, 100, false);
			assertEquals("time " + te[0], te[1], bmp.getPixel(88, 96));
		}
		// facing right the eye is on the right, the tail on the left; the absent fin drew nothing
		bmp.eraseColor(0);
		as.drawFrameCycle(g, 0, 0, 100, 100, true);
		// Mirrored, the eye's x range -14..-10 becomes 9..13, so screen x 111 (fish x 11) hits it,
		// while 88 (fish x -12) now falls on the tail.
		assertEquals(EYE, bmp.getPixel(111, 96));
		assertEquals(TAIL, bmp.getPixel(88, 96));
		// (97, 86) is fish point (-3, -14), on the top fin layer; with images[1] null nothing is
		// painted there.
		assertEquals(0, bmp.getPixel(97, 86));

		// Putting the fin picture in slot 1 and loading again paints FIN at the same point, drawn
		// facing left.
		files[1] = "other/player0_0.png";
		ActionSet.createActionSet("other/player0.a3", files).drawFrameCycle(g, 0, 0, 100, 100, false);
		assertEquals(FIN, bmp.getPixel(97, 86));
	}
}
