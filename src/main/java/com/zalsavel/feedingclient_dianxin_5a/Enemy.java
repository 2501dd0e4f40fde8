/*
 * Moves a sea creature across the map, animates it from an ActionSet, and tests collisions with
 * hit boxes taken from the set's first frame and mirrored by facing. cycle builds temporary speeds
 * from the stored ones and changes them in turn: vertical jitter, type-specific scaling, a slow
 * effect, a freeze while the game is quiet, a clamped burst on stage clear, and otherwise random
 * turnarounds that rewrite speedX. It then moves the enemy and updates its facing. Turn and eat
 * actions play once and fall back to stand through changeAct. level decides whether the enemy
 * counts as a threat near the player.
 */
package com.zalsavel.feedingclient_dianxin_5a;

import com.zalsavel.action.ActionSet;
import com.zalsavel.common.Rectangle;
import com.zalsavel.common.Tool;

import javax.microedition.lcdui.Graphics;

public class Enemy extends MapElement
{
	//怪物类型
	public static final byte ENEMY_TYPE_00 = 0; //野生鱼
	public static final byte ENEMY_TYPE_01 = 1; //喂食螃蟹
	public static final byte ENEMY_TYPE_02 = 2; //小丑章鱼
	public static final byte ENEMY_TYPE_03 = 3; //电鳗
	public static final byte ENEMY_TYPE_04 = 4; //猪猪
	public static final byte ENEMY_TYPE_05 = 5; //刺猬
	public static final byte ENEMY_TYPE_06 = 6; //竖纹寄居蟹
	public static final byte ENEMY_TYPE_07 = 7; //河豚
	public static final byte ENEMY_TYPE_08 = 8; //假面
	public static final byte ENEMY_TYPE_09 = 9; //喂食鱼
	public static final byte ENEMY_TYPE_10 = 10; //带球野生鱼
	public static final byte ENEMY_TYPE_11 = 11; //水球类1(水套子)
	public static final byte ENEMY_TYPE_12 = 12; //怪物组件1(水枪)
	public static final byte ENEMY_TYPE_13 = 13; //水套子2
	public static final byte ENEMY_TYPE_14 = 14; //死鱼
	public static final byte ENEMY_TYPE_15 = 15; //死螃蟹
	public static final byte ENEMY_TYPE_16 = 16; //死章鱼
	public static final byte ENEMY_TYPE_17 = 17; //死电鳗	
	/**
	 * Holds the result of the last isInScreen call.
	 */
	boolean bInScreen;
	int hp;
	int hpMax;
	private Game ga;
	public float speedX;
	/**
	 * Doubling is based on this starting speed, so repeated doublings do not compound.
	 */
	private float startSpeedX;
	public float speedY;
	private int level;
	byte enemyType;//怪物类型
	public ActionSet enemyAS;
	/**
	 * The animation frame counter. changeAct resets it and cycle advances it.
	 */
	private int enemyTime;
	private short enemyToTalTime;
	private int enemyIndex; //播放下标	
	private boolean bRight; //是否向右	
	public Rectangle bodyRect;//身体矩形	
	public Rectangle attackRect;//攻击矩形	
	public Rectangle edgeRect;//边界矩形	
	/**
	 * A margin of this many units added on every side of the attack box in isAroundPlayer, giving
	 * width + 200 in total.
	 */
	private int enemyAroundWidth;//enemyAround
	private boolean bEnemyAround;	
	private int slowCount = 0;
	/**
	 * A slow effect lasts this many cycles.
	 */
	private int slowTime = 150;
	//ACT
	public static final byte ACT_STAND = 0; //站立
	public static final byte ACT_TURN = 1; //转身
	public static final byte ACT_EAT = 2; //被吃
	public byte actID;		//当前状态
	private boolean bSlow;	//速度减慢
	/**
	 * Counts every second tick while the enemy is slowed. Only the accessors below read it.
	 */
	private int slowAsCount = 0;
	private int turnoverCount = 0;
	/**
	 * The turnaround interval in milliseconds.
	 */
	private int turnoverTime = 5000;
	private int turnoverIndex;
	public Enemy(Game game, byte enemyType, ActionSet as, int level, float x, float y, float xSpeed, float ySpeed) {
		ga = game;
		this.enemyType = enemyType;
		this.level = level;
		mapX = x;
		mapY = y;
		speedX = xSpeed;
		startSpeedX = xSpeed;
		speedY = ySpeed;
		enemyAS = as;
		enemyTime = 0;
		// enemyIndex is still 0 here, so the timing comes from the stand action.
		enemyToTalTime = enemyAS.actionDatas[enemyIndex].frameNum;
		// A zero x speed leaves bRight at its default of false.
		if(speedX < 0)
		{
			bRight = false; 
		}
		else if(speedX > 0)
		{
			bRight = true;
		}
		// All three boxes use the facing set at construction. edgeRect is only computed here.
		bodyRect = getBodyRect();	
		attackRect = getAttackRect();
		edgeRect = getEdgeRect(); //大范围 经过人身边没越界
		initAct();
		enemyAroundWidth = 100;
		bEnemyAround = false;
	}

