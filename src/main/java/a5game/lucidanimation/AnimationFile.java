/*
 * Holds an animation set read from a gzip-compressed binary resource: image files cut into
 * rectangles, frames built from those rectangles, and animations that sequence frames. load fills
 * the three lists in that order because each later section refers to earlier entries by index. The
 * draw methods pick a frame by index, or by time within a looping animation, and hand it to
 * FrameData.draw. The getters return the live vectors, so callers that change them change this
 * file's data.
 */
package a5game.lucidanimation;

import com.zalsavel.common.Common;
import com.zalsavel.common.Tool;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimationFile {

	public static final String PROJECT_EXT = "animation";
	public static final String DATA_EXT = "am";
	public static final int VERSION_CODE = 100;

	private Vector<ImageRectFile> imageRectFileSet;
	private Vector<FrameData> frameSet;
	private Vector<AnimationData> animationSet;

	public int backgroundColor;

	public int animationInterval;
	public int defaultFrameTime;

	public AnimationFile() {
		imageRectFileSet = new Vector<ImageRectFile>();
		frameSet = new Vector<FrameData>();
		animationSet = new Vector<AnimationData>();

		// Defaults used until load replaces the interval and frame time; the colour is an RGB
		// grey.
		backgroundColor = 0x888888;

		animationInterval = 20;
		defaultFrameTime = 40;
	}

	public Vector<ImageRectFile> getImageFileSet() {
		return imageRectFileSet;
	}

	/**
	 * The id is the list position, so getImageRectFile(id) finds this entry as long as nothing is
	 * removed before it.
	 */
	public void addImageFile(String filePath) {
		int id = imageRectFileSet.size();
		ImageRectFile imageFile = new ImageRectFile(id, filePath);
		imageRectFileSet.addElement(imageFile);
	}

	public void setImageFile(int index, String filePath) {
		ImageRectFile imageFile = imageRectFileSet.elementAt(index);
		imageFile.setFile(filePath);
	}

	public ImageRectFile getImageRectFile(int index) {
		return imageRectFileSet.elementAt(index);
	}

	public void refreshImageFileSet() {
		for (int i = 0; i < imageRectFileSet.size(); i++) {
			imageRectFileSet.elementAt(i).refresh();
		}
	}

	/**
	 * Two lookups: the image file by imageID, then the rectangle by rectID inside it.
	 */
	public ImageRect getImageRect(int imageID, int rectID) {
		return imageRectFileSet.elementAt(imageID).getImageRect(rectID);
	}

	public Vector<FrameData> getFrameSet() {
		return frameSet;
	}

	public FrameData getFrame(int index) {
		return frameSet.elementAt(index);
	}

	public Vector<AnimationData> getAnimationSet() {
		return animationSet;
	}

	public AnimationData getAnimation(int index) {
		return animationSet.elementAt(index);
	}

	/**
	 * Returns -1 for an index past the end, but a negative index still makes elementAt throw.
	 */
	public int getAnimationFrameNum(int index) {
		return (index >= animationSet.size()) ? -1 :
			animationSet.elementAt(index).getAnimationFrameNum();
	}

	public int getAnimationTime(int index) {
		return (index >= animationSet.size()) ? -1 :
			animationSet.elementAt(index).getAnimationTime();
	}

	public void drawFrame(Graphics g, Image[] images, int frameIndex, float originX, float originY, float zoom) {
		FrameData frame = getFrame(frameIndex);
		frame.draw(g, images, originX, originY, zoom);
	}

	public void drawFrame(Graphics g, Image[] images, FrameData frame, float originX, float originY, float zoom) {
		frame.draw(g, images, originX, originY, zoom);
	}

	public void drawFrame(Graphics g, Image[] images, FrameData frame, float originX, float originY, float rotateDegree, float zoom) {
		frame.draw(g, images, originX, originY, rotateDegree, zoom);
	}

	/**
	 * drawTime is wrapped by the animation's total time, so the animation loops: with total 120,
	 * drawTime 250 shows the frame at time 10. Empty or zero-length animations draw nothing, which
	 * also avoids a modulo by zero.
	 */
	public void drawAnimationCycle(Graphics g, Image[] images, int animationIndex,
			int drawTime, float originX, float originY, float zoom) {

		AnimationData animation = animationSet.elementAt(animationIndex);

		if (animation.getAnimationFrameNum() > 0 && animation.getAnimationTime() > 0) {
			AnimationFrame aFrame = animation.getAnimationFrameAtTime
					(drawTime % animation.getAnimationTime());

			aFrame.getFrameData().draw(g, images, originX, originY, zoom);
		}
	}
	
	public void drawAnimationCycle(Graphics g, Image[] images, int animationIndex,
			int drawTime, float originX, float originY, float zoom, float rotateDegree) {

		AnimationData animation = animationSet.elementAt(animationIndex);

		if (animation.getAnimationFrameNum() > 0 && animation.getAnimationTime() > 0) {
			AnimationFrame aFrame = animation.getAnimationFrameAtTime
					(drawTime % animation.getAnimationTime());

			aFrame.getFrameData().draw(g, images, originX, originY, rotateDegree, zoom);
		}
	}
	
	/**
	 * The single zoom is passed for both axes, so this variant cannot stretch unevenly.
	 */
	public void drawAnimationCycle(Graphics g, Image[] images, int animationIndex,
			int drawTime, float originX, float originY, float zoom, float rotateDegree,
			boolean bMirror, float alpha) {

		AnimationData animation = animationSet.elementAt(animationIndex);

		if (animation.getAnimationFrameNum() > 0 && animation.getAnimationTime() > 0) {
			AnimationFrame aFrame = animation.getAnimationFrameAtTime
					(drawTime % animation.getAnimationTime());

			aFrame.getFrameData().draw(g, images, originX, originY, zoom, zoom, rotateDegree, bMirror, alpha);
		}
	}

	/**
	 * The lists are cleared before reading, so a failed read leaves whatever was loaded up to that
	 * point. Errors are printed, not thrown. The stream starts with three ints: version, animation
	 * interval and default frame time.
	 */
	public void load(String filename) {
		String filePath = Common.preAssets + filename;
		imageRectFileSet.removeAllElements();
		frameSet.removeAllElements();
		animationSet.removeAllElements();
		InputStream in = null;
		GZIPInputStream gin = null;
		DataInputStream din = null;
		try {
			in = Tool.getResourceAsStream(filePath);
			gin = new GZIPInputStream(in);
			din = new DataInputStream(gin);
			// The version read here is passed to each loader and is not compared with
			// VERSION_CODE.
			int versionCode = din.readInt();
			this.animationInterval = din.readInt();
			this.defaultFrameTime = din.readInt();
			// imageRectFileSet
			int imageRectFileNum = din.readShort();
			for (int i = 0; i < imageRectFileNum; i++) {
				ImageRectFile imageRectFile = new ImageRectFile(i);
				imageRectFile.load(din, versionCode);
				imageRectFileSet.addElement(imageRectFile);
			}
			// frameSet
			int frameNum = din.readShort();
			for (int i = 0; i < frameNum; i++) {
				FrameData frame = new FrameData(i);
				// Frame rectangles resolve their images through this list, so the image section
				// must already be loaded.
				frame.load(din, versionCode, imageRectFileSet);
				frameSet.addElement(frame);
			}

			// animationSet
			int animationNum = din.readShort();
			for (int i = 0; i < animationNum; i++) {
				AnimationData animation = new AnimationData(i);
				// Animations look up their frames in frameSet, which is why frames are read before
				// animations.
				animation.load(din, versionCode, frameSet);
				animationSet.addElement(animation);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each close has its own try so that a failure closing one stream still lets the
			// others be closed.
			if (din != null) {
				try {
					din.close();
				} catch (Exception ce) {
					ce.printStackTrace();
				}
			}
			if (gin != null) {
				try {
					gin.close();
				} catch (Exception ce) {
					ce.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception ce) {
					ce.printStackTrace();
				}
			}
		}
	}
}
