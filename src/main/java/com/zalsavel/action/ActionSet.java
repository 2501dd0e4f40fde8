/*
 * Wraps a loaded animation file as a set of actions. createActionSet reads the file, loads one
 * image per layer slot and copies the frame and animation vectors into arrays, which the draw and
 * rect calls then index. Every rect getter returns a new Rectangle built by mirror, so callers can
 * change the result without touching the frame data.
 */
package com.zalsavel.action;

import a5game.lucidanimation.AnimationData;
import a5game.lucidanimation.AnimationFile;
import a5game.lucidanimation.FrameData;
import a5game.lucidanimation.FrameRect;

import com.zalsavel.common.Rectangle;
import com.zalsavel.common.Tool;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animation file (.a3, the same format AnimationFile.load reads) with its images. Its
 * animations are the actions and its frames carry the body and attack rects; the .a3 files give
 * every frame one time step, so an action's time counts its frames. The art faces left; drawing
 * with bMirror (facing right) flips it around the origin, and the rect getters flip the rects the
 * same way.
 */
public class ActionSet extends AnimationFile {

	public Image[] images;
	public FrameData[] frameDatas;
	public AnimationData[] actionDatas;
	public int actionNum;

	/**
	 * Loads the file from the current asset set and one image per slot. A slot named "null" is an
	 * absent layer: its image stays null and draws nothing.
	 */
	public static ActionSet createActionSet(String file, String[] imageFiles) {
		ActionSet as = new ActionSet();
		// The arrays below are sized from the frame and animation sets as load leaves them.
		as.load(file);
		as.images = new Image[imageFiles.length];
		for (int i = 0; i < imageFiles.length; i++) {
			// The check calls equals on the slot name, so a null entry in imageFiles throws here.
			if (!imageFiles[i].equals("null")) {
				as.images[i] = Tool.loadResImage(true, imageFiles[i]);
			}
		}
		as.frameDatas = new FrameData[as.getFrameSet().size()];
		as.getFrameSet().copyInto(as.frameDatas);
		as.actionDatas = new AnimationData[as.getAnimationSet().size()];
		as.getAnimationSet().copyInto(as.actionDatas);
		as.actionNum = as.actionDatas.length;
		return as;
	}

	/**
	 * Draws the frame of the action that the time picks, looping over the action.
	 */
	public void drawFrameCycle(Graphics g, int actionIndex, int time, float x, float y, boolean bMirror) {
		// The time is handed on unchanged, and drawAnimationCycle does the looping over the
		// action's length.
		drawAnimationCycle(g, images, actionIndex, time, x, y, 1, 0, bMirror, 1);
	}

	/**
	 * The width of the action's first frame; an index past the actions uses action 0, as
	 * StyledText draws it.
	 */
	public int getWidthOfAction(int actionIndex) {
		// Example: with 5 actions, index 7 measures the first frame of action 0.
		if (actionIndex >= actionNum) {
			actionIndex = 0;
		}
		return getEdgeRect(actionDatas[actionIndex].getAnimationFrame(0).getFrameData(), false).width;
	}

	/**
	 * The box around the frame's image pieces.
	 */
	public Rectangle getEdgeRect(FrameData frame, boolean bMirror) {
		// The zero starting values are overwritten by the first piece through the i == 0 tests.
		// Pieces lying only at x 20..50 therefore give x 20 and width 30, not a box stretched back
		// to 0. A frame with no pieces gives an empty box at the origin.
		int minX = 0, minY = 0, maxX = 0, maxY = 0;
		for (int i = 0; i < frame.getFrameRectSet().size(); i++) {
			FrameRect fr = frame.getFrameRect(i);
			int x1 = fr.x;
			int y1 = fr.y;
			// The right edge uses the piece's scaled width, truncated to an int: a 15-wide image
			// at scaleX 1.5 reaches x + 22.
			int x2 = fr.x + (int) (fr.imageRect.width * fr.scaleX);
			int y2 = fr.y + (int) (fr.imageRect.height * fr.scaleY);
			if (i == 0 || x1 < minX) minX = x1;
			if (i == 0 || y1 < minY) minY = y1;
			if (i == 0 || x2 > maxX) maxX = x2;
			if (i == 0 || y2 > maxY) maxY = y2;
		}
		Rectangle r = new Rectangle();
		r.x = minX;
		r.y = minY;
		r.width = maxX - minX;
		r.height = maxY - minY;
		return mirror(r, bMirror);
	}

	public Rectangle getBodyRect(FrameData frame, boolean bMirror) {
		return mirror(frame.bodyRect, bMirror);
	}

	public Rectangle getAttackRect(FrameData frame, boolean bMirror) {
		return mirror(frame.attackRect, bMirror);
	}

	/**
	 * A copy of the rect, flipped around x = 0 when mirrored: x 10..30 becomes -30..-10.
	 */
	private static Rectangle mirror(Rectangle src, boolean bMirror) {
		Rectangle r = new Rectangle();
		r.x = bMirror ? -(src.x + src.width) : src.x;
		r.y = src.y;
		r.width = src.width;
		r.height = src.height;
		return r;
	}
}
