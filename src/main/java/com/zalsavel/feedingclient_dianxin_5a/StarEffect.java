/*
 * Renders and animates a burst of particles that all share one image. The constructor records the
 * direction and image size, creates ball and grain particles at a common point, and gives each one
 * a speed set by direction. Each cycle call moves the particles and fades alpha; for STAY it
 * instead shrinks ballZoom in place. Once both end conditions hold, the effect marks itself dead,
 * and after that draw and cycle do nothing.
 */
package com.zalsavel.feedingclient_dianxin_5a;

import com.zalsavel.common.Tool;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 星星产生的效果
 */
public class StarEffect extends MapElement {
	/**
	 * These values select the speed ranges in init and the branch taken in cycle.
	 */
	public static final int UP = 0;
	public static final int MIDDLE = 1;
	public static final int DOWN = 2;
	//原地不动，逐渐缩小消失
	public static final int STAY = 3;
	
	/**
	 * After fading starts, alpha drops by this much on each update, so it goes from 1 to 0 in
	 * about ten updates.
	 */
	private static final float ALPHASPEED = 0.1f;
	
	/**
	 * Time limit in milliseconds, compared with countTime times Game.MILLIS_PRE_UPDATE: moving
	 * effects start fading at 500 and die no earlier than 1000, and STAY lasts 500.
	 */
	private static final int COUNTTIMEMAX = 500;

	//记录已经过的更新次数
	int countTime;
	
	//当前是否在屏幕中
	boolean bInScreen = true;
	
	//是否已经死亡
	public boolean bDead;

	// 效果图片
	public Image image;
	//动画旋转角度
	private float rotation = Tool.getNextRnd(0, 360);
	//透明度
	private float alpha = 1;

	// 特效小球的个数
	private int ballNum, grainNum;
	// 特效小球的坐标、移动速度
	private float[][] ballXY, grainXY;
	
	private float[] ballSpeedX, ballSpeedY, grainSpeedX, grainSpeedY;
	/**
	 * Only ballZoom changes after construction, and only under STAY; grainZoom keeps its initial
	 * value.
	 */
	private float initBallZoom, initGrainZoom;
	
	private float ballZoom, grainZoom;

	// 图片的宽度、高度
	private int width, height;

	// 星星的方向
	int direction;

	// 初始HP
	public int hp;

	public StarEffect(int dir, Image image, float x, float y, int bNum,
			int gNum) {
		// Balls default to full size and grains to 0.6 scale.
		this(dir, image, x, y, bNum, gNum, 1f, .6f);
	}

	public StarEffect(int dir, Image image, float x, float y, int bNum,
			int gNum, float bZoom, float gZoom) {
		direction = dir;
		// Must run before init, which reads width and height.
		initRes(image);
		
		this.ballNum = bNum;
		this.grainNum = gNum;
		init(x, y);
		
		initBallZoom = bZoom;
		initGrainZoom = gZoom;
		
		ballZoom = initBallZoom;
		grainZoom = initGrainZoom;
	}

	/**
	 * 导入游戏资源
	 */
	public void initRes(Image image) {
		this.image = image;
		width = image.getWidth();
		height = image.getHeight();
	}

	/**
	 * 初始化相关数据
	 */
	public void init(float x, float y) {
		mapX = x;
		mapY = y;

		ballXY = new float[ballNum][2];
		grainXY = new float[grainNum][2];
		ballSpeedX = new float[ballNum];
		ballSpeedY = new float[ballNum];
		grainSpeedX = new float[grainNum];
		grainSpeedY = new float[grainNum];

		// 初始化小球的位置
		for (int i = 0; i < ballNum; i++) {
			// Every particle starts at the same point, shifted by half the image size using
			// integer division, so a width of 7 shifts it by 3.
			ballXY[i][0] = x - width / 2;
			ballXY[i][1] = y - height / 2;
		}
		
		for (int i = 0; i < grainNum; i++) {
			grainXY[i][0] = x - width / 2;
			grainXY[i][1] = y - height / 2;
		}

		// 初始化小球的移动速率
		switch (direction) {
		case UP:
			for (int j = 0; j < ballNum; j++) {
				ballSpeedX[j] = Tool.getNextFloat(-8f, 8f);
				// Y speed is between -20/3 and 4/3, which biases the balls toward negative y.
				ballSpeedY[j] = Tool.getNextFloat(-20f, 4f) / 3;
			}
			
			for (int j = 0; j < grainNum; j++) {
				grainSpeedX[j] = Tool.getNextFloat(-12f, 12f);
				grainSpeedY[j] = Tool.getNextFloat(-30f, 6f) / 3;
			}
			break;
		case MIDDLE:
			for (int j = 0; j < ballNum; j++) {
				ballSpeedX[j] = Tool.getNextFloat(-8f, 8f);
				ballSpeedY[j] = Tool.getNextFloat(-4f, 4f);
			}
			
			for (int j = 0; j < grainNum; j++) {
				grainSpeedX[j] = Tool.getNextFloat(-8f, 8f);
				grainSpeedY[j] = Tool.getNextFloat(-8f, 8f);
			}
			break;
		case DOWN:
			for (int j = 0; j < ballNum; j++) {
				ballSpeedX[j] = Tool.getNextFloat(-8f, 8f);
				// This mirrors UP: y speed is between -4/3 and 20/3, biased toward positive y.
				ballSpeedY[j] = Tool.getNextFloat(-4f, 20f) / 3;
			}
			
			for (int j = 0; j < grainNum; j++) {
				grainSpeedX[j] = Tool.getNextFloat(-12f, 12f);
				grainSpeedY[j] = Tool.getNextFloat(-6f, 30f) / 3;
			}
			break;
		case STAY:
			for (int j = 0; j < ballNum; j++) {
				ballSpeedX[j] = 0;
				ballSpeedY[j] = 0;
			}
			
			for (int j = 0; j < grainNum; j++) {
				grainSpeedX[j] = 0;
				grainSpeedY[j] = 0;
			}
			break;
		}
		
		hp = 1;
		
	}