	public void initAct()
	{
		actID = ACT_STAND;
		enemyIndex = 0;
		enemyToTalTime = enemyAS.actionDatas[enemyIndex].frameNum;
	}
	
	public Rectangle getEdgeRect()
	{
		// Every box comes from frame 0, so the animation frame never changes a hit box; only the
		// facing mirrors it.
		return enemyAS.getEdgeRect(enemyAS.frameDatas[0], bRight);
	}
	
	public Rectangle getBodyRect() {
		return enemyAS.getBodyRect(enemyAS.frameDatas[0], bRight);
	}
	
	public Rectangle getAttackRect() {
		return enemyAS.getAttackRect(enemyAS.frameDatas[0], bRight);
	}
	
	@Override
	public void cycle() {
		// Copies are modified instead of the fields, so these adjustments do not build up from
		// cycle to cycle.
		float tempSpeedX = speedX;
		float tempSpeedY = speedY;
		// Every 50th tick adds a random whole value from getNextRnd(-1, 1) to the vertical speed,
		// for this cycle only.
		if(Tool.countTimes % 50 == 0)
			tempSpeedY +=  Tool.getNextRnd(-1, 1);
		if(enemyType == ENEMY_TYPE_12)
		{
			// Type 12 moves at ten times its stored x speed.
			tempSpeedX *= 10;
		}

		if(enemyType == ENEMY_TYPE_13)
		{
			// Type 13 speeds beyond ±2 are cut to a fifth, so 5 becomes 1. This type also animates
			// only on every sixth tick instead of every second.
			if(speedX < -2 || speedX > 2)
			{
				tempSpeedX = speedX / 5;
			}
			if(Tool.countTimes % 6 == 0)
				enemyTime++;
		} else {
			if(Tool.countTimes % 2 == 0)
				enemyTime++;
		}

		//状态计时
		switch(actID)
		{
		case ACT_STAND:
			break;
		// Turn and eat share the timeout: once the counter reaches the action's frame count, the
		// enemy returns to standing.
		case ACT_TURN:	
		case ACT_EAT:	
			if(enemyTime >= enemyToTalTime){
				changeAct(ACT_STAND);
			}
			break;
		}
		// The slow effect recomputes both speeds from the stored ones, which overrides the type
		// scaling above. A type 12 enemy at speed 3 moves 30 normally but 0.3 while slowed.
		if (bSlow)
		{
			slowCount++;
			if(Tool.countTimes % 2 == 0)
				setSlowAsCount(getSlowAsCount() + 1);
			tempSpeedX = speedX / 10;
			tempSpeedY = speedY / 10;
			if (slowCount >= slowTime) 
			{
				bSlow = false;
				slowCount = 0;
			}
		}
		// A quiet game freezes movement, but the animation and slow counters above still advance.
		if(ga.isbQuite())
		{
			tempSpeedX = 0;
			tempSpeedY = 0;
		}
		// On stage clear the x speed is multiplied by 16 and its size is held between 16 and 64,
		// keeping its direction. So 0.5 becomes 8 and is raised to 16, 5 becomes 80 and is cut to
		// 64, and 0 stays 0.
		if(ga.isbStageClear())
		{
			tempSpeedX = tempSpeedX * 16;
			if(tempSpeedX > 0)
			{
				if(tempSpeedX >= 64)
				{
					tempSpeedX = 64;
				}
				else if(tempSpeedX <= 16){
					tempSpeedX = 16;
				}
			}
			else if(tempSpeedX < 0){
				if(tempSpeedX <= -64)
				{
					tempSpeedX = -64;
				}
				else if(tempSpeedX >= -16)
				{
					tempSpeedX = -16;
				}
			}
			if(tempSpeedX >= 64)
			{
				tempSpeedX = 64;
			} else if (tempSpeedX <= -64) 
			{
				tempSpeedX = -64;
			}
		} else if(!ga.isbSet())
		{
		// Every turnoverTime ms (5000), a random roll either keeps speedX, reverses it (1) or
		// doubles it (2), to at most twice the starting speed.
		turnoverCount++;
		// With a 50 ms update interval, for example, a roll happens every 100 cycles.
		if(turnoverCount * Game.MILLIS_PRE_UPDATE >= turnoverTime)
		{
			turnoverIndex = Tool.getNextRnd(0, 2);
			if(turnoverIndex == 1)
			{
				speedX = -speedX;
			}
			else if(turnoverIndex == 2)
			{
				// The sign comes from the current speed and the size from the starting speed. A
				// speed of 0 stays 0 because signum(0) is 0.
				speedX = Math.signum(speedX) * 2 * Math.abs(startSpeedX);
			}
			turnoverCount = 0;
		}
		}
		// Facing follows the sign of the speed actually applied this cycle, so a frozen enemy
		// keeps its facing. Only bodyRect is re-read when it flips; the test methods re-read
		// attackRect themselves.
		mapX += tempSpeedX;
		mapY += tempSpeedY;
		//翻转
		if(tempSpeedX < 0)
		{
			if(bRight == true)
			{
				bRight = false;
				bodyRect = getBodyRect();
			}
		}
		else if(tempSpeedX > 0){
			if(bRight == false)
			{
				bRight = true;
				bodyRect = getBodyRect();
			}
		}
	}

