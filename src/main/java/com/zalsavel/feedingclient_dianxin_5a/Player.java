/*
 * Models the player character: its HP, which of four body sizes it shows, how it moves and its
 * timed status effects, and it draws all of these. initAS loads the images and action sets, and
 * initAll then resets the player for a stage and picks a set from playerASs. moveTo or moveTo2
 * moves it, cycle advances the animation and effect timers each tick, and draw renders the result.
 * Every HP change goes through setHp to changeSize to setSize, which swap playerAS and start a
 * size-change flash that cycle times out. The actionFile, level, playerAS and playerOldAs fields
 * together record which size is current.
 */
package com.zalsavel.feedingclient_dianxin_5a;

import a5game.common.media.XSound;

import android.util.FloatMath;

import com.zalsavel.action.ActionSet;
import com.zalsavel.common.Common;
import com.zalsavel.common.Rectangle;
import com.zalsavel.common.Tool;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends MapElement, whose mapX, mapY and bDead fields hold the map position and the dead flag
 * used throughout.
 */
public class Player extends MapElement {
	/**
	 * Action IDs; changeAct maps each one to the action index of the same number in the current
	 * action set.
	 */
	public static final byte ACT_STAND = 0;
	public static final byte ACT_TURN = 1;
	public static final byte ACT_EAT = 2;
	public static final byte ACT_WINK = 3;
	
	/**
	 * Per-tick shakeY steps for the double-score icon. cycle reads entry shakeTime/5 for shakeTime
	 * 0 to 79, so the 16 entries cover one loop. Each run of four +2 or -2 steps moves the icon 8
	 * pixels, so it rises 16 and returns every 20 ticks.
	 */
	public static int[] shakeVale = {2,2,-2,-2,2,2,-2,-2,2,2,-2,-2,2,2,-2,-2};
	/**
	 * playerAS is the set being drawn, playerVaryAS the form-3 set, and playerOldAs the previous
	 * set that draw flashes during a size change.
	 */
	public ActionSet playerAS;
	public ActionSet playerVaryAS;
	public ActionSet playerOldAs;
	/**
	 * One action set for each normal size 0 to 2, rebuilt by loadPlayerASs for the current
	 * evolution.
	 */
	private ActionSet[] playerASs;
	
	/**
	 * Action file of the current size. changeSize and vary compare it to tell which size is
	 * showing, so setSize keeps it in step with playerAS.
	 */
	String actionFile;
	String[] imageFiles = new String[5];
	String[] varyImageFiles = new String[2];
	String[] unBitedimageFiles = new String[1];
	
	public byte actID;
	
	/**
	 * Index of the action playing in playerAS, its tick count and its frame count; cycle returns
	 * to standing once playerTime reaches playerToTalTime.
	 */
	private int playerIndex;
	private int playerTime;
	private short playerToTalTime;
	
	private ActionSet unBitedAS;
	private int unBitedASTime;

	private ActionSet poisonAS;
	private int poisonASTime;
	
	public Rectangle bodyRect;
	private Rectangle attackRect;
	public Rectangle edgeRect;
	
	/**
	 * Size of the playable area, set by the constructor from the view height; cycle centres it in
	 * the view to clamp the player, adding uiTopHeight to the top limit.
	 */
	public static int mapWidth;
	public static int mapHeight;
	public static int uiTopHeight;
	
	private int levelupToTalTime;
	private ActionSet levelupAS;
	private int levelupASTime;
	private boolean bLevelUp;
	
	private Image playerBgImg;
	public int hp;
	/**
	 * 0 to 2 for the normal sizes and 3 for the vary form; draw uses it to index playerBgDys.
	 */
	private int level;
	private boolean bRight;
	private Game game;
	private int uiWidth;
	private int uiHeight;
	/**
	 * Durations in ticks are 50 for unbeatable, 25 for the size-change flash, 300 for poison and
	 * 150 for slow; unBitedTime is in milliseconds instead.
	 */
	private boolean isUnbeatable = false;
	private int unbeatableCount = 0;
	private int unbeatableTime = 50;
	
	private boolean isUnBited = false;
	private int unBitedCount = 0;
	private int unBitedTime = 10000;
	private boolean isSizeChanged = false;
	private int sizeChangedCount = 0;
	private int sizeChangedTime = 25;
	
	private boolean bPoison = false;
	private int poisonCount = 0;
	private int poisonTime = 300;
	
	private boolean bSlow = false;
	private int slowCount = 0;
	private int slowTime = 150;
	private int slowAsCount = 0;
	
	private boolean bVary;
	private int winkCount,winkTime;
	/**
	 * Level saved by setSizeChanged when a size change starts; cycle compares it with the new
	 * level to choose the level-up sound or a levelDownNum increment.
	 */
	private int sizeLevel;
	private int levelDownNum;
	private int playerBgWidth;
	private int playerBgHeight;
	private float playerBgDx;
	private float[] playerBgDys;
	private float playerBgZoom;
	private float playerBgAlpha;
	
