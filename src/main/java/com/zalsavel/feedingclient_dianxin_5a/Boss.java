/*
 * A boss element that enters the map from a random side, moves across it for a time, then leaves
 * and waits off screen before coming back. cycle drives a two-state loop (S_IN, S_OUT) with tick
 * counters turned into milliseconds through Game.MILLIS_PRE_UPDATE. It also advances the bossAS
 * animation, moves the boss, and rebuilds its facing-dependent rectangles. Both cycle and draw
 * read bInScreen, so isInScreen must run every frame. Each entry first shows a pulsing sigh
 * marker. Collision helpers test the attack rectangle against enemies and the player, and an
 * invulnerable phase at zero hp grants a limited number of reward ticks before die is called.
 */
package com.zalsavel.feedingclient_dianxin_5a;

import a5game.common.media.XSound;

import com.zalsavel.action.ActionSet;
import com.zalsavel.common.Common;
import com.zalsavel.common.Rectangle;
import com.zalsavel.common.Tool;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Boss extends MapElement {
//--------------------------------------------------------------------------------------
	public static int mapWidth;
	/**
	 * Map size (with mapWidth) and top UI bar height in pixels, chosen by the constructor from
	 * Common.viewHeight; they are static, so all Boss instances share the last values set.
	 */
	public static int mapHeight;
	public static int uiTopHeight;
//--------------------------------------------------------------------------------------
	public static final byte ACT_STAND = 0;
	public static final byte ACT_TURN = 1;
	public static final byte ACT_EAT = 2;
	public static final byte ACT_BATTACTED = 3;
	/**
	 * S_IN while the boss crosses the map; S_OUT while it leaves and then waits off screen.
	 */
	public static final int S_IN = 1;
	public static final int S_OUT = 0;
	/**
	 * Durations in milliseconds: INTIME is time in S_IN after the marker, outTime the off-screen
	 * wait (static, reset per stage by the constructor), SIGHTIME how long the marker shows.
	 */
	private static final int INTIME = 1000;
	private static int outTime = 2000;
	private static final int SIGHTIME = 500;

	public byte actID;
	public Rectangle attackRect;// 当前攻击范围
//--------------------------------------------------------------------------------------
	String[] imageFiles = new String[4];
	public ActionSet bossAS;// Boss的ActionSet
	private int bossIndex;// 当前播放的动画帧的Index
	private int bossTime;// 循环值
	private short bossToTalTime;// 该帧的总循环周期数
	private int unbeatableCount = 0;
	/**
	 * Milliseconds of invulnerability while hp is still above 0.
	 */
	private int unbeatableTime = 1000;
//--------------------------------------------------------------------------------------
	private int stage;
	private int uiWidth;
	private int uiHeight;
//--------------------------------------------------------------------------------------
	public int hpMax;
	public int hp;
	private int level;
	private boolean isUnbeatable;// 是否处于无敌状态
	private float speedX;// x方向速度
	private float speedY;// y方向速度
	private boolean bRight;// 是否朝右
	private boolean bEscape;
//--------------------------------------------------------------------------------------
	private int state;
	private int inCount;
	private int outCount;
	private boolean bLeftSide;// 最后出现位置是否在左边
//--------------------------------------------------------------------------------------
	private boolean bSigh = false;
	private Image aimBossImg;
	private Image sighBgImg;
	private int sighBgWidth;
	private int sighBgHeight;
	private Image sighImg;
	private int sighWidth;
	private int sighHeight;
	private float sighBgZoom;// 急冻区背景放大
	private float sighZoom;// 急冻区放大

	private float sighBgX;// 急冻区背景位置
	private float sighBgY;
	private float sighX;// 急冻区位置
	private float sighY;

	private float sighViewX;// 急冻区移动
	private float sighViewY;
	private int sighCount;

	// --------------------------------------------------------------------------------------
	public Rectangle bodyRect;// 身体矩形
	public Rectangle edgeRect;// 边界矩形
//---------------------------------------------------------------------------------------
	private Game ga;
	/**
	 * Margin added on every side of the attack rectangle by isAroundPlayer, which stores its
	 * result in bEnemyAround.
	 */
	private int  enemyAroundWidth;
	private boolean bEnemyAround;
//bReward,rewardCount,rewardNum,残杀奖励逻辑
	private boolean bReward;
	private int rewardNum;
	private int rewardCount;
	/**
	 * Random gap in ms between reward ticks, redrawn by initReward after each tick.
	 */
	private int rewardIntervalTime;

	XSound sdSigh;

	String actionFile;

	public Boss(Game game, int stageId) {
		// A view height of 320 uses the smaller map layout; any other height uses the larger one.
		if (Common.viewHeight == 320) {
			mapWidth = 787;
			mapHeight = 427;
			uiTopHeight = 53;
		} else {
			mapWidth = 1180;
			mapHeight = 640;
			uiTopHeight = 80;
		}
		ga = game;
		this.uiWidth = Common.viewWidth;
		this.uiHeight = Common.viewHeight;
		this.stage = stageId;

		this.hpMax = 100;
		this.hp = hpMax;
		this.level = 3;
		
		// Stages come in pairs that share one animation file and differ only in the image list.
		switch (stage) {
		case 1:
		case 9:
			actionFile = "other/boss0.a3";
			imageFiles[0] = "other/boss0.png";
			imageFiles[1] = "null";
			imageFiles[2] = "null";
			imageFiles[3] = "other/bossEye0.png";
			bossAS = ActionSet.createActionSet(actionFile, imageFiles);
			break;
		case 14:
		case 19:
			actionFile = "other/boss0.a3";
			imageFiles[0] = "other/boss0.png";
			imageFiles[1] = "other/boss1.png";
			imageFiles[2] = "null";
			imageFiles[3] = "other/bossEye1.png";
			bossAS = ActionSet.createActionSet(actionFile, imageFiles);
			break;
		case 24:
		case 29:
			actionFile = "other/boss0.a3";
			imageFiles[0] = "other/boss0.png";
			imageFiles[1] = "null";
			imageFiles[2] = "other/boss2.png";
			imageFiles[3] = "other/bossEye0.png";
			bossAS = ActionSet.createActionSet(actionFile, imageFiles);
			break;
		default:
			break;
		}
		
		// Marker images load before initSigh, which needs their sizes.
		this.aimBossImg = Tool.loadResImage(true, "other/aimBoss.png");
		this.sighBgImg = Tool.loadResImage(true, "ui/sighBg.png");
		this.sighBgWidth = sighBgImg.getWidth();
		this.sighBgHeight = sighBgImg.getHeight();
		this.sighImg = Tool.loadResImage(true, "ui/sigh.png");
		this.sighWidth = sighImg.getWidth();
		this.sighHeight = sighImg.getHeight();

		// The rectangles need bossAS and must exist before initPos, which places the boss by
		// edgeRect.
		this.bodyRect = getBodyRect();
		this.edgeRect = getEdgeRect();

		initAct();
		initPos();
		this.enemyAroundWidth = 100;
		this.bEnemyAround = false;
		this.sdSigh = new XSound(R.raw.sigh);
		this.rewardNum = 20;
		initReward();
//BOSS出场后，不断出现、消失的时间。后期斩杀时，该时间缩短
		switch (stage) {
	    case 1: case 9:		
	        outTime= 2000 ;
	        break;
	    case 14: case 19:
	        outTime= 1000 ;
	        break;
	    case 24: case 29:
	        outTime= 500 ;
	        break;
	    default:
	        break;
		}
		
	}

	// 残杀奖励逻辑用，随机奖励间隔时间
	private void initReward() {
		this.rewardIntervalTime = Tool.getNextRnd(100, 300);
	}

	public void relRes() {
		this.bossAS = null;
		this.aimBossImg = null;
		this.sighBgImg = null;
		this.sighImg = null;
	}

	public void initAct() {
		this.actID = ACT_STAND;
		this.bossIndex = 0;
		this.bossToTalTime = this.bossAS.actionDatas[this.bossIndex].frameNum;
	}

	public void initPos() {// 随机从左右两侧出现
		this.bEscape = false;
		this.bLeftSide = Tool.getNextRndBoolean();
		if (bLeftSide) {
			// Puts the edge rectangle 10 px outside the map; e.g. uiWidth 480, mapWidth 787, edge
			// x -40 width 80: (480-787)/2 = -153, mapX = -153 - 40 - 10 = -203, so the edge's
			// right side sits at -163.
			this.mapX = (this.uiWidth - mapWidth) / 2 - (this.edgeRect.x + this.edgeRect.width) - 10;
			// mapY falls between the map top below the UI bar and the map bottom.
			this.mapY = Tool.getNextFloat( (uiHeight - mapHeight) / 2 + uiTopHeight,	(uiHeight + mapHeight) / 2);
		} else {
			// Mirror case: with the same numbers mapX = 633 + 40 + 10 = 683, so the edge's left
			// side sits at 643.
			this.mapX = (this.uiWidth + mapWidth) / 2 - this.edgeRect.x + 10;
			this.mapY = Tool.getNextFloat( (uiHeight - mapHeight) / 2 + uiTopHeight,	(uiHeight + mapHeight) / 2);
		}
	}

	/**
	 * A real change resets the animation clock and loads the frame count for bossIndex;
	 * ACT_BATTACTED keeps the current bossIndex, and asking for the current action does nothing.
	 */
	public void changeAct(byte act) {
		if (this.actID != act) {
			this.actID = act;
			switch (this.actID) {
			case ACT_STAND:
				this.bossIndex = 0;
				break;
			case ACT_TURN:
				this.bossIndex = 1;
				break;
			case ACT_EAT:
				this.bossIndex = 2;
				break;
			case ACT_BATTACTED:
				break;
			default:
				break;
			}
			this.bossTime = 0;
			this.bossToTalTime = this.bossAS.actionDatas[this.bossIndex].frameNum;
		}
	}

	// 边界范围
	public Rectangle getEdgeRect() {
		// Both branches read frame 0, so only bRight changes the result; getBodyRect and
		// getAttackRect behave the same way.
		if (this.actID == ACT_EAT) {
			return bossAS.getEdgeRect(bossAS.frameDatas[0], this.bRight);
		} else {
			return bossAS.getEdgeRect(bossAS.frameDatas[0], this.bRight);
		}
	}

	// 碰撞范围
	public Rectangle getBodyRect() {
		if (this.actID == ACT_EAT) {
			return bossAS.getBodyRect(bossAS.frameDatas[0], this.bRight);
		} else {
			return bossAS.getBodyRect(bossAS.frameDatas[0], this.bRight);
		}
	}
	
	public Rectangle getAttackRect() {
		if (actID == ACT_EAT) {
			return bossAS.getAttackRect(bossAS.frameDatas[0], bRight);
		} else {
			return bossAS.getAttackRect(bossAS.frameDatas[0], bRight);
		}
	}

	@Override
	public void cycle() {	
		// die() only marks the boss dead; the rest of this tick still runs.
		if (!this.isUnbeatable && this.hp <= 0) {
			die();
		}
		switch (this.state) {
		case S_OUT:
			// In S_OUT while still on screen, the last speed is kept, so the boss keeps moving
			// until isInScreen reports it gone; only then does the wait count.
			if (!bInScreen) {
				this.speedX = 0;
				this.speedY = 0;
				outCount++;
				// At 50 ms per update, for example, outTime 2000 needs 40 off-screen ticks.
				if (outCount * Game.MILLIS_PRE_UPDATE >= outTime) {
					outCount = 0;
					// initPos must come first, because initSpeed and initSigh read the side and
					// position it picks.
					initPos();
					initSpeed();
					initSigh();
					state = S_IN;
				}
			}
			break;
		case S_IN:
			if (isbSigh()) {
				// Zoom alternates every two ticks: counts 0-1 normal size, 2-3 enlarged, and so
				// on.
				if ((sighCount / 2) % 2 == 0) {
					sighBgZoom = 1.0f;
					sighZoom = 1.0f;
				}else {
					sighBgZoom = 1.1f;
					sighZoom = 1.2f;
				}
				sighCount++;
				if (sighCount * Game.MILLIS_PRE_UPDATE >= SIGHTIME) {
					sighCount = 0;
					setbSigh(false);
				}
				// Returning skips animation and movement, so the boss waits at its entry point
				// while the marker shows.
				return;
			} else {
				// initSpeed changes speed only at the map bounds, so the previous speed carries on
				// in the middle.
				initSpeed();
				inCount++;
				if (inCount * Game.MILLIS_PRE_UPDATE >= INTIME) {
					inCount = 0;
					state = S_OUT;
				}
			}
			break;
		}
		// 动画
		if ((Tool.countTimes) % 2 == 0) {
			bossTime++;
		}
		switch (actID) {
		case ACT_STAND:
			break;
		case ACT_TURN:
		case ACT_EAT:
			if (bossTime >= bossToTalTime) { // 一次动作结束，回到静止
				changeAct(ACT_STAND);
			}
			break;
		case ACT_BATTACTED:
			break;
		}

		float sx = speedX;// x方向速度
		float sy = speedY;// y方向速度
		// Escaping while invulnerable freezes the boss on action 3; otherwise it flees at five
		// times the reversed x speed, with y speed unchanged.
		if (bEscape) {
			if (this.isUnbeatable){
				bossIndex = 3;
				sx = 0;
				sy = 0;
			}
			else {
				sx = -speedX * 5;
			}
		} 
		// The boss does not move during the turn animation.
		if (actID != ACT_TURN) {
			mapX += sx;
			mapY += sy;
		}
		// 根据x方向速度设置面向
		if (sx < 0) { //sx<0,朝左的面
			if (bRight) {
				if (actID != ACT_EAT) {
					changeAct(ACT_TURN);
				}
				bRight = false;
				// The body and edge rects depend on facing, so they are rebuilt on every flip.
				this.bodyRect = getBodyRect();
				this.edgeRect = getEdgeRect();
			}
		} else if (sx > 0) { //左面改右面
			if (bRight == false) {
				if (actID != ACT_EAT) {
					changeAct(ACT_TURN);
				}
				bRight = true;
				this.bodyRect = getBodyRect();
				this.edgeRect = getEdgeRect();
			}
		}
		// With hp above 0, invulnerability ends after unbeatableTime; with hp at 0 it becomes the
		// reward phase.
		if (this.isUnbeatable) {
			unbeatableCount++;
			int ubc = unbeatableCount * Game.MILLIS_PRE_UPDATE;
			if (hp <= 0) {
				// After rewardNum (20) rewards the flag clears, so the hp check at the top of the
				// next tick calls die().
				if (rewardCount >= rewardNum) {// 达到残杀奖励次数，结束
					this.isUnbeatable = false;
					unbeatableCount = 0;
				} else if (ubc >= rewardIntervalTime) {
					unbeatableCount = 0;
					this.bReward = true;
					rewardCount++;
					initReward();
				}
			} else if (ubc >= unbeatableTime) {
				this.isUnbeatable = false;
				unbeatableCount = 0;
			}

		}
	}

	@Override
	public void draw(Graphics g, float bmpDx, float bmpDy, float offsetX, float offsetY) {
		if (!this.bDead) {
			float uiDx = this.mapX + bmpDx + offsetX;
			float uiDy = this.mapY + bmpDy + offsetY;
			//bossIn时的坐标
			if (isbSigh()) {
				// The offsets restart at 0 each frame and shift the marker so its background stays
				// within x 0 to uiWidth and y uiTopHeight to uiHeight; e.g. a background at screen
				// x -30 gets sighViewX 30.
				sighViewX = 0;
				sighViewY = 0;
				if ((sighBgX + bmpDx + sighViewX) <= 0)
					sighViewX = -(sighBgX + bmpDx);
				if (sighBgX + bmpDx + sighBgWidth + sighViewX >= uiWidth)
					sighViewX = uiWidth - (sighBgX + bmpDx + sighBgWidth);
				// y最上
				if (sighBgY + bmpDy + sighViewY <= uiTopHeight)
					sighViewY = uiTopHeight - (sighBgY + bmpDy);
				// y最下
				if (sighBgY + bmpDy + sighBgHeight + sighViewY >= uiHeight)
					sighViewY = uiHeight - (sighBgY + bmpDy + sighBgHeight);
				if (sighBgImg != null) {
					Tool.drawImage(g, sighBgImg, sighBgX + bmpDx + sighViewX, sighBgY + bmpDy + sighViewY, sighBgZoom, sighBgZoom, true, 0, false, false, 1f);
				}
				if (sighImg != null) {
					Tool.drawImage(g, sighImg, sighX + bmpDx + sighViewX, sighY + bmpDy + sighViewY, sighZoom, sighZoom, true, 0, false, false, 1f);
				}
			}
			// 在屏幕内才画BOSS
			if (bInScreen && bossAS != null) {
				// While invulnerable, frames where unbeatableCount is a multiple of 4 are skipped,
				// which makes the boss flicker.
				if (isUnbeatable) {
					if (unbeatableCount % 4 != 0) {
							bossAS.drawFrameCycle(g, bossIndex, bossTime, uiDx, uiDy, bRight);
							
					}
				} else {
					//画动画
					bossAS.drawFrameCycle(g, bossIndex, bossTime, uiDx, uiDy, bRight);
				}
				//打标，不打标，不画瞄准
				if (ga.player.isbVary()) {
					// The aim image is centred on the edge rectangle.
					if (bossAS != null)
						Tool.drawImage(g, aimBossImg, uiDx + edgeRect.x + (edgeRect.width - aimBossImg.getWidth()) / 2,
								uiDy + edgeRect.y + (edgeRect.height - aimBossImg.getHeight()) / 2, 0);
						
				} 
			}
		}
	}
	

	@Override
	public boolean isInScreen(float viewMapX, float viewMapY, float viewWidth, float viewHeight) {
		// Tests the edge rectangle in map coordinates and caches the result in bInScreen for cycle
		// and draw.
		bInScreen = Tool.isRectIntersected(mapX + edgeRect.x, mapY + edgeRect.y, edgeRect.width, edgeRect.height,
				viewMapX, viewMapY, viewWidth, viewHeight);
		return bInScreen;
	}

	public void die() {
		hp = 0;
		bDead = true;
	}

	/**
	 * Also refreshes attackRect for getAttackX and getAttackY; an escaping boss hits nothing, and
	 * enemy types strictly between ENEMY_TYPE_09 and ENEMY_TYPE_13 are never hit.
	 */
	public boolean isAttackEnemy(Enemy enemy) {
		if (!bEscape) {
			this.attackRect = getAttackRect();
			if (!(enemy.enemyType > Enemy.ENEMY_TYPE_09 && enemy.enemyType < Enemy.ENEMY_TYPE_13))
				return Tool.isRectIntersected(mapX + this.attackRect.x, mapY + this.attackRect.y, this.attackRect.width,
					this.attackRect.height, enemy.mapX + enemy.bodyRect.x, enemy.mapY + enemy.bodyRect.y,
					enemy.bodyRect.width, enemy.bodyRect.height);
		}	
		return false;
	}

	public boolean isAroundPlayer(Player player) {
		// Counts only when the boss's level is higher than the player's; the attack rectangle
		// grows by enemyAroundWidth on each side, so a 60-wide rectangle is tested as 260 wide.
		if (getLevel() <= player.getLevel())
			return false;
		attackRect = getAttackRect();

		bEnemyAround = Tool.isRectIntersected(mapX + attackRect.x - enemyAroundWidth, mapY + attackRect.y - enemyAroundWidth,
				attackRect.width + enemyAroundWidth * 2, attackRect.height + enemyAroundWidth * 2, player.mapX
						+ player.bodyRect.x, player.mapY + player.bodyRect.y, player.bodyRect.width, player.bodyRect.height);
		return bEnemyAround;
	}
	
	public boolean isAttackPlayer(Player player) {
		this.attackRect = getAttackRect();
		return Tool.isRectIntersected(mapX + this.attackRect.x, mapY + this.attackRect.y, this.attackRect.width,
				this.attackRect.height, player.mapX + player.bodyRect.x, player.mapY + player.bodyRect.y,
				player.bodyRect.width, player.bodyRect.height);
	}

	/**
	 * attackRect is set only by isAttackEnemy, isAroundPlayer and isAttackPlayer, so one of them
	 * must run first; this gives the rectangle's front edge for the current facing.
	 */
	public float getAttackX() {
		if (bRight)
			return mapX + attackRect.x + attackRect.width;
		else
			return mapX + attackRect.x;
	}

	public float getAttackY() {
		// Mirroring is horizontal only, so the facing does not move the attack point's y.
		return mapY + attackRect.y;
	}

	public int getHp() {
		return hp;
	}

	public void setHp(int hp) {
		this.hp = hp;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		 this.level = level;
	}

	public boolean isUnbeatable() {
		return isUnbeatable;
	}

	public void setUnbeatable(boolean isUnbeatable) {
		this.isUnbeatable = isUnbeatable;
	}

	public int getHpMax() {
		return hpMax;
	}

	public void setHpMax(int hpMax) {
		this.hpMax = hpMax;
	}

	public float getSpeedX() {
		return speedX;
	}

	public void setSpeedX(float speedX) {
		this.speedX = speedX;
	}

	public float getSpeedY() {
		return speedY;
	}

	public void setSpeedY(float speedY) {
		this.speedY = speedY;
	}

	public boolean isbEnemyAround() {
		return bEnemyAround;
	}

	public void setbEnemyAround(boolean bEnemyAround) {
		this.bEnemyAround = bEnemyAround;
	}

	public boolean isbRight() {
		return bRight;
	}

	public void setbRight(boolean bRight) {
		this.bRight = bRight;
	}

	public boolean isbEscape() {
		return bEscape;
	}

	/**
	 * Also forces S_OUT and clears the in-timer, so the boss leaves; the wait starts once it is
	 * off screen, and initPos clears bEscape on re-entry.
	 */
	public void setbEscape(boolean bEscape) {
		this.bEscape = bEscape;
		inCount = 0;
		state = S_OUT;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isbReward() {
		return bReward;
	}

	public void setbReward(boolean bReward) {
		this.bReward = bReward;
	}

	private void initSigh() {
		// The sound plays at half volume when Game.soundOn is 1; the marker shows only when the
		// player is not isbVary.
		if (Game.soundOn == 1) {
			sdSigh.play(0.5f, 0.5f);
		}
		if (!ga.player.isbVary())
			setbSigh(true);
		if (bLeftSide) {
			// The background is centred a tenth of the map width inside the entry edge and
			// vertically on mapY; e.g. uiWidth 480, mapWidth 787: left centre x = -153 + 78 = -75.
			sighBgX = (this.uiWidth - mapWidth) / 2 + mapWidth / 10 - sighBgWidth/2;
			sighBgY = mapY-sighBgHeight/2;
		} else {
			sighBgX = (this.uiWidth + mapWidth) / 2 - mapWidth / 10 - sighBgWidth/2;
			sighBgY = mapY-sighBgHeight/2;
		}
		// The sigh image is centred in its background.
		sighX = sighBgX + sighBgWidth / 2 - sighWidth / 2;
		sighY = sighBgY + sighBgHeight / 2 - sighHeight / 2;
		
	}

	public boolean isbSigh() {
		return bSigh;
	}

	public void setbSigh(boolean bSigh) {
		this.bSigh = bSigh;
	}

	private void initSpeed() {
		// Vertical bounce: speedY becomes 2 near the top (map top, UI bar and half the body
		// height) and -2 at the bottom.
		if (mapY <= (uiHeight - mapHeight) / 2 + uiTopHeight + bodyRect.height / 2)
			speedY = 2;
		if (mapY >= mapHeight + (uiHeight - mapHeight) / 2)
			speedY = -2;
		// At or past a side of the map, a new inward speed of 10 to 16 and a vertical speed of -2
		// to 2 are drawn, overriding the bounce; right after initPos this starts the boss moving
		// into the map.
		if (mapX <= (uiWidth - mapWidth) / 2) {
			speedX = Tool.getNextFloat(10, 16);
			speedY = Tool.getNextFloat(-2, 2);
		}
		if (mapX >= mapWidth + (uiWidth - mapWidth) / 2) {
			speedX = Tool.getNextFloat(-16, -10);
			speedY = Tool.getNextFloat(-2, 2);
		}
	}
}
