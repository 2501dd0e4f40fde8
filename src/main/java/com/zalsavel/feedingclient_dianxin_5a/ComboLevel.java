/*
 * Shows a popup image at a position held inside the view, runs it through a zoom state machine,
 * and then kills it. The constructor starts the zoom at 0, records the image size and clamps the
 * position. cycle moves through IN, SHOWIN, SHOW, SHOWOUT and OUT: the zoom grows to 1.6, falls to
 * 1, holds for SHOWTIME milliseconds of updates, swells to 1.6 again, then shrinks to 0 and calls
 * die(). draw and cycle do nothing once bDead is set.
 */
package com.zalsavel.feedingclient_dianxin_5a;

import com.zalsavel.common.Common;
import com.zalsavel.common.Tool;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Combo === NICE
 */
public class ComboLevel extends MapElement
{
	public Image image;
	private Game ga;
	private int width;//图片宽	
	private int height;//图片高		
	private float zoom; //公用缩放
	public static final int IN = 0;
	public static final int SHOWIN = 1;
	public static final int SHOW = 2;
	public static final int SHOWOUT = 3;
	public static final int OUT = 4;
	/**
	 * SHOWTIME is in milliseconds and is compared with showCount times the update interval.
	 */
	private static final float SHOWTIME= 1000;
	private static final float ZOOMSPEED = 0.4f;
	private int state;
	private int showCount;
	public boolean bDead;            // 死亡标记

	public ComboLevel(Game game, Image image, float x, float y) {
		ga = game;
		zoom = 0;
		initRes(image);
		init(x, y);
	}

	public void initRes(Image image)
	{
		this.image = image;
		width = this.image.getWidth();
		height = this.image.getHeight();
	}
	
	public void init(float x, float y) {
		mapX = x;
		mapY = y;
		// The top-left corner is clamped so the whole image stays inside the view. For example,
		// with a view width of 800 and an image width of 200, x 700 becomes 600 and x -5 becomes
		// 0.
		if (mapX <= 0) 
		{
			mapX = 0;
		}
		else if (mapX + width >= Common.viewWidth) 
		{
			mapX = Common.viewWidth - width;
		}
		
		if (mapY <= 0) 
		{
			mapY = 0;
		}
		else if (mapY + height >= Common.viewHeight) 
		{
			mapY = Common.viewHeight - height;
		}
		
		state = IN;
	}
	
	@Override
	public void draw(Graphics g, float viewMapX, float viewMapY, float px, float py) {
		if(!bDead)
		{
			float drawX = mapX + viewMapX + px;
			float drawY = mapY + viewMapY + py;
			Tool.drawImage(g, image, drawX, drawY, zoom, zoom, true, 0, false, false, 1);
		}
	}

	public boolean isInScreen(float viewMapX, float viewMapY, float viewWidth, float viewHeight) {
		return Tool.isRectIntersected(mapX, mapY, width, height, viewMapX, viewMapY, viewWidth, viewHeight);
	}
	
	public void die() {
		bDead = true;
	}
	
	public boolean isDead(){
		return bDead;
	}


	@Override
	public void cycle() {
		if(!bDead)
		{
			switch(state)
			{
			case IN:
				// From 0, steps of 0.4 give 0.4, 0.8, 1.2 and 1.6, so the grow takes about four
				// cycles before the clamp.
				zoom += ZOOMSPEED;
				if(zoom >= 1.6f)
				{
					zoom = 1.6f;
					state = SHOWIN;
				}
				break;
			case SHOWIN:
				zoom -= ZOOMSPEED;
				if(zoom <= 1f)
				{
					zoom = 1f;
					state = SHOW;
				}
				break;
			case SHOW:
				showCount++;
				// The hold lasts as many cycles as needed to cover 1000 ms. With a 50 ms interval,
				// for example, that is 20 cycles.
				if(showCount * Game.MILLIS_PRE_UPDATE >= SHOWTIME)
				{
					state = SHOWOUT;
				}
				break;
			case SHOWOUT:
				zoom += ZOOMSPEED;
				if(zoom >= 1.6f)
				{
					zoom = 1.6f;
					state = OUT;
				}
				break;
			case OUT:
				zoom -= ZOOMSPEED;
				// Shrinking from 1.6 to 0 takes about four cycles. die() then stops all further
				// updates and drawing.
				if(zoom <= 0f)
				{
					zoom = 0f;
					die();
				}
				break;
			}

		}
	}
}
