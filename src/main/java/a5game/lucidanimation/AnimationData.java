/*
 * Holds one animation as an ordered list of AnimationFrame objects read from a binary stream, and
 * answers timing queries by summing frame times. load needs the shared FrameData list already
 * read, since each frame resolves its frame id against it.
 */
package a5game.lucidanimation;

import java.io.DataInputStream;
import java.util.Vector;

/**
 * A named list of animation frames played in order. frameNum is the frame count.
 */
public class AnimationData {

	public int animationID;
	public String name;
	/**
	 * Copied from the count that load reads. getAnimationFrameNum counts the list instead.
	 */
	public short frameNum;
	private Vector<AnimationFrame> animationFrameSet;

	public AnimationData(int id) {
		animationID = id;
		animationFrameSet = new Vector<AnimationFrame>();
	}

	public int getAnimationFrameNum() {
		return animationFrameSet.size();
	}

	public AnimationFrame getAnimationFrame(int index) {
		return animationFrameSet.elementAt(index);
	}

	/**
	 * The sum of the frame times: one loop of the animation.
	 */
	public int getAnimationTime() {
		int time = 0;
		for (int i = 0; i < animationFrameSet.size(); i++) {
			time += animationFrameSet.elementAt(i).frameTime;
		}
		return time;
	}

	/**
	 * The frame showing at the given time from the start: with frame times 2 and 3, times 0-1
	 * give frame 0 and 2-4 give frame 1. A time before 0 gives the first frame and one past the
	 * end the last.
	 */
	public AnimationFrame getAnimationFrameAtTime(int time) {
		int end = 0;
		for (int i = 0; i < animationFrameSet.size(); i++) {
			// A frame whose time is 0 never stops the search here. It can only be returned as the
			// fallback when it is the last frame.
			end += animationFrameSet.elementAt(i).frameTime;
			if (time < end) {
				return animationFrameSet.elementAt(i);
			}
		}
		// Throws NoSuchElementException when the list is empty.
		return animationFrameSet.lastElement();
	}

	/**
	 * Reads the name (UTF), a short frame count and each animation frame.
	 */
	public void load(DataInputStream din, int version, Vector<FrameData> frameSet) throws Exception {
		name = din.readUTF();
		animationFrameSet.removeAllElements();
		// The count is a signed short. A negative value reads no frames, and frameNum then keeps
		// that negative count.
		int num = din.readShort();
		for (int i = 0; i < num; i++) {
			AnimationFrame animationFrame = new AnimationFrame();
			animationFrame.load(din, version, frameSet);
			animationFrameSet.addElement(animationFrame);
		}
		frameNum = (short) num;
	}
}
