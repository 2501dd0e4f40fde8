/*
 * Static helpers that all depend on shared static state: the activity set through setActivity
 * backs every asset load, one Random serves every random helper, and one Paint carries the alpha
 * for every bitmap draw. Drawing goes from the public drawImage and drawNum overloads into
 * transform, which sets up the canvas matrix, and then into drawPart, which copies one source
 * rect. Each drawing call saves the canvas before its work and restores it afterwards.
 */
package com.zalsavel.common;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing, loading and random helpers shared by the game.
 */
public class Tool {

	/** The game's tick counter; elements read it to act on every n-th tick. */
	public static int countTimes;

	/**
	 * setActivity must run before getAssets or any image load; until then these calls throw a
	 * NullPointerException.
	 */
	private static Activity activity;
	private static final Random random = new Random();
	/**
	 * FILTER_BITMAP_FLAG smooths bitmaps that are drawn scaled or rotated; drawPart resets the
	 * alpha on every call.
	 */
	private static final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public static void setActivity(Activity a) {
		activity = a;
	}

	public static Activity getActivity() {
		return activity;
	}

	public static AssetManager getAssets() {
		return activity.getAssets();
	}

	/**
	 * Opens an asset by its path under the assets folder, or gives null when there is none.
	 */
	public static InputStream getResourceAsStream(String path) {
		try {
			// AssetManager throws an IOException for a missing file, and that exception becomes
			// null here.
			return getAssets().open(path);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Loads an image file (name with its extension). With bPreAssets the name is taken inside the
	 * asset set of the current view size (Common.preAssets). Gives null when the file is missing.
	 */
	public static Image loadResImage(boolean bPreAssets, String name) {
		// Example: with preAssets "320480/" and the name "game/map.png", the path is
		// "320480/game/map.png".
		String path = bPreAssets ? Common.preAssets + name : name;
		InputStream in = getResourceAsStream(path);
		if (in == null) {
			System.err.println("Tool.loadResImage: no image " + path);
			return null;
		}
		try {
			return Image.createImage(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Draws the whole image with its top-left corner at (x, y); the callers' anchor is always 0
	 * (top-left).
	 */
	public static void drawImage(Graphics g, Image img, float x, float y, int anchor) {
		// The anchor is never read; the image is always placed by its top-left corner.
		drawImage(g, img, x, y, 1, 1, false, 0, false, false, 1);
	}

	/**
	 * Draws the whole image with its top-left corner at (x, y). See the source-rect form for the
	 * other parameters.
	 */
	public static void drawImage(Graphics g, Image img, float x, float y, float zoomX, float zoomY,
			boolean bZoomCenter, float rotateDegree, boolean bRotateCenter, boolean bMirror, float alpha) {
		if (img == null) {
			return;
		}
		drawImage(g, img, 0, 0, img.getWidth(), img.getHeight(), x, y, zoomX, zoomY, bZoomCenter,
				rotateDegree, bRotateCenter, bMirror, alpha);
	}

	/**
	 * Draws the part (srcX, srcY, srcW, srcH) of the image with its top-left corner at (x, y).
	 * The part is zoomed about its centre when bZoomCenter is set, else about (x, y); it is turned
	 * clockwise by rotateDegree about its centre when bRotateCenter is set, else about (x, y).
	 * bMirror flips it left to right in its own place. alpha runs from 0 (nothing drawn) to 1.
	 */
	public static void drawImage(Graphics g, Image img, int srcX, int srcY, int srcW, int srcH,
			float x, float y, float zoomX, float zoomY, boolean bZoomCenter, float rotateDegree,
			boolean bRotateCenter, boolean bMirror, float alpha) {
		// An alpha of 0 or below returns before the canvas is saved; drawPart caps any alpha above
		// 1.
		if (img == null || alpha <= 0) {
			return;
		}
		Canvas c = g.getCanvas();
		// save and restore keep this draw's translate, rotate and scale from reaching the caller's
		// later drawing.
		c.save();
		transform(c, x, y, srcW, srcH, zoomX, zoomY, bZoomCenter, rotateDegree, bRotateCenter, bMirror);
		// After transform the origin sits at (x, y), so the part is drawn at 0, 0 in the moved
		// space.
		drawPart(c, img.getBitmap(), srcX, srcY, srcW, srcH, 0, 0, alpha);
		c.restore();
	}

	/**
	 * Draws a number from a digit strip (the glyphs 0 to 9 side by side, equal widths) with its
	 * first digit's top-left corner at (x, y); space is the gap between digits.
	 */
	public static void drawNum(Graphics g, Image img, int num, float x, float y, int space) {
		drawNum(g, img, num, x, y, space, 1, 1, false, 0, false, false, 1);
	}

	/**
	 * drawNum with the transforms of drawImage, applied to the number as a whole.
	 */
	public static void drawNum(Graphics g, Image img, int num, float x, float y, int space,
			float zoomX, float zoomY, boolean bZoomCenter, float rotateDegree, boolean bRotateCenter,
			boolean bMirror, float alpha) {
		drawDigits(g, img, String.valueOf(num), x, y, space, zoomX, zoomY, bZoomCenter, rotateDegree,
				bRotateCenter, bMirror, alpha);
	}

	/**
	 * Like drawNum, but the number grows to the left: its last digit's top-left corner is at
	 * (x, y).
	 */
	public static void drawNumRight(Graphics g, Image img, int num, float x, float y, int space,
			float zoomX, float zoomY, boolean bZoomCenter, float rotateDegree, boolean bRotateCenter,
			boolean bMirror, float alpha) {
		if (img == null) {
			return;
		}
		String digits = String.valueOf(num);
		// Steps left one digit cell per extra digit. Example: a 100-wide strip has 10-wide digits,
		// so with space 2 and num 345, left is x - 2 * 12 = x - 24.
		float left = x - (digits.length() - 1) * (img.getWidth() / 10 + space);
		drawDigits(g, img, digits, left, y, space, zoomX, zoomY, bZoomCenter, rotateDegree,
				bRotateCenter, bMirror, alpha);
	}

	private static void drawDigits(Graphics g, Image img, String digits, float x, float y, int space,
			float zoomX, float zoomY, boolean bZoomCenter, float rotateDegree, boolean bRotateCenter,
			boolean bMirror, float alpha) {
		if (img == null || alpha <= 0) {
			return;
		}
		// The strip is cut into ten equal cells by integer division, so the last few columns of a
		// width that is not a multiple of ten are never drawn.
		int digitW = img.getWidth() / 10;
		int h = img.getHeight();
		// The width of the whole number, which transform uses as the box for its centre. Example:
		// 3 digits of width 10 with space 2 give 3 * 12 - 2 = 34.
		int w = digits.length() * (digitW + space) - space;
		Canvas c = g.getCanvas();
		c.save();
		transform(c, x, y, w, h, zoomX, zoomY, bZoomCenter, rotateDegree, bRotateCenter, bMirror);
		for (int i = 0; i < digits.length(); i++) {
			int d = digits.charAt(i) - '0';
			// Digit d is read from cell d of the strip, and the i-th digit is drawn i steps of
			// (digitW + space) to the right.
			drawPart(c, img.getBitmap(), d * digitW, 0, digitW, h, i * (digitW + space), 0, alpha);
		}
		c.restore();
	}

	/**
	 * Moves the canvas origin to (x, y) and applies rotation, zoom and mirror to a box of w x h
	 * there.
	 */
	private static void transform(Canvas c, float x, float y, int w, int h, float zoomX, float zoomY,
			boolean bZoomCenter, float rotateDegree, boolean bRotateCenter, boolean bMirror) {
		// Canvas calls apply to later drawing in reverse order, so a part is mirrored first, then
		// zoomed, then rotated, and then moved to (x, y).
		c.translate(x, y);
		if (rotateDegree != 0) {
			if (bRotateCenter) {
				// Rotating about (w/2, h/2) in the moved space turns the box about its own centre;
				// the plain rotate turns it about (x, y).
				c.rotate(rotateDegree, w / 2f, h / 2f);
			} else {
				c.rotate(rotateDegree);
			}
		}
		if (zoomX != 1 || zoomY != 1) {
			if (bZoomCenter) {
				c.scale(zoomX, zoomY, w / 2f, h / 2f);
			} else {
				c.scale(zoomX, zoomY);
			}
		}
		if (bMirror) {
			// Flips about the box's vertical centre line, so a point at 0 lands at w and the
			// mirrored part keeps its place.
			c.scale(-1, 1, w / 2f, 0);
		}
	}

	private static void drawPart(Canvas c, Bitmap bmp, int srcX, int srcY, int srcW, int srcH,
			float dx, float dy, float alpha) {
		// Alpha is capped at 1 and mapped onto 0..255: 0.5 gives 128.
		imagePaint.setAlpha(Math.round(Math.min(alpha, 1f) * 255));
		// The destination has the same size as the source, so all scaling comes from the canvas
		// matrix.
		c.drawBitmap(bmp, new Rect(srcX, srcY, srcX + srcW, srcY + srcH),
				new RectF(dx, dy, dx + srcW, dy + srcH), imagePaint);
	}

	/** A random int from min to max, both included. */
	public static int getNextRnd(int min, int max) {
		// nextInt needs max - min + 1 to be above 0, so max below min throws an
		// IllegalArgumentException. Example: min 3 and max 5 give 3, 4 or 5.
		return min + random.nextInt(max - min + 1);
	}

	/** A random float from min (included) to max. */
	public static float getNextFloat(float min, float max) {
		// nextFloat lies in [0, 1), so the result never reaches max when max is above min.
		return min + random.nextFloat() * (max - min);
	}

	public static boolean getNextRndBoolean() {
		return random.nextBoolean();
	}

	/**
	 * Whether two rectangles (corner, width, height) overlap; rectangles that only touch at an
	 * edge do not.
	 */
	public static boolean isRectIntersected(float x1, float y1, float w1, float h1,
			float x2, float y2, float w2, float h2) {
		// Example: x1 0 with w1 10 against x2 10 fails the test x2 < x1 + w1, so the two do not
		// overlap.
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	public static float getAbs(float f) {
		return f < 0 ? -f : f;
	}
}