	/**
	 * One row per stage, picked by initAll. [0] is the starting HP and the floor below which
	 * lvDown kills, [1] and [2] are the HP at which sizes 1 and 2 begin, and [3] is the cap that
	 * setHp enforces.
	 */
	public int[][] hpMax = {	{100,  200,  400,  860 }, {100,  240,  480,  900 },
							    {100,  250,  550,  910 }, {100,  250,  550,  950 },
							    {100,  400,  820,  1360}, {100,  400,  780,  1240},
							    {100,  440,  860,  1360}, {100,  460,  960,  1520},
							    {100,  480,  960,  1520}, {100,  520,  1060, 1760},
							    {100,  600,  1260, 2060}, {100,  650,  1330, 2150},
							    {100,  700,  1400, 2240}, {100,  750,  1480, 2340},
							    {100,  760,  1510, 2410}, {100,  800,  1560, 2480},
							    {100,  820,  1600, 2540}, {100,  840,  1640, 2600},
							    {100,  860,  1680, 2660}, {100,  880,  1720, 2710},
							    {100,  900,  1760, 2760}, {100,  920,  1800, 2800},
							    {100,  940,  1840, 2840}, {100,  960,  1880, 2880},
							    {100,  980,  1930, 2980}, {100,  1000, 1950, 2950},
							    {100,  1000, 1950, 3050}, {100,  1000, 1950, 3150},
							    {100,  1050, 2050, 3350}, {100,  1100, 2300, 3800}};
	private int  stage;
	/**
	 * initAll points this at the stage's hpMax row rather than copying it, so writes through it
	 * change hpMax.
	 */
	public int   hpLocalMax[] = new int[4];
	private int  speedEvolution;
	private int  offenseEvolution;
	private int  defenseEvolution;
	private int  evolution;
	/**
	 * moveTo indexes this by speedEvolution, so that value must stay within 0 to 2.
	 */
	private float[] evolutionRate = {1.0f, 1.2f, 1.5f};
	private boolean bDoubleScore;
	private int shakeTime;
	public int shakeY;
	private Image doubleScoreImg;
	/* player 所在 地图位置 坐标*/
	int mapInitX;
	int mapInitY;

	//跟移动有关的变量
	private float speedX, speedY;
	/**
	 * Divisors for moveTo2: each call covers 1/rate of the remaining distance, so a lower value is
	 * faster; index 3, the smallest, is used by the vary form.
	 */
	private float[] rate;
	private float rateMin;
	/* 吸怪范围*/
	private int[] evolutionAttract = {0,20,40};
	private boolean bAttractEnemy;
	
	XSound sdLevelUp;
	/**
	 * The player starts dead until initAll. The map size and moveTo2 divisors depend on whether
	 * the view is 320 pixels high or any other height.
	 */
	public Player(Game gameGc) {
		game = gameGc;
		uiWidth = Common.viewWidth;
		uiHeight = Common.viewHeight;
		bDead = true;
		if(Common.viewHeight == 320){
			mapWidth = 787;
			mapHeight = 427;	
			rate = new float[4];
			rate[3] = 10;
			rate[2] = 12;
			rate[1] = 14;
			rate[0] = 16;
			rateMin = 1;
		}else{
			mapWidth = 1180;
			mapHeight = 640;
			rate = new float[4];
			rate[3] = 8;
			rate[2] = 10;
			rate[1] = 12;
			rate[0] = 14;
			rateMin = 1;
		}
		sdLevelUp = new XSound(R.raw.levelup);
	}
	
	/**
	 * Must run before initAll, which takes playerAS from playerASs. The level-up effect lasts as
	 * many steps as its first action has frames.
	 */
	public void initAS() {
		doubleScoreImg = Tool.loadResImage(true, "other/doubleScore.png");
		evolution = speedEvolution + offenseEvolution + defenseEvolution;
		loadPlayerASs(evolution);
		
		actionFile = "other/player3.a3";
		varyImageFiles[0] = "other/player3_0.png";
		varyImageFiles[1] = "other/player3_1.png";
		playerVaryAS = ActionSet.createActionSet(actionFile, varyImageFiles);
		
		actionFile = "other/unBited.a3";
		unBitedimageFiles[0] = "other/props_starEffect.png";
		unBitedAS = ActionSet.createActionSet(actionFile, unBitedimageFiles);			
		
		actionFile = "other/poison.a3";
		unBitedimageFiles[0] = "other/poison.png";
		poisonAS = ActionSet.createActionSet(actionFile, unBitedimageFiles);
		
		actionFile = "other/levelup.a3";
		unBitedimageFiles[0] = "other/props_starEffect.png";
		levelupAS = ActionSet.createActionSet(actionFile, unBitedimageFiles);
		levelupToTalTime = levelupAS.actionDatas[0].frameNum;
		
		playerBgImg = Tool.loadResImage(true, "other/playerBg.png");
		playerBgWidth = playerBgImg.getWidth();
		playerBgHeight = playerBgImg.getHeight();
		// Centres the halo horizontally on the player; the vertical offset for each level comes
		// from playerBgDys.
		playerBgDx = -playerBgWidth/2;
		playerBgDys = new float[4];
		if(Common.viewHeight == 320){
			playerBgDys[0] = -55;
			playerBgDys[1] = -60;
			playerBgDys[2] = -70;
			playerBgDys[3] = -53;			
		}else{
			playerBgDys[0] = -80;
			playerBgDys[1] = -100;
			playerBgDys[2] = -100;
			playerBgDys[3] = -90;
		}
	}
	
