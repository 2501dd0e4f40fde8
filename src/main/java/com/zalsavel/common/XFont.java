/*
 * Wraps one anti-aliased Paint whose text size is set at construction, when the line height is
 * also fixed from the font metrics. drawString turns a top-left position into a baseline and sets
 * the Paint's style and colour again for each pass, so no setting carries over from one call to
 * the next.
 */
package com.zalsavel.common;

import android.graphics.Canvas;
import android.graphics.Paint;

import javax.microedition.lcdui.Graphics;

/**
 * A text font of one size: measures text and draws it in colours.
 */
public class XFont {

	/** fontType: plain text. */
	public static final int TYPE_PLAIN = 0;
	/** fontType: text with an outline in the back colour. */
	public static final int TYPE_OUTLINE = 1;

	private final Paint paint;
	private final int height;

	public XFont(float textSize) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// ascent is negative, so descent - ascent is the full line height; it is rounded up.
		height = (int) Math.ceil(fm.descent - fm.ascent);
	}

	public int stringWidth(String str) {
		return (int) Math.ceil(paint.measureText(str));
	}

	public int charWidth(char ch) {
		return stringWidth(String.valueOf(ch));
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Draws the text with its top-left corner at (x, y), in fontColor (0xRRGGBB). With
	 * TYPE_OUTLINE an outline in backColor goes round it.
	 */
	public void drawString(Graphics g, String str, int x, int y, int fontColor, int backColor, int fontType) {
		Canvas c = g.getCanvas();
		// Subtracting the negative ascent moves from the top of the text down to its baseline,
		// which is what drawText expects.
		float baseline = y - paint.ascent();
		if (fontType == TYPE_OUTLINE) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			// Colours come as 0xRRGGBB; OR-ing in 0xFF000000 makes them opaque.
			paint.setColor(0xFF000000 | backColor);
			// The stroke is drawn first so that the fill covers its inner half, which leaves only
			// an outline outside the glyphs.
			c.drawText(str, x, baseline, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFF000000 | fontColor);
		c.drawText(str, x, baseline, paint);
	}
}
