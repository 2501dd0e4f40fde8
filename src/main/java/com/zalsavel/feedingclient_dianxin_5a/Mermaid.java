/*
 * Moves an animated mermaid in a straight line from a start point to an end point over 6000 ms of
 * update time. Along the way it raises a reward flag at evenly spaced moments centred on the trip.
 * setPos sets the path and init revives the mermaid with the reward count and spacing. cycle
 * advances both the position and the rewards, and the caller reads and clears the flag through
 * isbReward and setbReward.
 */
package com.zalsavel.feedingclient_dianxin_5a;

import a5game.lucidanimation.AnimationFile;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Mermaid extends MapElement{
	
	public AnimationFile mermaidAnimationFile;
	public Image[] mermaidImages;
	public boolean bDead;
	
	private static final int TIME=6000;
	private float startX;
	private float startY;
	private float endX;
	private float endY;
	private static final int INTIME=0;
	
	private int count;
	private int rewardNum;
	private boolean bReward;
	private int rewardIntervalTime;
	private int rewardCount;
	private int rewardStartTime;
	
	public Mermaid(AnimationFile animationFile,Image[] images){
		die();
		initRes(animationFile,images);
	}
	
	private void initRes(AnimationFile animationFile,Image[] images){
		this.mermaidAnimationFile=animationFile;
		this.mermaidImages=images;
	}
	
	public void setPos(float startX,float startY,float endX,float endY){
		this.startX=startX;
		this.startY=startY;
		mapX=this.startX;
		mapY=this.startY;
		this.endX=endX;
		this.endY=endY;
	}
	
	/**
	 * Starts the path time from 0, so a mermaid can run another path after setPos.
	 */
	public void init(int rewardNum,int rewardIntervalTime){
		bDead=false;
		count=0;
		rewardCount=0;
		this.rewardNum=rewardNum;
		this.rewardIntervalTime=rewardIntervalTime;
		// This centres the reward times within the trip: 3 rewards every 1000 ms start at (6000 -
		// 2000) / 2 = 2000, giving rewards at 2000, 3000 and 4000.
		rewardStartTime=(TIME-(this.rewardNum-1)*this.rewardIntervalTime)/2+INTIME;
	}
	
	@Override
	public void draw(Graphics g, float viewMapX, float viewMapY, float dx,
			float dy) {
		if(!bDead){
			float absMapX=mapX+viewMapX+dx;
			float absMapY=mapY+viewMapY+dy;
			mermaidAnimationFile.drawAnimationCycle(g, mermaidImages, 0, count, absMapX, absMapY, 1, 0f, true,1);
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
			count++;
			int time=count*Game.MILLIS_PRE_UPDATE;
			// The end test uses mapX from the previous cycle, and the position is still updated in
			// the cycle where the mermaid dies.
			if(time>=TIME&&mapX<=endX){
				die();
			}
			mapX=startX+(float)time/TIME*(endX-startX);
			mapY=startY+(float)time/TIME*(endY-startY);
			// At most one reward is raised per cycle; the flag stays true until the caller clears
			// it, and init does not clear it.
			if(rewardCount<rewardNum&&time>=(rewardStartTime+rewardIntervalTime*rewardCount)){
				bReward=true;
				rewardCount++;
			}
		}
	}

	public boolean isbReward() {
		return bReward;
	}

	public void setbReward(boolean bReward) {
		this.bReward = bReward;
	}

}