	/**
	 * Builds action sets for sizes 0 to 2 from five image slots, the unfilled ones holding the
	 * string "null". A higher evolution fills more slots, and from 4 to 6 slots 3, 2 and then 1
	 * switch to later images. The switch reads the evolution field, so set it first; a value
	 * outside 0 to 6 leaves all three entries null.
	 */
	private void loadPlayerASs(int evolution2){
		playerASs = new ActionSet[3]; 
		switch(evolution){
		case 0:
			for(int i = 0 ; i < 3 ; i++){
				actionFile = "other/player"+ i +".a3";
				imageFiles[0] = "other/player"+ i +".png";
				imageFiles[1] = "null";
				imageFiles[2] = "null";
				imageFiles[3] = "null";
				imageFiles[4] = "other/player"+ i +"_eye.png";
				playerASs[i] = ActionSet.createActionSet(actionFile, imageFiles);
			}
		break;
		case 1:
			for(int i = 0 ; i < 3 ; i++){
				actionFile = "other/player"+ i +".a3";
				imageFiles[0] = "other/player"+ i +".png";
				imageFiles[1] = "null";
				imageFiles[2] = "null";
				imageFiles[3] = "other/player"+ i +"_2.png";
				imageFiles[4] = "other/player"+ i +"_eye.png";
				playerASs[i] = ActionSet.createActionSet(actionFile, imageFiles);
			}
		break;
		case 2:
			for(int i = 0 ; i < 3 ; i++){
				actionFile = "other/player"+ i +".a3";
				imageFiles[0] = "other/player"+ i +".png";
				imageFiles[1] = "null";
				imageFiles[2] = "other/player"+ i +"_1.png";
				imageFiles[3] = "other/player"+ i +"_2.png";
				imageFiles[4] = "other/player"+ i +"_eye.png";
				playerASs[i] = ActionSet.createActionSet(actionFile, imageFiles);
			}
		break;
		case 3:
			for(int i = 0 ; i < 3 ; i++){
				actionFile = "other/player"+ i +".a3";
				imageFiles[0] = "other/player"+ i +".png";
				imageFiles[1] = "other/player"+ i +"_0.png";
				imageFiles[2] = "other/player"+ i +"_1.png";
				imageFiles[3] = "other/player"+ i +"_2.png";
				imageFiles[4] = "other/player"+ i +"_eye.png";
				playerASs[i] = ActionSet.createActionSet(actionFile, imageFiles);
			}
		break;
		case 4:
			for(int i = 0 ; i < 3 ; i++){
				actionFile = "other/player"+ i +".a3";
				imageFiles[0] = "other/player"+ i +".png";
				imageFiles[1] = "other/player"+ i +"_0.png";
				imageFiles[2] = "other/player"+ i +"_1.png";
				imageFiles[3] = "other/player"+ i +"_5.png";
				imageFiles[4] = "other/player"+ i +"_eye.png";
				playerASs[i] = ActionSet.createActionSet(actionFile, imageFiles);
			}
		break;
		case 5:
			for(int i = 0 ; i < 3 ; i++){
				actionFile = "other/player"+ i +".a3";
				imageFiles[0] = "other/player"+ i +".png";
				imageFiles[1] = "other/player"+ i +"_0.png";
				imageFiles[2] = "other/player"+ i +"_4.png";
				imageFiles[3] = "other/player"+ i +"_5.png";
				imageFiles[4] = "other/player"+ i +"_eye.png";
				playerASs[i] = ActionSet.createActionSet(actionFile, imageFiles);
			}
		break;
		case 6:
			for(int i = 0 ; i < 3 ; i++){
				actionFile = "other/player"+ i +".a3";
				imageFiles[0] = "other/player"+ i +".png";
				imageFiles[1] = "other/player"+ i +"_3.png";
				imageFiles[2] = "other/player"+ i +"_4.png";
				imageFiles[3] = "other/player"+ i +"_5.png";
				imageFiles[4] = "other/player"+ i +"_eye.png";
				playerASs[i] = ActionSet.createActionSet(actionFile, imageFiles);
			}
		break;
	}
	}
	
	/**
	 * Drops the image and action-set references; initAS has to run again before initAll or draw.
	 */
	public void resAS() {
		doubleScoreImg = null;
		playerAS = null;
		playerOldAs = null;
		playerASs = null;
		playerVaryAS = null;
		unBitedAS = null;
		poisonAS = null;
		levelupAS = null;
		playerBgImg = null;
	}

	/**
	 * Resets HP, effects, facing and position for a stage. The size follows evolution/3: a sum of
	 * 0 to 2 gives size 0, 3 to 5 size 1, and 6 size 2.
	 */
	public void initAll(int stage, int startX, int startY) {
		bDead = false;
		setLevel(0);
		this.stage = stage;
		hpLocalMax = hpMax[stage];
		hp = hpLocalMax[0];
		bDead = false;
		isUnbeatable = false;
		unbeatableCount = 0;
		isUnBited = false;
		unBitedCount = 0;
		isSizeChanged = false;
		sizeChangedCount = 0;
		bPoison = false;
		poisonCount = 0;
		bSlow = false;
		slowCount = 0;
		bVary = false;
		winkCount = 0;
		winkTime = Tool.getNextRnd(30, 60);

		// Speed starts at zero, so the player always starts facing right.
		speedX=0;
		speedY=0;
		if (speedX < 0) {
			bRight = false;

		} else {
			bRight = true;
		}
		actionFile = "other/player"+ getEvolution()/3 +".a3";
		imageFiles[0] = "/player"+ getEvolution()/3 +".png";
		playerAS = playerASs[getEvolution()/3];
		bodyRect = getBodyRect();
		initAct();
		edgeRect = getEdgeRect();	
		// Starting above size 0 flashes from the size-0 set. setSizeChanged runs while level is
		// still 0, so cycle sees a growth and plays the level-up sound.
		if(getEvolution()/3 != 0){
			playerOldAs = playerASs[0];
			setSizeChanged(true);
			setLevel(getEvolution()/3);
		}
		bDoubleScore = false;		
		mapInitX = startX;
		mapX = startX;
		mapInitY = startY;
		mapY = startY;
		setLevelDownNum(0);
	}

	//跟角色的动作播放和变身动作播放有关
	