	@Override
	public void draw(Graphics g, float viewMapX, float viewMapY, float dx,
			float dy) {
		if (bDead) {
			return;
		}

		// 在画布中画出特效图片
		for (int k = 0; k < ballNum; k++) {
			//贴图
			Tool.drawImage(g, image, ballXY[k][0], ballXY[k][1],
					ballZoom, ballZoom, true, rotation, true, false, alpha);
		}
		
		for (int k = 0; k < grainNum; k++) {
			//贴图
			Tool.drawImage(g, image, grainXY[k][0], grainXY[k][1],
					grainZoom, grainZoom, true, rotation, true, false, alpha);
		}
		
	}

	// 改变当前精灵死亡状态
	public void die() {
		bDead = true;
	}

	public boolean isDead() {
		return bDead;
	}

	// 每帧更新，特效小球位置变换
	@Override
	public void cycle() {
		if (bDead) {
			return;
		}
		
		countTime++;
		
		// 星星的坐标位置设置
		switch (direction) {
		case UP:
		case MIDDLE:
		case DOWN:
			// Elapsed time in milliseconds since creation.
			int ctMillis = countTime * Game.MILLIS_PRE_UPDATE;
			
			//透明度逐渐降低
			if (ctMillis >= COUNTTIMEMAX) {
				alpha -= ALPHASPEED;
				
				// Alpha can fall below 0 before 1000 ms; it is clamped to 0 only when the effect
				// dies.
				if (alpha <= 0 && ctMillis >= COUNTTIMEMAX * 2) {
					alpha = 0;
					//控制是否死亡
					die();
				}
			}
			
			//整体旋转
			rotation += 20;
			
			for (int l = 0; l < ballNum; l++) {
				// The x factor is (700 - ctMillis) / 500: 1.4 at 0 ms, 0 at 700 ms, and -0.6 at
				// 1000 ms, so x drift slows and then reverses, while y speed stays constant.
				ballXY[l][0] += ballSpeedX[l] * (COUNTTIMEMAX - ctMillis + COUNTTIMEMAX * 0.4f) / COUNTTIMEMAX;
				ballXY[l][1] += ballSpeedY[l];
			}
			
			for (int l = 0; l < grainNum; l++) {
				grainXY[l][0] += grainSpeedX[l] * (COUNTTIMEMAX - ctMillis + COUNTTIMEMAX * 0.4f) / COUNTTIMEMAX;
				grainXY[l][1] += grainSpeedY[l];
			}
			
			break;
		case STAY:
			ctMillis = countTime * Game.MILLIS_PRE_UPDATE;
			
			//大小逐渐缩小
			ballZoom = initBallZoom * (COUNTTIMEMAX - ctMillis) / COUNTTIMEMAX;
			
			//透明度逐渐降低
			alpha = (float)(COUNTTIMEMAX - ctMillis) / COUNTTIMEMAX;
			
			if (alpha <= 0 && ctMillis >= COUNTTIMEMAX) {
				alpha = 0;
				//控制是否死亡
				die();
			}
			
			break;
		}
		
	}
	
	@Override
	public boolean isInScreen(float vmx, float vmy, float viewWidth, float viewHeight) {
		// Tests only the anchor point and one image size, not where the particles have moved.
		return Tool.isRectIntersected(mapX, mapY, width, height, vmx, vmy, viewWidth, viewHeight);
	}

}
