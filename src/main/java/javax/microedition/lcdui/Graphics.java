/*
 * Adapts J2ME-style Graphics calls to an Android canvas by forwarding each one directly. All
 * drawing state lives in the wrapped canvas, and every Graphics over the same canvas shares it.
 */
package javax.microedition.lcdui;

import android.graphics.Canvas;

/**
 * J2ME-style drawing over an Android canvas. Transforms and clips stack the Android way: save
 * keeps them, restore brings back the last saved ones.
 */
public class Graphics {

	private final Canvas canvas;

	public Graphics(Canvas canvas) {
		this.canvas = canvas;
	}

	public Canvas getCanvas() {
		return canvas;
	}

	public void save() {
		canvas.save();
	}

	public void restore() {
		canvas.restore();
	}

	/**
	 * Shifts the origin of later drawing by (dx, dy) until a restore undoes it.
	 */
	public void translate(float dx, float dy) {
		canvas.translate(dx, dy);
	}

	/** Turns later drawing by the given degrees, clockwise on screen. */
	public void rotate(float degrees) {
		canvas.rotate(degrees);
	}

	/**
	 * Factors multiply into the current transform, so scale(2, 2) done twice draws at four times
	 * the size.
	 */
	public void scale(float sx, float sy) {
		canvas.scale(sx, sy);
	}

	/** Scales later drawing about the point (px, py), which stays where it is. */
	public void scale(float sx, float sy, float px, float py) {
		canvas.scale(sx, sy, px, py);
	}

	/**
	 * Limits drawing to the rectangle. An Android clip can only shrink, so the rectangle is cut
	 * from the current clip; callers save before and restore after to widen it again.
	 */
	public void setClip(int x, int y, int width, int height) {
		canvas.clipRect(x, y, x + width, y + height);
	}
}
