/*
 * One animation step read from a binary stream. It resolves its frame id against the FrameData
 * list loaded before it, and keeps a duration and motion values that callers read directly.
 */
package a5game.lucidanimation;

import java.io.DataInputStream;
import java.util.Vector;

/**
 * One step of an animation: the frame it shows, how many ticks it lasts, and the velocity it
 * sets (when bModifyVX/bModifyVY) and the acceleration it adds each tick.
 */
public class AnimationFrame {

	private FrameData frameData;
	public int frameTime;

	public boolean bModifyVX;
	public boolean bModifyVY;
	public float vX;
	public float vY;
	public float aX;
	public float aY;

	public FrameData getFrameData() {
		return frameData;
	}

	/**
	 * Reads the frame id (short, into the loaded frame set), the frame time (short), then
	 * bModifyVX, vX, bModifyVY, vY, aX, aY.
	 */
	public void load(DataInputStream din, int version, Vector<FrameData> frameSet) throws Exception {
		// An id outside the frameSet list makes elementAt throw, which ends the load.
		frameData = frameSet.elementAt(din.readShort());
		// Read as a signed short, so a stored time cannot exceed 32767.
		frameTime = din.readShort();
		bModifyVX = din.readBoolean();
		vX = din.readFloat();
		bModifyVY = din.readBoolean();
		vY = din.readFloat();
		aX = din.readFloat();
		aY = din.readFloat();
	}
}
