/*
 * Plays one action of an ActionSet once at a fixed map position and then marks itself dead. The
 * constructor turns the act id into an action index and uses that action's frame count as the
 * lifetime. cycle advances a frame counter that both draw and the death check read. isInScreen
 * returns the stored flag, which starts true, instead of testing the view.
 */
package com.zalsavel.feedingclient_dianxin_5a;

import com.zalsavel.action.ActionSet;
import com.zalsavel.common.Tool;

import javax.microedition.lcdui.Graphics;

public class Bubble extends MapElement
{
	private int bubbleTime; //冰效果 时间
	public static final byte ACT_UI = 0;
	public static final byte ACT_PROPS = 1; //吃到道具
	public static final byte ACT_EAT = 2; //吃到怪物加球效果	
	boolean bInScreen = true;
	private ActionSet bubbleAS;
	private int bubbleIndex; //冰显示图片index
	private short bubbleToTalTime;	  //冰总时间
	public byte actID;
	public Bubble(ActionSet as, float x, float y, byte id) {
		bubbleAS = as;
		mapX = x;
		mapY = y;
		actID = id;
		// Each act id uses the action with the same index. An id outside 0..2 leaves bubbleIndex
		// at its default of 0.
		switch(actID)
		{
		case ACT_UI:
			bubbleIndex = 0;
			break;
		case ACT_PROPS:
			bubbleIndex = 1;
			break;
		case ACT_EAT:
			bubbleIndex = 2;
			break;
		}
		// The lifetime is the frame count. Because the counter grows only on every second global
		// tick, an action with 12 frames lives about 24 ticks.
		bubbleToTalTime = bubbleAS.actionDatas[bubbleIndex].frameNum;
	}


	@Override
	public void cycle() {
		// The counter moves only on even Tool.countTimes, so the animation runs at half the tick
		// rate.
		if(Tool.countTimes % 2 == 0)
			bubbleTime++;
		if (bubbleTime >= bubbleToTalTime) {
			bDead = true;
		}
	}

	@Override
	public void draw(Graphics g, float viewMapX, float viewMapY, float px, float py) {
		float drawX = mapX + viewMapX + px;
		float drawY = mapY + viewMapY + py;
		bubbleAS.drawFrameCycle(g, bubbleIndex, bubbleTime, drawX, drawY, false);
	}

	@Override
	public boolean isInScreen(float viewMapX, float viewMapY, float viewWidth, float viewHeight) {
		return bInScreen;
	}
}