	public void initAct() {
		// Sets standing without clearing playerTime; changeAct clears it on later switches.
		actID = ACT_STAND;
		playerIndex = 0;
		playerToTalTime = playerAS.actionDatas[playerIndex].frameNum;
	
	}

	/**
	 * Only a real change restarts the action, so repeated calls with the current ID leave the
	 * animation running.
	 */
	public void changeAct(byte actID) {
		if (this.actID != actID) {
			this.actID = actID;
			switch (this.actID) {
			case ACT_STAND:
				playerIndex = 0;
				break;
			case ACT_TURN:
				playerIndex = 1;
				break;
			case ACT_EAT:
				playerIndex = 2;
				break;
			case ACT_WINK:
				playerIndex = 3;
				break;
			}
			playerTime = 0;
			playerToTalTime = playerAS.actionDatas[playerIndex].frameNum;
		}
	}

	/**
	 * All three rectangles come from the first frame of the set, mirrored by facing, and are
	 * offsets from mapX and mapY.
	 */
	public Rectangle getEdgeRect() {
		return playerAS.getEdgeRect(playerAS.frameDatas[0], bRight);
	}

	public Rectangle getBodyRect() {
		return playerAS.getBodyRect(playerAS.frameDatas[0], bRight);
	}

	public Rectangle getAttackRect() {
		return playerAS.getAttackRect(playerAS.frameDatas[0], bRight);
	}


	/**
	 * Reads the attackRect cached by the last isAttack or isAttract call, so one of those must run
	 * first. Facing right gives the far edge and facing left the near edge.
	 */
	public float getAttackX() {
		if(bRight){
			return this.mapX + attackRect.x + attackRect.width;
		}else{
			return this.mapX + attackRect.x;
		}

	}

	/**
	 * Like getAttackX, gives the bottom edge when facing right and the top edge when facing left.
	 */
	public float getAttackY() {
		if(bRight){
			return this.mapY + attackRect.y + attackRect.height;
		}else{
			return this.mapY + attackRect.y;
		}

	}

	public void cycle() {
		//加超出边框的限制
		
		if(mapY+bodyRect.y<=(uiHeight-mapHeight)/2+uiTopHeight){
			mapY=(uiHeight-mapHeight)/2+uiTopHeight-bodyRect.y;
		}
		if(mapY+bodyRect.y+bodyRect.height>=(uiHeight+mapHeight)/2){
			mapY=(uiHeight+mapHeight)/2-(bodyRect.y+bodyRect.height);
		}
		if(mapX+bodyRect.x<=(uiWidth-mapWidth)/2){
			mapX=(uiWidth-mapWidth)/2-bodyRect.x;
		}
		if(mapX+bodyRect.x+bodyRect.width>=(uiWidth+mapWidth)/2){
			mapX=(uiWidth+mapWidth)/2-(bodyRect.x+bodyRect.width);
		}
		
		// Turning advances a frame every third tick and other actions every second tick.
		if (actID == ACT_TURN) {
			if (Tool.countTimes % 3 == 0) {
				playerTime++;
			}
		} else {
			if (Tool.countTimes % 2 == 0) {
				playerTime++;
			}
		}
		
		if (Tool.countTimes % 2 == 0) {
			unBitedASTime++;
			poisonASTime++;
		}
		
		if(bLevelUp){
			if (Tool.countTimes % 2 == 0) {
				levelupASTime++;
				if(levelupASTime >= levelupToTalTime){
					levelupASTime = 0;
					bLevelUp = false;
				}
			}
		}
		// The halo grows from 0.5 by 0.1 a tick to 1.4, then fades by 0.1 a tick; at zero alpha
		// the zoom is reset to 0, which stops it.
		if(playerBgZoom>0){
			playerBgZoom += 0.1f;
			if(playerBgZoom >= 1.4f){
				playerBgZoom = 1.4f;
				playerBgAlpha -= 0.1f;
				if(playerBgAlpha<=0){
					playerBgZoom = 0;
					playerBgAlpha = 0;
				}
			}
		}
		// Standing starts a wink after a random 30 to 60 ticks, but not in the vary form. Turn,
		// eat and wink fall through to return to standing once their frames run out.
		switch (actID) {
		case ACT_STAND:
			winkCount++;
			if(winkCount>=winkTime){
				winkCount = 0;
				winkTime = Tool.getNextRnd(30, 60);
				if(!isbVary()){
					changeAct(Player.ACT_WINK);
				}
			}
			break;
		case ACT_TURN:

		case ACT_EAT:

		case ACT_WINK:
			if (playerTime >= playerToTalTime) {
				changeAct(Player.ACT_STAND);
			}
			break;
		}
	

		if (isUnbeatable) {
			unbeatableCount++;
			if (unbeatableCount >= unbeatableTime) {
				isUnbeatable = false;
				unbeatableCount = 0;
			}

		}
		if (isUnBited) {
			unBitedCount++;
			// unBitedTime is in milliseconds, so the tick count is multiplied by
			// Game.MILLIS_PRE_UPDATE before the comparison.
			if (unBitedCount*Game.MILLIS_PRE_UPDATE >= unBitedTime) {
				isUnBited = false;
				unBitedCount = 0;
			}
		}
		
		if(isSizeChanged){
			// On the first tick, compares the level saved by setSizeChanged with the current one:
			// a growth plays the level-up sound if sound is on, and a shrink adds one to
			// levelDownNum.
			if(sizeChangedCount == 0){
				if(sizeLevel<getLevel()){
					if( Game.soundOn == 1){
						sdLevelUp.play(0.5f, 0.5f);
					}
				}else if(sizeLevel > getLevel() ){
					setLevelDownNum(getLevelDownNum()+1);
				}
			}
			sizeChangedCount++;
			// One tick before the 25-tick flash ends, the star effect and halo start, whichever
			// way the size changed.
			if(sizeChangedCount == sizeChangedTime-1){
				bLevelUp = true;
				playerBgZoom = 0.5f;
				playerBgAlpha = 1.0f;
			}
			if (sizeChangedCount >= sizeChangedTime) {
				isSizeChanged = false;
				sizeChangedCount = 0;
			}
		}
		
		if (bPoison) {
			game.setbUiPlayerHp(true);
			poisonCount++;
			// Every 30th tick of 300 cuts HP to nine tenths in integer math, ten times in all,
			// except at level 3; for example 400 becomes 360. It goes through setHp, so the player
			// can shrink.
			if(poisonCount%30 == 0){
				if(level<3){
					setHp(getHp()*9/10);
				}
			}
			if (poisonCount >= poisonTime) {
				bPoison = false;
				poisonCount = 0;
			}
		}		
		// shakeTime loops 0 to 79 and shakeY keeps its running sum between loops.
		if(bDoubleScore){
			if(shakeTime%5!=0){
				shakeY += shakeVale[shakeTime/5];
			}
			shakeTime++;
			if(shakeTime >= 80){
				shakeTime = 0;
			}
		}
	}

