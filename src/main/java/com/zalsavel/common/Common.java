/*
 * Holds the screen and view metrics as mutable statics that the whole game reads. The defaults
 * give the 480x320 layout and its asset folder until something assigns new values.
 */
package com.zalsavel.common;

/**
 * Screen and view sizes shared by the game. GameView sets them when its surface is made: the
 * game draws in view units (480x320 or 800/854x480), scaled by viewScaleX/Y to the screen and
 * centred by viewOffX/Y (in view units).
 */
public class Common {

	public static int screenWidth;
	public static int screenHeight;

	public static int viewWidth = 480;
	public static int viewHeight = 320;

	public static int viewOffX = 0;
	public static int viewOffY = 0;

	public static float viewScaleX = 1f;
	public static float viewScaleY = 1f;

	/** The asset folder of the current view size, ending in '/'. */
	public static String preAssets = "320480/";
}
