/*
 * Animates a number drawn beside an icon, in one of two modes chosen by the constructor. HP mode
 * flies the number in a straight line toward a destination at STEP units per cycle and ends when
 * it arrives. Score mode rises into place while fading in, holds, then rises again while fading
 * out. Callers run cycle once per update and draw once per frame, and both stop once bDead is set.
 */
package com.zalsavel.feedingclient_dianxin_5a;

import com.zalsavel.common.Common;
import com.zalsavel.common.Tool;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FlyNum{
	public byte type;
	public static final byte N_HP  =0;
	public static final byte N_SCORE  =1;
	public int number;
	public Image numImg;
	private int numWidth;
	private int numHeight;
	float posX, initPosX;
	float posY, initPosY;
	float desPosX;
	float desPosY;
	public static final int STEP=12;
	boolean bDead;
	private Image symbolImg;
	private int symbolWidth;
	private int symbolHeight;
	// 用于type=1时
	public static final byte ACTION_APPEAR=0;
	public static final byte ACTION_STAY=1;
	public static final byte ACTION_DISAPPEAR=2;
	private static final int BONUSTIME=1000;//动画维持时间
	
	
	private byte state;
	int count;
	public static final int STEP_Y=5;
	private float[] bonusYs;
	private float alpha;
	private static float dy=50f;
	
	private static float zoom=1.3F;
	private static float speedY=10f;
	
	// 飞向目标位置的数字
	public FlyNum(int num,Image numImg,float posX,float posY,float desPosX,float desPosY,Image symbolImg){
		type=N_HP;
		number=num;
		this.numImg=numImg;
		numWidth=this.numImg.getWidth()/10;
		numHeight=this.numImg.getHeight();
		this.posX=posX;
		this.initPosX=posX;
		this.posY=posY;
		this.initPosY=posY;
		this.desPosX=desPosX;
		this.desPosY = desPosY;
		this.bDead=false;
		this.symbolImg=symbolImg;
		this.symbolWidth=this.symbolImg.getWidth();
		this.symbolHeight=this.symbolImg.getHeight();
		
	}
	public FlyNum(int num,Image numImg,float posX,float posY,Image symbolImg){
		type=N_SCORE;
		number=num;
		this.numImg=numImg;
		numWidth=this.numImg.getWidth()/10;
		numHeight=this.numImg.getHeight();
		this.bDead=false;
		this.symbolImg=symbolImg;
		this.symbolWidth=this.symbolImg.getWidth();
		this.symbolHeight=this.symbolImg.getHeight();
		this.posX=posX;
		
		
		
		// Score mode uses three Y stops: 50 below the centred position, the resting position, and
		// 50 above it. For example, posY 200 with numHeight 20 gives stops of 240, 190 and 140,
		// and the number starts at 240.
		bonusYs = new float[3];
		bonusYs[0]=posY-numHeight/2+dy;
		bonusYs[1]=posY-numHeight/2;
		bonusYs[2]=posY-numHeight/2-dy;
		this.posY=bonusYs[0];
		state=ACTION_APPEAR;
	}
	
	public void cycle(){
		if(bDead){
			return;
		}
		count++;
		if(type==N_HP){
			// 如果位置相同,就不用改变
			float dx=desPosX-posX;
			// These locals shadow the static dy and speedY only in this branch, while the score
			// branch uses the statics 50 and 10.
			float dy=desPosY-posY;
			float speedX=0, speedY=0;
			float distance=(float) Math.sqrt(dx*dx+dy*dy);
			// Dividing by distance makes each step STEP long toward the target; at zero distance
			// both speeds stay 0 and the arrival test below ends the number.
			if(distance!=0){
				speedX=STEP*dx/distance;
				speedY=STEP*dy/distance;
			}
			// 修改XY坐标
			if (posX < desPosX) {
				posX += speedX;
				if (posX > desPosX) {
					posX = desPosX;
				}
			} else if (posX > desPosX) {
				posX += speedX;
				if (posX < desPosX) {
					posX = desPosX;
				}
			}
			if (posY < desPosY) {
				posY += speedY;
				if (posY > desPosY) {
					posY = desPosY;
				}
			} else if (posY > desPosY) {
				posY += speedY;
				if (posY < desPosY) {
					posY = desPosY;
				}
			}
			//坐标已经重合，则消失
			if ((Tool.getAbs(posX - desPosX) < 0.05f && 
					Tool.getAbs(posY - desPosY) < 0.05f)) {
				die();
			}
		}else if(type==N_SCORE){
			switch(state){
			case ACTION_APPEAR:
				// Alpha is taken before the move, so going from 240 to 190 at 10 per cycle it
				// reads 0, 0.2, 0.4, 0.6 and 0.8, then is set to 1 on arrival.
				alpha=(dy-Tool.getAbs(posY-bonusYs[1]))/dy;
				posY-=speedY;
				if(posY<=bonusYs[1]){
					alpha=1;
					posY=bonusYs[1];
					state=ACTION_STAY;
				}
				break;
			case ACTION_STAY:
				// count runs from construction, so the 1000 ms hold includes the cycles spent
				// appearing.
				if(count*Game.MILLIS_PRE_UPDATE>=BONUSTIME){
					state=ACTION_DISAPPEAR;
				}
				break;
			case ACTION_DISAPPEAR:
				// The same formula now falls from 1 toward 0 as the number climbs from the resting
				// stop to the top stop.
				alpha=(dy-Tool.getAbs(posY-bonusYs[1]))/dy;
				posY-=speedY;
				if(posY<=bonusYs[2]){
					alpha=0;
					posY=bonusYs[2];
					die();
				}
				break;
			}
		}
		
		
	}
	
	private void die(){
		bDead=true;
		
		
	}
	
	public void draw(Graphics g, float viewMapX, float viewMapY,
			float dx, float dy){
		if (!bDead && numImg!=null) {
			float absX=posX+viewMapX+dx;
			float absY=posY+viewMapY+dy;
			float symbolX=posX+viewMapX+dx-symbolWidth;
			// The icon sits just left of posX and is centred on the number's height.
			float symbolY=posY+viewMapY+dy+numHeight/2-symbolHeight/2;
			if(type==N_HP){
				g.save();
				// HP numbers are clipped to the area below y = 50, and save and restore keep that
				// clip from affecting later drawing.
				g.setClip(0, 50, Common.viewWidth,
						Common.viewHeight);
				if(number<0){
					Tool.drawImage(g, symbolImg, symbolX, symbolY, 0);
					Tool.drawNum(g,numImg,-number,absX,absY,0);
				}else{
					Tool.drawImage(g, symbolImg, symbolX, symbolY, 0);
					Tool.drawNum(g,numImg,number,absX,absY,0);
				}
				g.restore();
			}else if(type==N_SCORE){
				Tool.drawImage(g, symbolImg, symbolX, symbolY, 0);
				Tool.drawNum(g,numImg,number,absX,absY,0,1,1,false,0,false,false,alpha);
			}
			
		}
	}
	
	

	
	
	
}
