/*
 * Sets the contract every map object fills in: cycle advances it, isInScreen tests it against a
 * view rectangle given by map origin and size, and draw paints it.
 */
package com.zalsavel.feedingclient_dianxin_5a;

import javax.microedition.lcdui.Graphics;

/**
 * Base of everything placed on the map: a map position, dead and in-screen marks, a per-tick
 * update and a draw at the position shifted by the view's map offset and a shake offset.
 */
public abstract class MapElement {

	public float mapX;
	public float mapY;
	public boolean bDead;
	public boolean bInScreen;

	public abstract void cycle();

	public abstract void draw(Graphics g, float viewMapX, float viewMapY, float dx, float dy);

	public abstract boolean isInScreen(float viewMapX, float viewMapY, float viewWidth, float viewHeight);
}