	/**
	 * Enters the vary form: level 3 with playerVaryAS. While bVary is set, changeSize leaves the
	 * size alone and setbSlow has no effect, and any poison ends here.
	 */
	public void vary() {
		if(!game.isbUiShowTime()){
			game.setbUiShowTime(true);
			game.setUiStageAlpha(1.0f);
		}
		bVary = true;
		// Skips setSize when form 3 already shows, so no second flash starts.
		if(!actionFile.equals("other/player3.a3")){
			setSize(3);
		}
		setLevel(3);
		if (bPoison) {
			bPoison = false;
			poisonCount = 0;
		}
	}

	//跟移动有关的函数
	
	public void moveTo(float x, float y) {
		//移动速度统一化。
		float rateX = 25f * evolutionRate[speedEvolution];
		// Treats x and y as desired velocities. Beyond the limit the speed snaps to it, inside it
		// the speed steps toward the input by the acceleration, and at zero it decays. For
		// example, at speedEvolution 0 an x of 10 from rest gives 2, 4, 6, 8, 10.
		float rateY = 15f * evolutionRate[speedEvolution];
		float accelX = 2f * evolutionRate[speedEvolution];
		float accelY = 1.2f * evolutionRate[speedEvolution];
		if (x <= -rateX) {
			speedX = -rateX;
		} else if (x > -rateX && x < 0) {
			speedX -= accelX;
			if (speedX <= x) {
				speedX = x;
			}
		} else if (x == 0) {
			if (speedX < -accelX) {
				speedX += accelX;
			} else if (speedX > accelX) {
				speedX -= accelX;
			} else {
				speedX = 0;
			}
		} else if (x > 0 && x < rateX) {
			speedX += accelX;
			if (speedX >= x) {
				speedX = x;
			}
		} else if (x >= rateX) {
			speedX = rateX;
		}
		mapX += speedX;

		if (y <= -rateY) {
			speedY = -rateY;
		} else if (y > -rateY && y < 0) {
			speedY -= accelY;
			if (speedY <= y) {
				speedY = y;
			}
		} else if (y == 0) {
			if (speedY < -accelY) {
				speedY += accelY;
			} else if (speedY > accelY) {
				speedY -= accelY;
			} else {
				speedY = 0;
			}
		} else if (y > 0 && y < rateY) {
			speedY += accelY;
			if (speedY >= y) {
				speedY = y;
			}
		} else if (y >= rateY) {
			speedY = rateY;
		}
		mapY += speedY;

		// Reversing horizontal direction plays the turn unless the player is eating, and
		// recomputes the mirrored body rectangle.
		if (speedX < 0) {
			if (bRight == true) {
				if(actID != ACT_EAT){
					changeAct(Player.ACT_TURN);
				}
				bRight = false;
				bodyRect = getBodyRect();				
			}
		} else if (speedX > 0) {
			if (bRight == false) {
				if(actID != ACT_EAT){
					changeAct(Player.ACT_TURN);
				}
				bRight = true;	
				bodyRect = getBodyRect();				
			}
		}
	}

	/**
	 * Moves toward map point (x, y), covering 1/dRate of the remaining distance each call but at
	 * least dRateMin along the direction. At view height 320 and speedEvolution 0, 160 pixels away
	 * gives a step of 10, then 9.375; at 8 away, 0.5 is below 1, so the step is 1.
	 */
	public void moveTo2(float x, float y) {
		float dRate = rate[speedEvolution];
		float dRateMin = rateMin;
		if(bVary){
			dRate = rate[3];
		}
		// Slow multiplies the divisor and divides the minimum step by 5, and counts its 150 calls
		// of this method rather than of cycle; slowAsCount advances every second tick.
		if(bSlow){
			slowCount++;
			if (Tool.countTimes % 2 == 0) {
				slowAsCount++;
			}
			dRate *= 5;
			dRateMin /= 5;
			if (slowCount >= slowTime) {
				bSlow = false;
				slowCount = 0;
			}
		}
		float dx = x - this.mapX;
		float dy = y - this.mapY;
		float dis = FloatMath.sqrt(dx * dx + dy * dy);
		// An axis closer than the minimum step is zeroed so the player settles instead of
		// overshooting; dis was already computed from both axes.
		if(Tool.getAbs(x-mapX)<dRateMin){
			dx = 0;
		}
		if(Tool.getAbs(y-mapY)<dRateMin){
			dy = 0;
		}
		// At zero distance, speedX and speedY keep the values from the previous call.
		if (dis != 0) {
			speedX = dRateMin * dx / dis;
			speedY = dRateMin * dy / dis;
		} 
		float spX = dx/dRate;
		float spY = dy/dRate;
		if(Tool.getAbs(spX)<=Tool.getAbs(speedX)){
			spX = speedX;
		}
		if(Tool.getAbs(spY)<=Tool.getAbs(speedY)){
			spY = speedY;
		}
		mapX += spX;
		mapY += spY;

		if (speedX < 0) {
			if (bRight == true) {
				if(actID != ACT_EAT){
					changeAct(Player.ACT_TURN);
				}
				bRight = false;
				bodyRect = getBodyRect();
			}
		} else if (speedX > 0) {
			if (bRight == false) {
				if(actID != ACT_EAT){
					changeAct(Player.ACT_TURN);					
				}
				bRight = true;
				bodyRect = getBodyRect();
			}
		}

	}
	
	
	//跟绘图有关的函数
	
