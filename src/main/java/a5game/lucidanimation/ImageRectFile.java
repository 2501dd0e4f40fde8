/*
 * Holds an image path and the ImageRect list cut from that image, filled from a binary stream by
 * load. load numbers each rect by its read position and passes itself as the owner. getImageRect
 * indexes the list directly, so a rect id is valid only while it matches the rect's position;
 * refresh restores that match.
 */
package a5game.lucidanimation;

import java.io.DataInputStream;
import java.util.Vector;

/**
 * One image file of an animation file and the source rects cut from it. The rect id is its list
 * index, so FrameRect finds a rect by position.
 */
public class ImageRectFile {

	private int imageID;
	public String filePath;
	private Vector<ImageRect> imageRectSet;

	public ImageRectFile(int id) {
		// Leaves filePath null until setFile or load sets it.
		this(id, null);
	}

	public ImageRectFile(int id, String path) {
		imageID = id;
		filePath = path;
		imageRectSet = new Vector<ImageRect>();
	}

	public int getImageID() {
		return imageID;
	}

	public void setFile(String path) {
		filePath = path;
	}

	public ImageRect getImageRect(int rectID) {
		return imageRectSet.elementAt(rectID);
	}

	/**
	 * Renumbers the rects by their list position, the numbering load gives them.
	 */
	public void refresh() {
		for (int i = 0; i < imageRectSet.size(); i++) {
			imageRectSet.elementAt(i).rectID = i;
		}
	}

	/**
	 * Reads the file path (UTF), then a short rect count and each rect.
	 */
	public void load(DataInputStream din, int version) throws Exception {
		filePath = din.readUTF();
		// Earlier rects are dropped, so loading twice replaces the list instead of appending to
		// it.
		imageRectSet.removeAllElements();
		int num = din.readShort();
		for (int i = 0; i < num; i++) {
			ImageRect imageRect = new ImageRect(this, i);
			imageRect.load(din, version);
			imageRectSet.addElement(imageRect);
		}
	}
}
