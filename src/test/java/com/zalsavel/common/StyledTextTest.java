/*
 * Checks StyledText line wrapping, inline colour tags and icons with a 16-size XFont, and
 * ScrollStyledText's end types, by measuring line widths and counting coloured pixels in bitmaps
 * cleared to black. The icon case loads an action set, so that part sets the activity and asset
 * folder first.
 */
package com.zalsavel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.zalsavel.action.ActionSet;
import com.zalsavel.common.styledtext.StyledText;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StyledTextTest {

	private final XFont font = new XFont(16);

	/** Counts red, white (red false) or any (null) text pixels in x0..x1, y0..y1. */
	private static int count(Bitmap b, int x0, int x1, int y0, int y1, Boolean red) {
		int n = 0;
		for (int y = y0; y < y1; y++) {
			for (int x = x0; x < x1; x++) {
				int c = b.getPixel(x, y);
				// Red needs red above 128 and green under 60; white is counted by green above 128
				// alone, so a red pixel never counts as white. x1 and y1 are excluded.
				if (red == null ? c != Color.BLACK : red ? Color.red(c) > 128 && Color.green(c) < 60 : Color.green(c) > 128) n++;
			}
		}
		return n;
	}

	private static Bitmap blank(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLACK);
		return b;
	}

	@Test
	public void wrapsToWidthWithColoursAndIcons() {
		int cw = font.charWidth('W');
		StyledText st = new StyledText("<cff0000>WWWWWW</>WW", cw * 4, font, null, null);
		assertEquals(2, st.getLineNum());
		// the red style goes on into line 1 and ends after its two red W
		Bitmap b = blank(cw * 4, font.getHeight());
		st.drawLine(new Graphics(new android.graphics.Canvas(b)), 1, 0, 0);
		// Each half is sampled with a 2 px margin from the boundary at 2 * cw so antialiased edges
		// of the neighbouring glyph are not counted.
		assertTrue(count(b, 0, 2 * cw - 2, 0, b.getHeight(), true) > 0);
		assertEquals(0, count(b, 0, 2 * cw - 2, 0, b.getHeight(), false));
		assertTrue(count(b, 2 * cw + 2, 4 * cw, 0, b.getHeight(), false) > 0);
		assertEquals(0, count(b, 2 * cw + 2, 4 * cw, 0, b.getHeight(), true));

		// a tag that is no style is text; a good one takes no width
		assertEquals(font.stringWidth("a<cZZ>b"), new StyledText("a<cZZ>b", 0, font, null, null).getLineWidth(0));
		assertEquals(font.stringWidth("a") + font.stringWidth("b"),
				new StyledText("a<c00ff00>b", 0, font, null, null).getLineWidth(0));

		// an icon that does not fit goes to the next line
		Tool.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		Common.preAssets = "320480/";
		ActionSet icons = ActionSet.createActionSet("other/levelup.a3", new String[] {"other/props_starEffect.png"});
		int iw = icons.getWidthOfAction(0);
		// Width iw + cw - 1 holds a W or the icon but not both, so the three items take one line
		// each: widths cw, iw, cw.
		st = new StyledText("W<i0>W", iw + cw - 1, font, null, icons);
		assertEquals(3, st.getLineNum());
		assertEquals(cw, st.getLineWidth(0));
		assertEquals(iw, st.getLineWidth(1));
		assertEquals(cw, st.getLineWidth(2));
	}

	@Test
	public void scrollsToEachEndDrawingVisibleLines() {
		String text = "W\nW\nW\nW\nW\nW\nW\nW\nW\n<cff0000>W</>"; // 10 lines, the last red
		int lh = font.getHeight();
		byte[] types = {ScrollStyledText.END_TYPE_NULL, ScrollStyledText.END_TYPE_TOP,
				ScrollStyledText.END_TYPE_BOTTOM, ScrollStyledText.END_TYPE_MIDDLE};
		// NULL wraps round to the bottom edge when all text has passed; the others stop
		int[] ends = {3 * lh, -10 * lh, -7 * lh, -10 * lh + 3 * lh / 2};
		// The box is 3 lines high and the text 10, so its bottom sits at drawDy + 10 lh: BOTTOM
		// stops at -7 lh (bottom at the box's bottom, 3 lh), MIDDLE at -8.5 lh (bottom at 1.5 lh,
		// the box's middle), TOP at -10 lh (bottom at the box's top).
		for (int t = 0; t < 4; t++) {
			ScrollStyledText s = new ScrollStyledText(text, 100, font, null, (byte) 1);
			s.setScrollParam(3 * lh, lh, 1);
			s.setEndType(types[t]);
			// 10 ticks of stay, then one pixel a tick
			int ticks = t == 0 ? 10 + 10 * lh : 10 + 20 * lh;
			// NULL runs exactly 10 lh pixels of travel, when all text has passed and its offset
			// has jumped back to 3 lh; the others get twice that, past where they stop.
			for (int i = 0; i < ticks; i++) {
				s.cycle();
			}
			assertEquals(ends[t], s.drawDy);
			// bScroll stays true only for NULL, which keeps looping; the types that stop clear it.
			assertEquals(t == 0, s.bScroll);
			if (types[t] == ScrollStyledText.END_TYPE_BOTTOM) {
				// lines 7..9 fill the box at y 50; nothing outside it
				Bitmap b = blank(120, 3 * lh + 100);
				s.draw(new Graphics(new android.graphics.Canvas(b)), 10, 50);
				assertTrue(count(b, 0, 120, 50, 50 + 2 * lh, false) > 0);
				assertTrue(count(b, 0, 120, 50 + 2 * lh, 50 + 3 * lh, true) > 0);
				assertEquals(0, count(b, 0, 120, 0, 50, null) + count(b, 0, 120, 50 + 3 * lh, b.getHeight(), null));
			}
		}
	}
}