	public void changeAct(byte act)
	{
		// Asking for the current act does nothing, so a running animation is not restarted.
		if(actID != act)
		{
			actID = act;
			switch(actID){
			case ACT_STAND:
				enemyIndex = 0;
				break;
			case ACT_TURN:
				enemyIndex = 1;
				break;
			case ACT_EAT:
				enemyIndex = 2;
				break;
			}
			// The counter resets, and the new action's frame count sets when cycle ends a turn or
			// eat.
			enemyTime = 0;
			enemyToTalTime = enemyAS.actionDatas[enemyIndex].frameNum;
		}
	}
	

	@Override
	public void draw(Graphics g, float viewMapX, float viewMapY, float px, float py) {
		float drawX = mapX + viewMapX + px;
		float drawY = mapY + viewMapY + py;
		if(!bDead && enemyAS != null)
		{
			enemyAS.drawFrameCycle(g, enemyIndex, enemyTime, drawX, drawY, bRight);
}
	}

	public boolean isInScreen(float viewMapX, float viewMapY, float viewWidth, float viewHeight) {
		bInScreen = Tool.isRectIntersected(mapX + edgeRect.x, mapY + edgeRect.y, edgeRect.width, edgeRect.height, viewMapX, viewMapY, viewWidth, viewHeight);
		return bInScreen;
	}
	
	public void die() {
		hp = 0;
		bDead = true;
	}

	/**<b>是否攻击角色</b>
	 * @param Player player
	 * @return <b>boolean</b>
	 */
	public boolean isAttackPlayer(Player player) {
		// The attack box is re-read for the current facing and compared with the player's body
		// box, both in map coordinates.
		attackRect = getAttackRect();
		return Tool.isRectIntersected(mapX + attackRect.x, mapY + attackRect.y,
									  attackRect.width, attackRect.height,
									  player.mapX + player.bodyRect.x, player.mapY + player.bodyRect.y,
									  player.bodyRect.width, player.bodyRect.height);
	}
	
	
	/**<b>是否在角色身边</b>
	 * @param Player player
	 * @return <b>boolean</b>
	 */
	public boolean isAroundPlayer(Player player) {
		// Only an enemy with a higher level than the player can count as nearby. Otherwise the
		// method returns false without updating bEnemyAround.
		if(getLevel() <= player.getLevel())
		{
			return false;
		} else {
			attackRect = getAttackRect();
			bEnemyAround = Tool.isRectIntersected(mapX + attackRect.x-enemyAroundWidth, mapY + attackRect.y - enemyAroundWidth,
					  attackRect.width+enemyAroundWidth*2, attackRect.height + enemyAroundWidth * 2,
					  player.mapX + player.bodyRect.x, player.mapY + player.bodyRect.y,
					  player.bodyRect.width, player.bodyRect.height);
		}
		return bEnemyAround;
	}

	/**<b>是否攻击敌人</b>
	 * @param Enemy enemy
	 * @return <b>boolean</b>
	 */
	public boolean isAttackEnemy(Enemy enemy) {
		attackRect = getAttackRect();
		// Enemies of types 10, 11 and 12 can never be hit by another enemy.
		if(enemy.enemyType > ENEMY_TYPE_09 && enemy.enemyType < ENEMY_TYPE_13){return false;}
		return Tool.isRectIntersected(mapX + attackRect.x, mapY + attackRect.y,
									  attackRect.width, attackRect.height,
									  enemy.mapX + enemy.bodyRect.x, enemy.mapY + enemy.bodyRect.y,
									  enemy.bodyRect.width, enemy.bodyRect.height);
	}
	
	public float getAttackX() {
		// Gives the front edge of the attack box: its right side when facing right, its left side
		// otherwise. It uses the attackRect from the last read.
		return bRight ? mapX + attackRect.x + attackRect.width : mapX + attackRect.x;
	}
	
	public float getAttackY() {
		// Mirroring is horizontal only, so the facing does not move the attack point's y.
		return mapY + attackRect.y;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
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

	public boolean isbSlow() {
		return bSlow;
	}

	public void setbSlow(boolean bSlow) {
		this.bSlow = bSlow;
	}

	public int getSlowAsCount() {
		return slowAsCount;
	}

	public void setSlowAsCount(int slowAsCount) {
		this.slowAsCount = slowAsCount;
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
}
