/*
 * Shows a pop-up hint, a fish image centred on a background, that grows out of the background's
 * bottom-right corner, holds, then shrinks away. A new hint starts dead. Both initRes and init
 * must come before setPos, because setPos ignores a dead hint and needs the image sizes. cycle
 * runs a three-state zoom machine, and draw scales everything about the anchor.
 */
package com.zalsavel.feedingclient_dianxin_5a;

import com.zalsavel.common.Tool;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Hint extends MapElement{
	private Image bgImg;
	private Image fishImg;
	private int bgWidth;
	private int bgHeight;
	private int fishWidth;
	private int fishHeight;
	
	private float bgX;
	private float bgY;
	private float fishX;
	private float fishY;
	private float zoom;
	
	private int state;
	private static final int S_ZOOMIN=0;
	private static final int S_HINT=1;
	private static final int S_ZOOMOUT=2;
	private int count;
	private static final int time=3000;
	public boolean bDead;
	
	public Hint(){
		die();
	}
	
	/**
	 * zoom is not reset here, so zooming in starts from where the last run ended, which is 0 after
	 * a full zoom-out.
	 */
	public void init(){
		state =S_ZOOMIN;
		count=0;
		bDead=false;
	}
	
	public void initRes(Image bgImg,Image fishImg){
		this.bgImg=bgImg;
		bgWidth=this.bgImg.getWidth();
		bgHeight=this.bgImg.getHeight();
		this.fishImg=fishImg;
		fishWidth=this.fishImg.getWidth();
		fishHeight=this.fishImg.getHeight();
		
	}
	
	public void relRes(){
		bgImg=null;
		fishImg=null;
	}
	
	// 提示背景的右下角位于(mapX, mapY)
	public void setPos(float mapX,float mapY){
		if(!bDead){
			this.mapX=mapX;
			this.mapY=mapY;
			bgX=this.mapX-bgWidth;
			bgY=this.mapY-bgHeight;
			fishX=bgX+bgWidth/2-fishWidth/2;
			fishY=bgY+bgHeight/2-fishHeight/2;
		}
	}
	
	@Override
	public void draw(Graphics g, float viewMapX, float viewMapY, float dx,
			float dy) {
		if(!bDead){
			float absMapX=mapX+viewMapX+dx;
			float absMapY=mapY+viewMapY+dy;
			float absBgX=bgX+viewMapX+dx;
			float absBgY=bgY+viewMapY+dy;
			float absFishX=fishX+viewMapX+dx;
			float absFishY=fishY+viewMapY+dy;
			g.save();
			// Scaling about (mapX, mapY), the background's bottom-right corner, makes the hint
			// grow from that corner and shrink back into it.
			g.scale(zoom, zoom,absMapX,absMapY);
			if(bgImg!=null){
				Tool.drawImage(g, bgImg, absBgX, absBgY, 1,1,false,0f,false,false,1f);
			}
			if(fishImg!=null){
				Tool.drawImage(g, fishImg, absFishX, absFishY, 1,1,false,0f,false,false,1f);
			}
			
			g.restore();
		}
	}
	
	@Override
	public boolean isInScreen(float viewMapX, float viewMapY, float viewWidth,
			float viewHeight) {
		return true;
	}

	public void die() {
		bDead = true;
	}

	public boolean isDead() {
		return bDead;
	}

	@Override
	public void cycle() {
		if(!bDead){
			switch(state){
			case S_ZOOMIN:
				// Steps of 0.1 reach the 1.2 cap in about twelve cycles.
				zoom+=0.1f;
				if(zoom>=1.2f){
					zoom=1.2f;
					state=S_HINT;
				}
				break;
			case S_HINT:
				count++;
				// The hint holds until count times Game.MILLIS_PRE_UPDATE reaches 3000, then zooms
				// out by 0.1 per cycle until it dies at 0.
				if(count*Game.MILLIS_PRE_UPDATE>=time){
					state=S_ZOOMOUT;
				}
				break;
			case S_ZOOMOUT:
				zoom-=0.1f;
				if(zoom<=0){
					zoom=0;
					die();
				}
				break;
			}
		}
	}



}
