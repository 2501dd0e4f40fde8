/*
 * Builds a Game at the 800x480 layout and draws each element type once into a full-screen bitmap,
 * checking a few pixels against colours read from that element's own images. Anchors differ by
 * element: most draw centred on their position, Bubble1 from its top-left corner, digit strips
 * from a glyph corner and the hint from its background's bottom-right corner. Common's static view
 * size and asset folder are changed for the test and put back afterwards.
 */
package com.zalsavel.feedingclient_dianxin_5a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.zalsavel.common.Common;
import com.zalsavel.common.J2meTestRunner;
import com.zalsavel.common.Tool;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Every element draws its placeholder art where its code places it, with the resources the game
 * loads (800x480 layout). Expected colours are read from the pictures themselves.
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ElementDrawTest {

	private Bitmap bmp;
	private Graphics g;

	private static int centre(Image im) {
		// Centre pixel of the image's bitmap, the colour an element should show at its anchor
		// point.
		return im.getBitmap().getPixel(im.getWidth() / 2, im.getHeight() / 2);
	}

	/** Colour at (x, y), allowing rounding of translucent pixels; the bitmap is cleared after. */
	private void at(int x, int y, int expected) {
		int p = bmp.getPixel(x, y);
		// Largest difference over the alpha, red, green and blue channels; up to 6 is accepted.
		int d = Math.max(Math.abs(Color.alpha(p) - Color.alpha(expected)), Math.max(Math.abs(Color.red(p) - Color.red(expected)),
				Math.max(Math.abs(Color.green(p) - Color.green(expected)), Math.abs(Color.blue(p) - Color.blue(expected)))));
		assertTrue("(" + x + "," + y + ") " + Integer.toHexString(p) + " not " + Integer.toHexString(expected), d <= 6);
	}

	/** Every opaque pixel of digit d of the strip shows with the glyph's corner at (x, y). */
	private void glyph(Image strip, int d, int x, int y, boolean shown) {
		// The strip holds the digits 0..9 side by side, so a glyph is a tenth of its width and
		// digit d starts at d * w; only fully opaque glyph pixels are compared, exactly, against
		// the glyph when shown or 0 when not.
		int w = strip.getWidth() / 10;
		for (int i = 0; i < w; i++) {
			for (int j = 0; j < strip.getHeight(); j++) {
				int p = strip.getBitmap().getPixel(d * w + i, j);
				if (Color.alpha(p) == 255) {
					assertEquals("digit " + d, shown ? p : 0, bmp.getPixel(x + i, y + j));
				}
			}
		}
	}

	@After
	public void tearDown() {
		// Common's fields are static, so without this the 800x480 settings would carry into later
		// tests in the same JVM.
		Common.viewWidth = 480;
		Common.viewHeight = 320;
		Common.preAssets = "320480/";
	}

	@Test
	public void elementsDrawTheirArtWhereTheyArePlaced() {
		Activity act = Robolectric.buildActivity(Activity.class).create().get();
		Tool.setActivity(act);
		// Set before the Game is built, so it reads the 800x480 size and the 480800 folder.
		Common.viewWidth = 800;
		Common.viewHeight = 480;
		Common.preAssets = "480800/";
		Game game = new Game(act, new GameView(act));
		bmp = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		g = new Graphics(new Canvas(bmp));

		// the fish action sets draw centred on the map position
		Player p = game.player;
		p.draw(g, 0, 0, 0, 0);
		at((int) p.mapX, (int) p.mapY, centre(p.playerAS.images[0]));
		// With 10 as the first int argument, the enemy at map x 200 shows at screen x 210, so that
		// argument is added to its position.
		new Enemy(game, Enemy.ENEMY_TYPE_00, game.enemyAS[0], 0, 200, 200, -2, 0).draw(g, 10, 0, 0, 0);
		at(210, 200, centre(game.enemyAS[0].images[0]));
		Boss boss = new Boss(game, 1);
		boss.mapX = 400;
		boss.mapY = 300;
		// Called over the whole 800x480 screen before draw; the draw check relies on it having
		// run.
		boss.isInScreen(0, 0, 800, 480);
		boss.draw(g, 0, 0, 0, 0);
		at(400, 300, centre(boss.bossAS.images[0]));

		// props: a picture centred on its position, type 5 its action set
		Props prop = new Props(Props.PROPS_TYPE_01, game.propsImgs[1], 600, game.starAS, game.bubbleAS);
		// This constructor takes only x (600); mapY is set separately.
		prop.mapY = 200;
		prop.draw(g, 0, 0, 0, 0);
		at(600, 200, centre(game.propsImgs[1]));
		new Props(Props.PROPS_TYPE_05, game.props5AS, 300, 350, 0, 0, 0, 0).draw(g, 0, 0, 0, 0);
		at(300, 350, centre(game.props5AS.images[0]));

		new Bubble(game.bubbleAS, 500, 100, Bubble.ACT_EAT).draw(g, 0, 0, 0, 0);
		at(500, 100, centre(game.bubbleAS.images[0]));
		Image b1 = game.bubble1Img;
		new Bubble1(b1, 700, 300).draw(g, 0, 0, 0, 0);
		// Bubble1 draws from its top-left corner, so its image centre lands at (700 + w/2, 300 +
		// h/2).
		at(700 + b1.getWidth() / 2, 300 + b1.getHeight() / 2, centre(b1));
		new StarEffect(StarEffect.MIDDLE, game.starImg, 400, 100, 1, 0).draw(g, 0, 0, 0, 0);
		at(400, 100, centre(game.starImg));

		// the mermaid swims right: mirrored, its eye is right of its centre
		Mermaid m = new Mermaid(game.mermaidAF, game.mermaidImgs);
		m.setPos(100, 200, 700, 200);
		m.init(4, 800);
		m.draw(g, 0, 0, 0, 0);
		at(100, 200, centre(game.mermaidImgs[0]));
		// The eye layer's colour is checked 35 px right of and 9 px above the body's centre.
		at(135, 191, centre(game.mermaidImgs[1]));

		// combo 12 at rest: background at (590, 110), last digit at numX = 660 - digit width
		Combo combo = game.combo;
		combo.setCombo(12);
		for (int i = 0; i < 6; i++) {
			combo.cycle();
		}
		bmp.eraseColor(0);
		combo.draw(g, 0, 0, 0, 0);
		// (592, 112) is 2 px inside the background's top-left corner at (590, 110).
		at(592, 112, centre(combo.bgImg));
		// Loaded again only to read the glyph pixels the draw should reproduce.
		Image num = Tool.loadResImage(true, "ui/comboNum.png");
		int dw = num.getWidth() / 10;
		// Digits are right-aligned on x 660: for 12 the 2 starts at 660 - dw and the 1 at 660 - 2
		// dw.
		glyph(num, 2, 660 - dw, 130, true);
		glyph(num, 1, 660 - 2 * dw, 130, true);

		// flying number: digits from (200, 300), symbol left of them; nothing above y 50
		bmp.eraseColor(0);
		new FlyNum(25, game.flyNumImg, 200, 300, 0, 0, game.plusImg).draw(g, 0, 0, 0, 0);
		// This second number starts at y 10, above the limit, so its glyph pixels must stay clear.
		new FlyNum(25, game.flyNumImg, 200, 10, 0, 0, game.plusImg).draw(g, 0, 0, 0, 0);
		int fw = game.flyNumImg.getWidth() / 10;
		glyph(game.flyNumImg, 2, 200, 300, true);
		// Digits advance by fw, so 25 puts the 2 at x 200 and the 5 at 200 + fw.
		glyph(game.flyNumImg, 5, 200 + fw, 300, true);
		glyph(game.flyNumImg, 2, 200, 10, false);
		// The symbol's centre is half its width left of x 200 and level with the digits' middle,
		// so it ends where the digits start.
		at(200 - game.plusImg.getWidth() / 2, 300 + game.flyNumImg.getHeight() / 2, centre(game.plusImg));

		// combo word: zoom 0, then 1.6 after 4 ticks, 1 after 6, about its centre
		Image word = game.comboWords[0];
		ComboLevel cl = new ComboLevel(game, word, 100, 400);
		// Pairs of tick count and expected colour at (98, 402), 2 px left of the unscaled word's
		// left edge: only the word enlarged to 1.6 covers it, so zoom 0 and zoom 1 leave it clear.
		int[][] tickEdge = { { 0, 0 }, { 4, centre(word) }, { 6, 0 } };
		int ticks = 0;
		for (int[] te : tickEdge) {
			// ticks carries over between pairs, so the loop only adds the difference: 4 cycles,
			// then 2 more.
			for (; ticks < te[0]; ticks++) {
				cl.cycle();
			}
			bmp.eraseColor(0);
			cl.draw(g, 0, 0, 0, 0);
			at(98, 402, te[1]);
		}
		// At zoom 1 the word's own centre shows its centre colour.
		at(100 + word.getWidth() / 2, 400 + word.getHeight() / 2, centre(word));

		// hint: background's bottom-right corner at (300, 300), fish at its centre, zoom 1.2
		Hint hint = new Hint();
		hint.initRes(game.hintBgImg, game.enemyAS[0].images[0]);
		hint.init();
		hint.setPos(300, 300);
		// Twelve cycles are stepped before drawing.
		for (int i = 0; i < 12; i++) {
			hint.cycle();
		}
		bmp.eraseColor(0);
		hint.draw(g, 0, 0, 0, 0);
		// (298, 298) is 2 px inside the background's bottom-right corner.
		at(298, 298, centre(game.hintBgImg));
		// At zoom 1.2 about that corner the background's centre lies 0.6 of its width and height
		// up-left, e.g. 50 px wide gives 30 px; the fish is checked there.
		at(300 - game.hintBgImg.getWidth() * 6 / 10, 300 - game.hintBgImg.getHeight() * 6 / 10,
				centre(game.enemyAS[0].images[0]));
	}
}
