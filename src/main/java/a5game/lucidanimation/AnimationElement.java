/*
 * Plays one animation from an AnimationFile one tick per cycle() call, tracking the current frame,
 * how many ticks it has run, and a position offset moved by per-frame velocity and acceleration.
 * startAnimation picks an animation and resets this state through initCurAnimation, cycle advances
 * it, and draw renders the current frame's FrameData with the images given at construction. The
 * public cur* fields are the shared state that these methods read and write.
 */
package a5game.lucidanimation;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimationElement {

	private AnimationFile animationFile;
	private Image[] images;

	public AnimationData curAnimation;	
	public int curAnimationIndex;

	public int curAnimationFrameIndex;
	public AnimationFrame curAnimationFrame;
	public int curAnimationFrameTime;
	
	public float curVX;
	public float curVY;
	
	public float curPosX;
	public float curPosY;


	public AnimationElement(AnimationFile af, Image[] imgs) {
		animationFile = af;
		images = imgs;
	}

	public void setAnimationFile(AnimationFile af) {
		animationFile = af;
	}
	
	/**
	 * An index past the end makes Vector.elementAt throw. A null file leaves curAnimation null, so
	 * cycle returns at once.
	 */
	public void startAnimation(int animationID) {
		if (animationFile == null) {
			curAnimation = null;
		} else {
			curAnimation = animationFile.getAnimation(animationID);
			initCurAnimation();
		}
	}

	/**
	 * Needs curAnimation to be non-null. With no frames only curAnimationFrame is cleared; the
	 * index, time, position and velocity keep their old values.
	 */
	public void initCurAnimation() {
		if (curAnimation.getAnimationFrameNum() <= 0) {
			curAnimationFrame = null;
		} else {
			curAnimationFrameIndex = 0;
			curAnimationFrameTime = 0;
			curAnimationFrame = curAnimation.getAnimationFrame(curAnimationFrameIndex);

			curPosX = 0;
			curPosY = 0;

			// The first frame's velocity applies from the start, as it does after each wrap.
			curVX = curAnimationFrame.bModifyVX ? curAnimationFrame.vX : 0;
			curVY = curAnimationFrame.bModifyVY ? curAnimationFrame.vY : 0;
		}
	}

	public void cycle() {		
		if (animationFile == null || curAnimation == null) {
			return;
		}

		int frameNum = curAnimation.getAnimationFrameNum();
		if (frameNum <= 0) {
			curAnimationFrame = null;
			curAnimationFrameTime = 0;
			return;
		}

		// A frame is missing only before the first init, so this tick initialises and neither
		// moves nor counts time.
		if (curAnimationFrame == null) {
			initCurAnimation();
		} else {

			if (frameNum > 0) {
				if (curAnimationFrameTime >= curAnimationFrame.frameTime) {
					curAnimationFrameIndex++;
					// Wraps to the first frame: with 3 frames, index 2 becomes 3 % 3 = 0.
					curAnimationFrameIndex %= frameNum;
					curAnimationFrame = curAnimation.getAnimationFrame(curAnimationFrameIndex);
					// Without a flag the previous velocity, including its added acceleration,
					// carries into the new frame.
					if (curAnimationFrame.bModifyVX) {
						curVX = curAnimationFrame.vX;
					}
					if (curAnimationFrame.bModifyVY) {
						curVY = curAnimationFrame.vY;
					}
					curAnimationFrameTime = 0;
					
					// Each loop of the animation starts from the origin again.
					if (curAnimationFrameIndex == 0) {
						curPosX = 0;
						curPosY = 0;
					}
				} else {
					// Position moves with the old velocity before this tick's acceleration is
					// added.
					curPosX += curVX;
					curPosY += curVY;

					curVX += curAnimationFrame.aX;
					curVY += curAnimationFrame.aY;
				}
				// With frameTime 2 the first frame moves on two ticks and advances on the third;
				// later frames start at time 1, so they move once and advance on the next tick.
				curAnimationFrameTime++;
			}
		}
	}
	
	/**
	 * The curPos offset is not added here; the origin is used as given.
	 */
	public void draw(Graphics g, float originX, float originY, float zoom) {
		if (curAnimationFrame != null) {
			animationFile.drawFrame(g, images, curAnimationFrame.getFrameData(), originX, originY, zoom);
		}
	}
	
	public void drawFrame(Graphics g, int frameIndex, float originX, float originY, float zoom) {
		animationFile.drawFrame(g, images, frameIndex, originX, originY, zoom);
	}

	public void drawFrame(Graphics g, FrameData frame, float originX, float originY, float zoom) {
		animationFile.drawFrame(g, images, frame, originX, originY, zoom);
	}
	
}