	public void draw(Graphics g, float mapMinX, float mapMinY, float oX, float oY) {
		// Converts map coordinates to a screen position using the map origin and an extra offset.
		float drawX = mapX + mapMinX + oX;
		float drawY = mapY + mapMinY + oY;
		if (bDead == false && playerAS != null) {
			// The double-score icon floats above the head, bobbing by shakeY, unless doubling was
			// bought. Its x shift shrinks with level, from 4/5 of edgeRect's width at level 0 to
			// 1/5 at level 3.
			if (bDoubleScore && !game.isbBuyDouble()) {
				Tool.drawImage(g, doubleScoreImg, drawX - edgeRect.width*(4-level)/5, drawY - bodyRect.height - doubleScoreImg.getHeight()-shakeY, 0);
			}

			// Unbeatable blinks by skipping every fourth tick and takes precedence over the
			// size-change flash. That flash shows the old set three ticks in four and the new set
			// on the fourth.
			if (isUnbeatable) {
				if (unbeatableCount % 4 != 0) {
					playerAS.drawFrameCycle(g,playerIndex,playerTime, drawX,drawY,bRight);
				}
			} else {
				if (isSizeChanged) {
					if (sizeChangedCount % 4 != 0) {
						playerOldAs.drawFrameCycle(g,playerIndex,playerTime, drawX,drawY,bRight);
					} else {
						playerAS.drawFrameCycle(g,playerIndex,playerTime, drawX,drawY,bRight);
					}
				} else {
					playerAS.drawFrameCycle(g,playerIndex,playerTime,drawX,drawY,bRight);
				}
			}
	
			// Drawn after the body, so it lies over it; playerBgDys is indexed by level, so level
			// must stay within 0 to 3.
			if(playerBgImg!=null){
				Tool.drawImage(g, playerBgImg, drawX+playerBgDx, drawY+playerBgDys[level], playerBgZoom, playerBgZoom, true, 0, false, false, playerBgAlpha);
			}
			// Draws star layers 0 and 1, shifted left by an eighth of the edge width when facing
			// left.
			if (isUnBited) {
				if (!bRight) {
					unBitedAS.drawFrameCycle(g, 0, unBitedASTime, drawX - edgeRect.width/8, drawY - edgeRect.height/4, false);
					unBitedAS.drawFrameCycle(g, 1, unBitedASTime, drawX - edgeRect.width/8, drawY - edgeRect.height/4, false);
				} else {
					unBitedAS.drawFrameCycle(g, 0, unBitedASTime, drawX + 0,drawY - edgeRect.height/4, false);
					unBitedAS.drawFrameCycle(g, 1, unBitedASTime, drawX + 0,drawY - edgeRect.height/4, false);
				}
			}
			if (bPoison) {
				if (!bRight) {
					poisonAS.drawFrameCycle(g, 0, poisonASTime, drawX - edgeRect.width/8, drawY - edgeRect.height/4, false);
				} else {
					poisonAS.drawFrameCycle(g, 0, poisonASTime, drawX + 0,drawY - edgeRect.height/4, false);
				}
			}
			if(bLevelUp){
				levelupAS.drawFrameCycle(g, 0, levelupASTime, drawX, drawY - edgeRect.height/4, false);
			}
		}
	}

	public boolean isInScreen(float mapMinX, float mapMinY, float screenW,
			float screenH) {
		// Returns true whatever the arguments.
		return true;
	}
	
	public void die() {
		hp = 0;
		bDead = true;	
	}

	public void reborn() {
		// HP is raised to the base value only if it is at or below it; higher HP is kept. The
		// player then enters the vary form.
		if (hp <= hpLocalMax[0]) {
			this.setHp(hpLocalMax[0]);
		}
		bDead = false;
		this.vary();
	}

	public boolean isAttackEnemy(Enemy enemy) {
		// Compares the attack rectangle with the enemy's body rectangle, both moved into map
		// coordinates, and caches attackRect for getAttackX and getAttackY.
		attackRect = getAttackRect();
		return Tool.isRectIntersected(mapX+attackRect.x,mapY+attackRect.y,attackRect.width,attackRect.height,enemy.mapX+enemy.bodyRect.x,enemy.mapY+enemy.bodyRect.y,enemy.bodyRect.width,enemy.bodyRect.height);
	}
	
