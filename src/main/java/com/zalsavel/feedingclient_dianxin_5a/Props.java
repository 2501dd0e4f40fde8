/*
 * An item that moves over the map and is drawn either from images with a looping star or bubble
 * effect or, for type 05, from its own action set. The action-set constructor builds a playfield
 * rectangle and sets up a timed move that slows to a stop and then speeds up vertically. The image
 * constructors place the item at the top or below the view, and initData gives it a constant
 * vertical speed. cycle moves the item once per update, and draw renders it around (mapX, mapY).
 */
package com.zalsavel.feedingclient_dianxin_5a;

import com.zalsavel.action.ActionSet;
import com.zalsavel.common.Common;
import com.zalsavel.common.Rectangle;
import com.zalsavel.common.Tool;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Props extends MapElement {

	public static final byte PROPS_TYPE_00 = 0;
	public static final byte PROPS_TYPE_01 = 1;
	public static final byte PROPS_TYPE_02 = 2;
	public static final byte PROPS_TYPE_03 = 3;
	public static final byte PROPS_TYPE_04 = 4;
	public static final byte PROPS_TYPE_05 = 5;

	private static final int S_MOVE = 0;
	private static final int S_SHAKE = 1;
	private static final int S_LEAVE = 2;

	public int propsType;
	Image[] imgs;
	private int props4Rotation;
	private int props4BgWidth;
	private int props4BgHeight;
	public int bodyWidth;
	public int bodyHeight;
	public ActionSet starAS;
	public ActionSet bubbleAS;
	private int effectIndex;
	private int effectTime;
	private short effectToTalTime;
	/**
	 * props5
	 */
	private int state;
	private int count;
	private int moveTime;
	Image propsImg;

	private float speedX;
	private float speedY;
	private float endSpeedY;
	private float propsDy;
	private Rectangle uiRect;

	/**
	 * These fields are static, so each action-set construction overwrites the map size for every
	 * instance.
	 */
	public static int mapWidth;
	public static int mapHeight;
	public static int uiTopHeight;
	private int uiWidth = Common.viewWidth;
	private int uiHeight = Common.viewHeight;

	public Rectangle propsRect;
	ActionSet propsAS;

	int attackWidth;
	int attackHeight;
	int attackDx;
	int attackDy;

	public Props(int propsType, ActionSet as, float mapX, float mapY,
			float speedX, float speedY, float endSpeedY, int moveTime) {
		// Picks the playfield size for the small or large view and centres it, with the top bar
		// removed. For example, an 800x480 view gives x = 400 - 590 = -190, y = 240 - 320 + 80 =
		// 0, width 1180 and height 560.
		if (Common.viewHeight == 320) {
			mapWidth = 787;
			mapHeight = 427;
			uiTopHeight = 53;
		} else {
			mapWidth = 1180;
			mapHeight = 640;
			uiTopHeight = 80;
		}
		uiRect = new Rectangle();
		uiRect.x = uiWidth / 2 - mapWidth / 2;
		uiRect.y = uiHeight / 2 - mapHeight / 2 + uiTopHeight;
		uiRect.width = mapWidth;
		uiRect.height = mapHeight - uiTopHeight;

		this.propsType = propsType;
		this.propsAS = as;
		this.mapX = mapX;
		this.mapY = mapY;
		// Speeds are given for an 800x480 view and are scaled to the current one.
		this.speedX = Common.viewWidth * speedX / 800;
		this.speedY = Common.viewHeight * speedY / 480;
		this.endSpeedY = Common.viewHeight * endSpeedY / 480;

		this.propsRect = this.propsAS.frameDatas[0].bodyRect;
		this.moveTime = moveTime;
		// A non-positive moveTime skips the move phase, and the given horizontal speed then stays
		// in effect.
		if (this.moveTime <= 0) {
			setState(S_LEAVE);
		} else {
			setState(S_MOVE);
		}
	}

	public Props(byte propsType, Image[] props4Imgs, int x,
			ActionSet setStarAS, ActionSet setBubbleAS) {
		this.propsType = propsType;
		this.imgs = props4Imgs;
		this.mapX = x;

		if (this.propsType == PROPS_TYPE_00) {
			this.mapY = 0;
		} else {
			// Items other than type 00 start 100 scaled units below the view's bottom edge; type
			// 00 starts at the top.
			this.mapY = this.uiHeight + 100f * Common.viewHeight / 480f;
		}

		this.props4BgWidth = imgs[0].getWidth();
		this.props4BgHeight = imgs[0].getHeight();
		this.bodyWidth = imgs[1].getWidth();
		this.bodyHeight = imgs[1].getHeight();
		this.starAS = setStarAS;
		this.bubbleAS = setBubbleAS;
		initEffect();
		initData();
	}

	public Props(int propsType, Image propsImage, float x, ActionSet setStarAS,
			ActionSet setBubbleAS) {
		this.propsType = propsType;
		this.propsImg = propsImage;
		this.mapX = x;

		if (this.propsType == PROPS_TYPE_00) {
			this.mapY = 0;
		} else {
			this.mapY = this.uiHeight + 100f * Common.viewHeight / 480f;
		}

		this.bodyWidth = propsImg.getWidth();
		this.bodyHeight = propsImg.getHeight();
		this.starAS = setStarAS;
		this.bubbleAS = setBubbleAS;
		initEffect();
		initData();
	}

	private void initEffect() {

		effectIndex = 0;
		effectToTalTime = starAS.actionDatas[effectIndex].frameNum;
	}

	public void initData() {
		attackWidth = bodyWidth - 16;// 碰撞区域两侧各收窄8
		attackHeight = bodyHeight;
		attackDx = 8;
		attackDy = 0;
		if (propsType == PROPS_TYPE_00) {
			// Type 00 falls and every other image item rises, at 3 units per cycle scaled by view
			// height.
			speedY = 3f * Common.viewHeight / 480f;
		} else {
			speedY = -3f * Common.viewHeight / 480f;
		}
	}

	@Override
	public void cycle() {

		float tempSpeedX = speedX;
		float tempSpeedY = speedY;

		// The effect animation advances only on even global ticks, so it runs at half the update
		// rate.
		if (Tool.countTimes % 2 == 0) {
			effectTime++;
		}

		switch (propsType) {

		case PROPS_TYPE_04:
			props4Rotation = props4Rotation + 4;
			// A rising type 04 stops moving vertically once it reaches the middle of the view.
			if (this.mapY <= this.uiHeight / 2) {
				tempSpeedY = 0;
			}
			break;

		case PROPS_TYPE_05:
			count++;
			int time = count * Game.MILLIS_PRE_UPDATE;
			switch (getState()) {
			case S_MOVE:
				if (time >= moveTime) {
					time = moveTime;
					setState(S_LEAVE);
					tempSpeedX = speedX = 0;
					tempSpeedY = speedY = 0;
				}
				// Speed falls linearly to zero over moveTime: with speedX 10 and moveTime 1000,
				// the cycle at 500 ms moves 10 + 0.5 × -10 = 5. On the last move cycle, time is
				// capped and both speeds are zeroed first, so that step is 0.
				tempSpeedX = speedX + ((float) time / moveTime) * (-speedX);
				tempSpeedY = speedY + ((float) time / moveTime) * (-speedY);

				// These clamps keep the collision rectangle inside uiRect, but they act on the
				// previous position; this cycle's step is added after the switch.
				if (mapX + propsRect.x <= uiRect.x) {
					mapX = uiRect.x - propsRect.x;
				}
				if (mapX + propsRect.x + propsRect.width >= uiRect.x
						+ uiRect.width) {
					mapX = (uiRect.x + uiRect.width)
							- (propsRect.x + propsRect.width);
				}
				if (mapY + propsRect.y <= uiRect.y) {
					mapY = uiRect.y - propsRect.y;
				}
				if (mapY + propsRect.y + propsRect.height >= uiRect.y
						+ uiRect.height) {
					mapY = (uiRect.y + uiRect.height)
							- (propsRect.y + propsRect.height);
				}

				break;

			case S_LEAVE:
				// Vertical speed grows by 1 per cycle up to endSpeedY, and since tempSpeedY was
				// read earlier, the new speed takes effect on the next cycle.
				speedY = speedY + 1;
				if (speedY >= endSpeedY) {
					speedY = endSpeedY;
				}
				break;

			}
			break;

		}
		mapX += tempSpeedX;
		mapY += tempSpeedY;

	}

	@Override
	public void draw(Graphics g, float viewMapX, float viewMapY, float dx,
			float dy) {

		float absMapX = mapX + viewMapX + dx;
		float absMapY = mapY + viewMapY + dy;
		// Type 05 draws its action set at half the update rate; the other types draw the effect
		// first and then the image centred on the position.
		if (propsType != PROPS_TYPE_05) {

			if (propsType != PROPS_TYPE_00) {
				starAS.drawFrameCycle(g, 0, effectTime, absMapX, absMapY, false);
			} else {
				bubbleAS.drawFrameCycle(g, 1, effectTime, absMapX, absMapY
						- bodyHeight / 2, false);
			}
			// Type 04 draws a rotating background from imgs[0] beneath the fixed body from
			// imgs[1].
			if (propsType != PROPS_TYPE_04) {
				Tool.drawImage(g, propsImg, absMapX - bodyWidth / 2, absMapY
						- bodyHeight / 2, 0);
			} else {
				// 转动
				Tool.drawImage(g, imgs[0], absMapX - props4BgWidth / 2, absMapY
						- props4BgHeight / 2, 1, 1, true, props4Rotation, true,
						false, 1f);
				// 本体
				Tool.drawImage(g, imgs[1], absMapX - bodyWidth / 2, absMapY
						- bodyHeight / 2, 0);
			}

		} else {
			propsAS.drawFrameCycle(g, 0, (count) / 2, absMapX, absMapY
					+ propsDy, false);
		}
	}

	/**
	 * 道具是否在视野范围内
	 */
	@Override
	public boolean isInScreen(float viewMapX, float viewMapY, float viewWidth,
			float viewHeight) {
		// Type 05 tests its collision rectangle offset from the position; the other types test a
		// body-sized box with (mapX, mapY) as its corner.
		if (propsType == PROPS_TYPE_05) {
			return Tool.isRectIntersected(mapX + propsRect.x, mapY
					+ propsRect.y, propsRect.width, propsRect.height, viewMapX,
					viewMapY, viewWidth, viewHeight);
		} else {
			return Tool.isRectIntersected(mapX, mapY, bodyWidth, bodyHeight,
					viewMapX, viewMapY, viewWidth, viewHeight);
		}

	}

	public int getPropsType() {
		return propsType;
	}

	public void setPropsType(int propsType) {
		this.propsType = propsType;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
