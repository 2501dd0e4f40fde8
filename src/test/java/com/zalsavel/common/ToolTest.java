package com.zalsavel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolTest {

	private static int digit(int d) {
		return 0xFF000000 | (d * 25) << 16 | (250 - d * 25);
	}

	@Test
	public void numbersDrawFromDigitStrip() throws Exception {
		// strip of ten 4x4 digits, digit d in colour digit(d)
		Bitmap strip = Bitmap.createBitmap(40, 4, Bitmap.Config.ARGB_8888);
		for (int d = 0; d < 10; d++) {
			for (int x = 0; x < 4; x++) for (int y = 0; y < 4; y++) strip.setPixel(d * 4 + x, y, digit(d));
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		strip.compress(Bitmap.CompressFormat.PNG, 100, png);
		Image img = Image.createImage(new ByteArrayInputStream(png.toByteArray()));
		Bitmap bmp = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
		Graphics g = new Graphics(new Canvas(bmp));

		Tool.drawNum(g, img, 305, 10, 10, 1); // digits at x 10, 15, 20
		assertEquals(digit(3), bmp.getPixel(11, 11));
		assertEquals(0, bmp.getPixel(14, 11));
		assertEquals(digit(0), bmp.getPixel(16, 11));
		assertEquals(digit(5), bmp.getPixel(23, 13));

		// last digit at x 40: 3 at 32, 0 at 36, 5 at 40
		Tool.drawNumRight(g, img, 305, 40, 20, 0, 1, 1, false, 0, false, false, 1);
		assertEquals(digit(3), bmp.getPixel(33, 21));
		assertEquals(digit(5), bmp.getPixel(42, 21));

		// the 12x4 number at (10, 30) zoomed x2 about its centre covers 4..28, 28..36; mirrored
		Tool.drawNum(g, img, 305, 10, 30, 0, 2, 2, true, 0, false, true, 1);
		assertEquals(digit(5), bmp.getPixel(6, 33));
		assertEquals(digit(3), bmp.getPixel(26, 29));
		assertEquals(0, bmp.getPixel(2, 33));

		// transparent, or no image: nothing drawn
		Tool.drawNum(g, img, 8, 0, 40, 0, 1, 1, false, 0, false, false, 0);
		Tool.drawImage(g, null, 0, 40, 0);
		assertEquals(0, bmp.getPixel(1, 41));
	}

	@Test
	public void rectsIntersectOnlyWhenTheyOverlap() {
		assertFalse(Tool.isRectIntersected(0, 0, 10, 10, 10, 0, 5, 5)); // touching edges
		assertFalse(Tool.isRectIntersected(0, 0, 10, 10, 0, -5, 10, 5));
		assertTrue(Tool.isRectIntersected(0, 0, 10, 10, 9.5f, 9.5f, 5, 5));
		assertTrue(Tool.isRectIntersected(0, 0, 10, 10, 2, 2, 3, 3)); // inside
		assertTrue(Tool.isRectIntersected(2, 2, 3, 3, 0, 0, 10, 10));
		assertFalse(Tool.isRectIntersected(0, 0, 10, 10, 3, 20, 2, 2));
	}

	@Test
	public void randomIntIncludesBothEnds() {
		Set<Integer> seen = new HashSet<>();
		for (int i = 0; i < 500; i++) {
			seen.add(Tool.getNextRnd(-1, 1));
		}
		assertEquals(3, seen.size());
	}
}