	public boolean isAttractEnemy(Enemy enemy) {
		attackRect = getAttackRect();
		// The test rectangle grows by the range on every side; 20 turns a 30 by 30 rectangle into
		// 70 by 70. A hit pulls the enemy an eighth of the way toward a point offset by half the
		// attack rectangle's origin.
		int attractRange = evolutionAttract[offenseEvolution];
		bAttractEnemy = Tool.isRectIntersected(mapX+attackRect.x-attractRange,mapY+attackRect.y-attractRange,attackRect.width + attractRange * 2 ,attackRect.height+attractRange * 2,enemy.mapX+enemy.bodyRect.x,enemy.mapY+enemy.bodyRect.y,enemy.bodyRect.width,enemy.bodyRect.height);
		if(bAttractEnemy){
			enemy.mapX += (mapX+attackRect.x/2 - enemy.mapX)/8.0f;
			enemy.mapY += (mapY+attackRect.y/2 - enemy.mapY)/8.0f;
		}
		return bAttractEnemy;
	}

	public boolean isAttackBoss(Boss b) {
		// Ignores the boss unless it is on screen and both isbEscape and isbSigh are false; the
		// test uses the boss's edge rectangle.
		if(b.bInScreen && !b.isbEscape() && !b.isbSigh()){
			attackRect = getAttackRect();
			return Tool.isRectIntersected(mapX+attackRect.x,mapY+attackRect.y,attackRect.width,attackRect.height,b.mapX+b.edgeRect.x,b.mapY+b.edgeRect.y,b.edgeRect.width,b.edgeRect.height);
		}else{
			return false;
		}
	}
	
	public boolean isAttackProps(Props props) {
		attackRect = getAttackRect();
		// PROPS_TYPE_05 props test their propsRect and never hit in state 0. Other props use a box
		// half their width wide centred on mapX, starting a quarter height above mapY and of full
		// height.
		if(props.getPropsType() == Props.PROPS_TYPE_05){
			if(props.getState() == 0){
				return false;
			}else{
				return Tool.isRectIntersected(mapX+attackRect.x,mapY+attackRect.y,attackRect.width,attackRect.height,props.mapX+props.propsRect.x,props.mapY+props.propsRect.y,props.propsRect.width,props.propsRect.height);
			}
		}
		return Tool.isRectIntersected(mapX+attackRect.x,mapY+attackRect.y,attackRect.width,attackRect.height,props.mapX-props.bodyWidth/4,props.mapY-props.bodyHeight/4,props.bodyWidth/2,props.bodyHeight);
	}
	

	/**
	 * HP drops to 10 below the highest size threshold reached (the cap is not one), which is enough
	 * to fall one size. At stage 0, 450 and 860 become 390 (size 1). Below the base value the
	 * player dies.
	 */
	public void lvDown() {
		if (hp >= hpLocalMax[0]) {
			for (int i = hpLocalMax.length- 2; i >= 0; i--) {
				if (hp >= hpLocalMax[i]) {
					this.setHp(hpLocalMax[i]-10);
					break;
				}
			}
		} else {
			this.die();
		}
	}

	public void lvUp() {
		// Raises HP to the first threshold above it. At stage 0, 150 becomes 200 and 50 becomes
		// 100, while HP at the cap stays unchanged.
		for (int i = 0; i < hpLocalMax.length; i++) {
			if (hp < hpLocalMax[i]) {
				this.setHp(hpLocalMax[i]);
				break;
			}
		}
	}

	public int getHp() {
		return hp;
	}

	public void setHp(int hp) {
		// Records whether HP is not falling, so that changeSize lets only a rise grow the player.
		boolean bOnlyUp = true;
		if(hp>=this.hp){
			bOnlyUp = true;
		}else{
			bOnlyUp = false;
		}
		this.hp = hp;
		// At 0 or below the player dies, but the method still caps HP and resizes.
		if (this.hp <= 0) {
			this.die();
		}
		if (this.hp >= hpLocalMax[3]) {
			this.hp = hpLocalMax[3];
		}
		changeSize(bOnlyUp);
	}
	
	/**
	 * Bands are: below [1] size 0, below [2] size 1, otherwise size 2, since the cap makes the
	 * last test always pass. The actionFile check skips the size already shown. Grow-only mode
	 * switches only to a larger size or out of level 3, and is forced when the game is locked or
	 * HP is under the threshold of the evolution size.
	 */
	private void changeSize(boolean bOnlyUp){
		if(bVary){
			return;
		}
		if(game.isbLock()){
			bOnlyUp = true;
		}
		// At stage 0 from size 2, HP falling to 390 gives size 1, but the same 390 reached while
		// grow-only is forced keeps size 2.
		if(hp< hpLocalMax[getEvolution()/3]){
			bOnlyUp = true;
		}
		if (hp < hpLocalMax[1]) {	
			if(!actionFile.equals("other/player0.a3")){
				if(bOnlyUp){
					if(this.getLevel()<0||this.getLevel()==3){
						setSize(0);
						this.setLevel(0);
					}
				}else{
					setSize(0);
					this.setLevel(0);
				}
			}
		} else if (hp < hpLocalMax[2]) {
			if(!actionFile.equals("other/player1.a3")){
				if(bOnlyUp){
					if(this.getLevel()<1||this.getLevel()==3){
						setSize(1);
						this.setLevel(1);
					}
				}else{
					setSize(1);
					this.setLevel(1);
				}
			}
		} else if (hp <=hpLocalMax[3]) {
			if(!actionFile.equals("other/player2.a3")){
				if(bOnlyUp){
					if(this.getLevel()<2||this.getLevel()==3){
						setSize(2);
						this.setLevel(2);
					}
				}else{
					setSize(2);
					this.setLevel(2);
				}
			}
		} 
	}
		
