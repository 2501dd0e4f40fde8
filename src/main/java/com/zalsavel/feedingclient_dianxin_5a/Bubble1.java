/*
 * Draws a floating bubble image at a random scale and moves it every cycle until die() sets bDead.
 * Its upward speed grows by a fixed random step every fifth cycle, so it rises faster and faster.
 * isInScreen tests the image's rectangle at its map position against the view.
 */
package com.zalsavel.feedingclient_dianxin_5a;

import com.zalsavel.common.Tool;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 泡泡效果
 */
public class Bubble1 extends MapElement
{
	boolean bInScreen = true;
	private Image image;
	int countTime;
	private int width;//图片宽	
	private int height;//图片高		
	private float speedX;//X速度	
	private float speedY;//Y速度
	private float zoom;
	private float aSpeed;
	//浮动
	public Bubble1(Image image, int x, int y) {
		// The image size is read once here for the screen test. The scale is drawn from
		// getNextFloat(0.5f, 1f), and the acceleration step from getNextFloat(0.1f, 0.5f).
		this.image = image;
		width = this.image.getWidth();
		height = this.image.getHeight();
		mapX = x;
		mapY = y;
		zoom = Tool.getNextFloat(0.5f, 1f);
		aSpeed = Tool.getNextFloat(0.1f, 0.5f);
	}


	@Override
	public void cycle() {
		if(!bDead)
		{
			countTime++;
			// Speed rises only on every fifth cycle. For example, with aSpeed 0.3, speedY is 0.6
			// after ten cycles, so the bubble rises 0.6 units a cycle.
			if(countTime % 5 == 0)
			{
				speedY += aSpeed;
			}
			
			mapX+=  speedX;
			// speedY is subtracted, so a positive speed moves the bubble up the screen.
			mapY-=  speedY;
		}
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

	@Override
	public boolean isInScreen(float viewMapX, float viewMapY, float viewWidth, float viewHeight) {
		return Tool.isRectIntersected(mapX, mapY, width, height, viewMapX, viewMapY, viewWidth, viewHeight);
	}
	
	public void die() {
		bDead = true;
	}
}
