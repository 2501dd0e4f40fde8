/*
 * Represents one frame: an ordered list of FrameRects drawn together under one shared transform,
 * plus attack and body rectangles read from the file. load reads the rects first and then the two
 * rectangles, matching the stream order. draw applies translation, rotation, scale and mirror
 * once, and then draws each rect at its own offset inside that transform.
 */
package a5game.lucidanimation;

import com.zalsavel.common.Rectangle;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FrameData {

	private Vector<FrameRect> frameRectSet;
	public int frameID;
	public String name;
	public Rectangle attackRect;
	public Rectangle bodyRect;

	public FrameData(int id) {
		frameID = id;
		frameRectSet = new Vector<FrameRect>();
		attackRect = new Rectangle();
		bodyRect = new Rectangle();
	}

	public Vector<FrameRect> getFrameRectSet() {
		return frameRectSet;
	}

	public FrameRect getFrameRect(int index) {
		// A negative index gives null, while an index past the end makes elementAt throw.
		return (index < 0) ? null : frameRectSet.elementAt(index);
	}

	public void draw(Graphics g, Image[] imgs, float originX, float originY, float zoom) {
		draw(g, imgs, originX, originY, zoom, zoom, 0, false, 1.0f);
	}

	public void draw(Graphics g, Image[] imgs, float originX, float originY, float rotateDegree, float zoom) {
		draw(g, imgs, originX, originY, zoom, zoom, rotateDegree, false, 1.0f);
	}

	/**
	 * Alpha at or below zero draws nothing. save and restore keep the transform change local to
	 * this frame. Because translation is applied first and scale and mirror after it, rect offsets
	 * are scaled and flipped around the origin. With zoom 2, mirroring and no rotation, a rect at
	 * x = 10 lands at originX - 20.
	 */
	public void draw(Graphics g, Image[] imgs, float originX, float originY, float zoomX, float zoomY, float rotateDegree,
			boolean bMirror, float alpha) {

		if (alpha <= 0.0f) {
			return;
		}

		g.save();
		g.translate(originX, originY);

		if (rotateDegree != 0) {
			g.rotate(rotateDegree);
		}

		g.scale(zoomX, zoomY);
		if (bMirror) {
			g.scale(-1.0f, 1.0f);
		}

		for (int i = 0; i < frameRectSet.size(); i++) {
			FrameRect frameRect = frameRectSet.elementAt(i);
			// Rects draw in list order, so later ones cover earlier ones; their origin is 0
			// because the transform already carries it.
			frameRect.draw(g, imgs, 0, 0, alpha);
		}

		g.restore();
	}

	public void load(DataInputStream din, int version, Vector<ImageRectFile> imageRectFileSet) throws Exception {
		int num = din.readShort();
		for (int i = 0; i < num; i++) {
			FrameRect frameRect = new FrameRect(i);
			frameRect.load(din, version, imageRectFileSet);

			frameRectSet.addElement(frameRect);
		}

		// attackrect
		attackRect.x = din.readShort();
		attackRect.y = din.readShort();
		attackRect.width = din.readShort();
		attackRect.height = din.readShort();
		// bodyrect
		bodyRect.x = din.readShort();
		bodyRect.y = din.readShort();
		bodyRect.width = din.readShort();
		bodyRect.height = din.readShort();
	}
}
