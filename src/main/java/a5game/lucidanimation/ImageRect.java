/*
 * Marks out one rectangle inside an image that belongs to its owner ImageRectFile. load reads the
 * bounds as four shorts, and draw copies that region to the screen through Tool.drawImage.
 */
package a5game.lucidanimation;

import com.zalsavel.common.Tool;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageRect {

	public ImageRectFile owner;
	public int rectID;

	public int x;
	public int y;
	public int width;
	public int height;

	public ImageRect(ImageRectFile imgRF, int rID) {
		owner = imgRF;
		rectID = rID;
	}

	public int getImageID() {
		return owner.getImageID();
	}

	public void draw(Graphics g, Image[] imgs, float dx, float dy, float zoomX, float zoomY, int rotateDegree, boolean bMirror, float alpha) {
		// The image array is indexed by the owner's image ID, so it must follow the file's image
		// order.
		Tool.drawImage(g, imgs[owner.getImageID()], x, y, width, height, dx, dy, zoomX, zoomY, false, rotateDegree, false, bMirror, alpha);
	}

	public void load(DataInputStream din, int version) throws Exception {
		x = din.readShort();
		y = din.readShort();
		width = din.readShort();
		height = din.readShort();
	}
}