	/**
	 * Saves the current set as playerOldAs for the flash in draw, refreshes the rectangles for the
	 * new set and starts the size change; callers set level afterwards so cycle can compare the
	 * two.
	 */
	private void setSize(int size){
		playerOldAs = playerAS;
		actionFile = "other/player"+ size +".a3";
		imageFiles[0] = "/player"+ size +".png";
		if(size == 3){
			playerAS = playerVaryAS;	
		}else{
			playerAS = playerASs[size];
		}
		bodyRect = getBodyRect();
		edgeRect = getEdgeRect();
		setSizeChanged(true);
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

	public int[] getHpLocalMax() {
		return hpLocalMax;
	}

	public void setHpLocalMax(int[] hpLocalMax) {
		this.hpLocalMax = hpLocalMax;
	}

	public int getSpeedEvolution() {
		return speedEvolution;
	}

	/**
	 * Each evolution setter recomputes the sum that picks the images and the starting size.
	 */
	public void setSpeedEvolution(int speedEvolution) {
		this.speedEvolution = speedEvolution;
		evolution = offenseEvolution + speedEvolution + defenseEvolution;
	}

	

	public boolean isUnBited() {
		return isUnBited;
	}

	public void setUnBited(boolean isUnBited) {
		this.isUnBited = isUnBited;
	}

	public int getUnBitedCount() {
		return unBitedCount;
	}

	public void setUnBitedCount(int unBitedCount) {
		this.unBitedCount = unBitedCount;
	}

	public boolean isbPoison() {
		return bPoison;
	}

	public void setbPoison(boolean bPoison) {
		this.bPoison = bPoison;
	}

	public int getPoisonCount() {
		return poisonCount;
	}

	public void setPoisonCount(int poisonCount) {
		this.poisonCount = poisonCount;
	}

	public boolean isbSlow() {
		return bSlow;
	}

	public void setbSlow(boolean bSlow) {
		// Ignored during the vary form.
		if(!bVary){
			this.bSlow = bSlow;
		}
	}

	public int getSlowCount() {
		return slowCount;
	}

	public void setSlowCount(int slowCount) {
		this.slowCount = slowCount;
	}

	

	public int getOffenseEvolution() {
		return offenseEvolution;
	}

	public void setOffenseEvolution(int offenseEvolution) {
		this.offenseEvolution = offenseEvolution;
		evolution = speedEvolution + offenseEvolution + defenseEvolution;
	}

	public int getDefenseEvolution() {
		return defenseEvolution;
	}

	public void setDefenseEvolution(int defenseEvolution) {
		this.defenseEvolution = defenseEvolution;
		evolution = speedEvolution + offenseEvolution + defenseEvolution;
	}

	public int getEvolution() {
		return evolution;
	}

	public void setEvolution(int evolution) {
		this.evolution = evolution;
	}


	/**
	 * Sets all three evolutions to 1, a sum of 3, and reloads the sets with that evolution's
	 * images. A level below 1 grows to size 1 with a flash from the reloaded size-0 set; the vary
	 * form keeps playerVaryAS.
	 */
	public void setHalfEvolution() {
		setSpeedEvolution(1);
		setOffenseEvolution(1);
		setDefenseEvolution(1);
		evolution = speedEvolution + offenseEvolution + defenseEvolution;
		playerASs = null;
		loadPlayerASs(evolution);
		if(getLevel()<evolution/3){
			playerOldAs = playerASs[getLevel()];
			setSizeChanged(true);
			setLevel(evolution/3);
			actionFile = "other/player"+ evolution/3 +".a3";
		}
		if(bVary){
			playerAS = playerVaryAS;
		}else{
			playerAS = playerASs[getLevel()];
		}
		bodyRect = getBodyRect();
		edgeRect = getEdgeRect();
	}
	

	/**
	 * Same as setHalfEvolution with every evolution at 2, a sum of 6, so a level below 2 grows to
	 * size 2.
	 */
	public void setFullEvolution() {
		setSpeedEvolution(2);
		setOffenseEvolution(2);
		setDefenseEvolution(2);
		evolution = speedEvolution + offenseEvolution + defenseEvolution;
		playerASs = null;
		loadPlayerASs(evolution);
		if(getLevel()<evolution/3){
			playerOldAs = playerASs[getLevel()];
			setSizeChanged(true);
			setLevel(evolution/3);
			actionFile = "other/player"+ evolution/3 +".a3";
		}
		if(bVary){
			playerAS = playerVaryAS;
		}else{
			playerAS = playerASs[getLevel()];
		}
		bodyRect = getBodyRect();
		edgeRect = getEdgeRect();
	}

	public boolean isbDoubleScore() {
		return bDoubleScore;
	}

	public void setbDoubleScore(boolean bDoubleScore) {
		this.bDoubleScore = bDoubleScore;
	}

	public int getSlowAsCount() {
		return slowAsCount;
	}

	public void setSlowAsCount(int slowAsCount) {
		this.slowAsCount = slowAsCount;
	}

	public boolean isbVary() {
		return bVary;
	}

	public void setbVary(boolean bVary) {
		this.bVary = bVary;
	}

	public int getLevelDownNum() {
		return levelDownNum;
	}

	public void setLevelDownNum(int levelDownNum) {
		this.levelDownNum = levelDownNum;
	}

	public boolean isSizeChanged() {
		return isSizeChanged;
	}

	public void setSizeChanged(boolean isSizeChanged) {
		// Must run before setLevel when the level changes, since it saves the old level for
		// cycle's growth or shrink check.
		this.isSizeChanged = isSizeChanged;
		sizeLevel = this.getLevel();
	}
	

}
