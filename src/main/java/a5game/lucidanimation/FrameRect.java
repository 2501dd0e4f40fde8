/*
 * Places one piece of a frame: an ImageRect with its offset, rotation, mirror, scale and alpha,
 * filled in by load in stream order. draw passes these values to ImageRect with the frame's alpha
 * multiplied in.
 */
package a5game.lucidanimation;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FrameRect {

	public int frameRectID;

	public int x;
	public int y;

	public ImageRect imageRect;

	public int rotateDegree;
	public boolean bMirror;

	public float scaleX;
	public float scaleY;
	// 是否保持缩放等比
	public boolean bScaleConstrain;

	public float alpha;

	public FrameRect(int id) {
		frameRectID = id;

		rotateDegree = 0;
		bMirror = false;

		scaleX = 1.0f;
		scaleY = 1.0f;
		bScaleConstrain = true;

		alpha = 1.0f;
	}

	public void draw(Graphics g, Image[] imgs, float originX, float originY, float frameAlpha) {
		// The alphas multiply: a frame alpha of 0.5 and a rect alpha of 0.8 draw at 0.4.
		imageRect.draw(g, imgs, originX + x, originY + y, scaleX, scaleY, rotateDegree, bMirror, frameAlpha * alpha);
	}
	
	public void draw(Canvas android_canvas, Bitmap[] imgs, float originX, float originY,
			float zoomX, float zoomY, float rotateDegree,
			boolean bMirror, float alpha) {
	}

	public void load(DataInputStream din, int version,
			Vector<ImageRectFile> imageRectFileSet) throws Exception {
		// 图片矩形信息
		int imageID = din.readShort();
		int rectID = din.readShort();
		// The image and rectangle indices are resolved immediately, so the image files must be
		// loaded first, and a bad index throws.
		imageRect = imageRectFileSet.elementAt(imageID).getImageRect(rectID);
		
		// The field reads below must stay in this order to match the stream layout.
		x = din.readShort();
		y = din.readShort();
		rotateDegree = din.readShort();
		bMirror = din.readBoolean();
		scaleX = din.readFloat();
		scaleY = din.readFloat();
		bScaleConstrain = din.readBoolean();
		alpha = din.readFloat();
	}
}
