/*
 * Runs the game on one thread that ticks every 50 ms. Each tick, update advances the timers,
 * spawning, element cycles, collisions and removals, and then the loop asks the view to repaint.
 * The state field drives the flow through play, clear, prompt, over and win. A purchase opens a
 * prompt, posts the pay call to the main thread and resumes in onPayResult. One-time purchases are
 * stored in the "game" preferences under "fee" plus the fee index.
 */
package com.zalsavel.feedingclient_dianxin_5a;

import a5game.lib.pay.A5Pay;
import a5game.lib.pay.A5PayCallback;
import a5game.lucidanimation.AnimationFile;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.zalsavel.action.ActionSet;
import com.zalsavel.common.Common;
import com.zalsavel.common.ScrollStyledText;
import com.zalsavel.common.Tool;
import com.zalsavel.common.XFont;
import com.zalsavel.common.styledtext.Style;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game: the loop, the stages and the purchase points. Element positions are map positions in
 * view units (the map is centred on the view); the view looks at (camX, camY) of the map, so an
 * element draws at its map position minus the camera. Combo, ComboLevel, FlyNum, StarEffect,
 * Hint and the mermaid draw in view positions. Loop, touches and pay answers share the game's
 * lock.
 */
public class Game implements Runnable, A5PayCallback {

	/**
	 * The tick length in milliseconds. Each *_TIME limit below is reached by counting ticks times
	 * this value, so a 1500 ms limit takes 30 ticks.
	 */
	public static final int MILLIS_PRE_UPDATE = 50;
	/** The main thread's handler; pay orders are posted to it. */
	public static Handler handler;
	/** 1: sounds play. */
	public static int soundOn = 1;

	public static final int STAGE_NUM = 30;
	/** Stages 0 to FREE_STAGES-1 are the trial; the rest need the activation (fee 0). */
	public static final int FREE_STAGES = 3;

	// fee indexes, as the carrier classes name them
	public static final int FEE_ACTIVATE = 0;
	public static final int FEE_REVIVE = 1;
	public static final int FEE_EVOLUTION1 = 2;
	public static final int FEE_EVOLUTION2 = 3;
	public static final int FEE_LOCK = 4;
	public static final int FEE_GIFT = 5;
	/**
	 * These arrays and FEE_REPEATABLE are indexed by the fee constants above, so their order must
	 * match those constants.
	 */
	static final String[] FEE_NAMES = { "正版激活", "海底霸王", "超级进化1", "超级进化2", "体型锁定", "超级礼包" };
	static final String[] FEE_PRICES = { "4", "2", "2", "2", "2", "2" };
	static final String[] FEE_TEXTS = {
			"试玩结束！激活正版后解锁后面的全部关卡，和更多的大鱼、BOSS一起畅游深海，一直玩到第30关。",
			"你被吃掉了！复活后立即变身<cffd700>海底霸王</>，一段时间内无敌，可以吃掉所有的鱼，还能攻击BOSS。",
			"超级进化1：速度、攻击、防御各提升一级，开局体型更大，吸附范围更广。",
			"超级进化2：速度、攻击、防御全部提升到最高级，开局就是最大体型。",
			"体型锁定：被咬以后体型不再变小，只会越长越大。",
			"超级礼包：永久获得<cffd700>双倍积分</>，吃鱼得分全部翻倍。", };
	/** The words on the top bar's buttons: evolution, size lock, gift. */
	static final String[] BUTTON_WORDS = { "进化", "锁定", "礼包" };
	/** Only the revive can be bought again; the others are kept across runs. */
	static final boolean[] FEE_REPEATABLE = { false, true, false, false, false, false };

	static final int S_PLAY = 0;
	static final int S_CLEAR = 1;
	static final int S_PROMPT = 2;
	static final int S_OVER = 3;
	static final int S_WIN = 4;

	/**
	 * Zero-based stage indexes that get a boss, so 1 is the second stage.
	 */
	static final int[] BOSS_STAGES = { 1, 9, 14, 19, 24, 29 };
	/** Enemy level by type: 0-9 fish, 10 fish with a ball, 11/13 water traps, 12 water gun, 14-17 dead fish. */
	static final int[] ENEMY_LEVELS = { 0, 0, 1, 1, 2, 2, 3, 1, 3, 0, 0, 3, 3, 3, 0, 0, 0, 0 };
	/** HP an eaten enemy gives, by its level. */
	static final int[] HP_GAINS = { 10, 25, 50, 100 };
	/**
	 * Combo counts at which the combo word at the same index in comboWords appears and a bonus of
	 * count * 10 is scored.
	 */
	static final int[] COMBO_STEPS = { 3, 5, 8, 12 };
	static final int COMBO_TIME = 1500;
	static final int SPAWN_TIME = 800;
	static final int PROPS_TIME = 8000;
	static final int MERMAID_TIME = 30000;
	static final int QUITE_TIME = 5000;
	static final int VARY_TIME = 15000;
	static final int CLEAR_TIME = 2000;
	static final int BOSS_DAMAGE = 50;
	static final int REWARD_SCORE = 50;

	/**
	 * These fields are volatile because the loop thread reads them while start and setGameView
	 * write them without the lock.
	 */
	volatile GameView gameView;
	volatile Thread loop;
	SharedPreferences prefs;
	/**
	 * One flag per fee index, loaded from the preferences and only ever set to true; fees that can
	 * be bought again are never stored here.
	 */
	boolean[] bought = new boolean[6];

	public Player player;
	Vector<Enemy> enemies = new Vector<Enemy>();
	Vector<Props> props = new Vector<Props>();
	Vector<Bubble> bubbles = new Vector<Bubble>();
	Vector<Bubble1> bubble1s = new Vector<Bubble1>();
	Vector<StarEffect> stars = new Vector<StarEffect>();
	Vector<FlyNum> flyNums = new Vector<FlyNum>();
	Vector<ComboLevel> comboLevels = new Vector<ComboLevel>();
	Boss boss;
	Mermaid mermaid;
	Combo combo;
	Hint hint;

	int state;
	boolean bPause;
	int stage;
	int score;
	boolean bStageClear;
	boolean bQuite;
	boolean bSet;
	boolean bLock;
	boolean bBuyDouble;
	boolean bUiPlayerHp;
	boolean bUiShowTime;
	float uiStageAlpha;
	/**
	 * Tick counters; each one is multiplied by MILLIS_PRE_UPDATE and compared with its *_TIME
	 * limit.
	 */
	int stageCount, spawnCount, propsCount, quiteCount, clearCount, timeCount, comboCount, comboNum;
	boolean bMermaidDone;

	boolean bTouch;
	int touchX, touchY;
	/**
	 * -1 while no prompt is open; otherwise the fee the prompt offers, which is the only fee
	 * onPayResult accepts.
	 */
	int promptFee = -1;
	/**
	 * Set while a payment is pending, so the prompt's buttons ignore touches until the result
	 * arrives.
	 */
	boolean bPaying;
	ScrollStyledText promptText;

	// layout (view units)
	int vw, vh, mapW, mapH, topH, mapLeft, mapTop;
	/**
	 * 1 for the 320-high view and 1.6 for the others; fixed sizes are multiplied by it, so 80
	 * becomes 128.
	 */
	float scale;
	float camX, camY;

	// resources
	ActionSet[] enemyAS = new ActionSet[18];
	ActionSet bubbleAS, starAS, props5AS;
	Image[] propsImgs = new Image[4];
	Image[] props4Imgs = new Image[2];
	Image[] comboWords = new Image[COMBO_STEPS.length];
	Image mapImg, topImg, hpBgImg, hpImg, hpPoisonImg, hpMarkImg, numImg, flyNumImg, plusImg, starImg, bubble1Img,
			hintBgImg, promptImg, okImg, noImg, pauseImg, clearImg, overImg, winImg;
	Image[] buttonImgs = new Image[3];
	AnimationFile mermaidAF;
	Image[] mermaidImgs;
	XFont font;
	Style textStyle = new Style();

	public Game(Activity activity, GameView view) {
		this.gameView = view;
		vw = Common.viewWidth;
		vh = Common.viewHeight;
		// Any height other than 320 takes the large map; in both layouts the map is larger than
		// the view, so the camera has room to scroll.
		if (vh == 320) {
			mapW = 787;
			mapH = 427;
			topH = 53;
		} else {
			mapW = 1180;
			mapH = 640;
			topH = 80;
		}
		Player.uiTopHeight = topH;
		scale = vh == 320 ? 1f : 1.6f;
		// Negative when the map is wider than the view: (480 - 787) / 2 is -153, so the map's left
		// edge lies left of the view.
		mapLeft = (vw - mapW) / 2;
		mapTop = (vh - mapH) / 2;

		prefs = activity.getSharedPreferences("game", Context.MODE_PRIVATE);
		for (int i = 0; i < bought.length; i++) {
			bought[i] = prefs.getBoolean("fee" + i, false);
		}
		// Lasting purchases are restored before the player is built, so the evolution set below
		// matches what was bought.
		bLock = bought[FEE_LOCK];
		bBuyDouble = bought[FEE_GIFT];

		loadRes();
		player = new Player(this);
		// The second evolution outranks the first, so owning both gives level 2.
		int evolution = bought[FEE_EVOLUTION2] ? 2 : bought[FEE_EVOLUTION1] ? 1 : 0;
		player.setSpeedEvolution(evolution);
		player.setOffenseEvolution(evolution);
		player.setDefenseEvolution(evolution);
		player.initAS();
		combo = new Combo(this);
		hint = new Hint();
		// startStage uses player, combo and hint, so it must come after they are built.
		startStage(0);
	}

	private void loadRes() {
		String[] fish = new String[2];
		// The same two-slot name array is reused for every type; createActionSet reads the names
		// during the call and keeps only the loaded images.
		for (int t = 0; t < enemyAS.length; t++) {
			fish[0] = "game/enemy" + t + ".png";
			fish[1] = "game/enemyEye.png";
			enemyAS[t] = ActionSet.createActionSet("game/enemy" + t + ".a3", fish);
		}
		bubbleAS = ActionSet.createActionSet("game/bubble.a3", new String[] { "game/bubble.png" });
		starAS = ActionSet.createActionSet("game/propsStar.a3", new String[] { "other/props_starEffect.png" });
		props5AS = ActionSet.createActionSet("game/props5.a3", new String[] { "game/props5.png" });
		for (int i = 0; i < propsImgs.length; i++) {
			propsImgs[i] = img("props" + i);
		}
		props4Imgs[0] = img("props4Bg");
		props4Imgs[1] = img("props4");
		for (int i = 0; i < comboWords.length; i++) {
			comboWords[i] = img("comboLevel" + i);
		}
		mermaidAF = new AnimationFile();
		mermaidAF.load("game/mermaid.am");
		mermaidImgs = new Image[] { img("mermaid"), img("enemyEye") };
		mapImg = img("map");
		topImg = img("top");
		hpBgImg = img("hpBg");
		hpImg = img("hp");
		hpPoisonImg = img("hpPoison");
		hpMarkImg = img("hpMark");
		numImg = img("num");
		flyNumImg = img("flyNum");
		plusImg = img("plus");
		starImg = img("star");
		bubble1Img = img("bubble1");
		hintBgImg = img("hintBg");
		promptImg = img("prompt");
		okImg = img("ok");
		noImg = img("no");
		pauseImg = img("pause");
		clearImg = img("clear");
		overImg = img("over");
		winImg = img("win");
		buttonImgs[0] = img("btnEvolution");
		buttonImgs[1] = img("btnLock");
		buttonImgs[2] = img("btnGift");
		// The text size follows the view: 14 on the small view and 22.4 on the large one.
		font = new XFont(14 * scale);
	}

	private static Image img(String name) {
		return Tool.loadResImage(true, "game/" + name + ".png");
	}

	// ------------------------------------------------------------------ loop

	public void start() {
		// Each start creates a new thread and makes it the one run accepts; an older thread sees
		// it is no longer loop and ends at its next check.
		loop = new Thread(this, "game");
		// A daemon thread does not keep the process alive.
		loop.setDaemon(true);
		loop.start();
	}

	public void run() {
		// The loop also ends once GameView.game refers to a different Game.
		while (loop == Thread.currentThread() && GameView.game == this) {
			long t = System.currentTimeMillis();
			update();
			// A paused game keeps painting its pause frame, so a new surface shows it too.
			GameView v = gameView;
			if (v != null) {
				v.repaint();
			}
			// Sleeps for the rest of the 50 ms tick: a tick that took 20 ms sleeps 30 ms, and a
			// tick that overran still sleeps 1 ms.
			long d = MILLIS_PRE_UPDATE - (System.currentTimeMillis() - t);
			try {
				Thread.sleep(d > 0 ? d : 1);
			} catch (InterruptedException e) {
				// An interrupt ends the loop for good.
				return;
			}
		}
	}

	public void setGameView(GameView view) {
		gameView = view;
	}

	public synchronized void hideNotify() {
		bPause = true;
		// Clearing the touch keeps a finger lifted while the game is hidden from steering the
		// player afterwards.
		bTouch = false;
	}

	/** One tick of the game. */
	synchronized void update() {
		if (bPause) {
			return;
		}
		// The counter also runs while a prompt is open, but stops while the game is paused.
		Tool.countTimes++;
		if (state == S_PROMPT) {
			promptText.cycle();
			return;
		}
		// Over and win freeze the scene; only a touch moves on from them.
		if (state != S_PLAY && state != S_CLEAR) {
			return;
		}
		stageCount++;
		if (bTouch && !player.bDead) {
			// Touch positions are in view units; adding the camera turns them into map positions.
			player.moveTo2(touchX + camX, touchY + camY);
		}
		// Cleared every tick; a call to setbUiPlayerHp during the tick makes drawTop use the
		// poison fill.
		bUiPlayerHp = false;
		if (!player.bDead) {
			player.cycle();
		}
		// The camera moves after the player, so this tick's spawns, hits and drawing all use the
		// new view.
		updateCamera();
		if (bUiShowTime) {
			// The stage label fades out by 0.1 per tick while the timer text fades in, because
			// drawTop draws the timer at 1 - uiStageAlpha.
			uiStageAlpha = Math.max(0, uiStageAlpha - 0.1f);
			timeCount++;
			// VARY_TIME of 15000 ms at 50 ms per tick ends the form after 300 ticks.
			if (timeCount * MILLIS_PRE_UPDATE >= VARY_TIME) {
				endVary();
			}
		}
		bSet = player.isbVary();
		if (bQuite && ++quiteCount * MILLIS_PRE_UPDATE >= QUITE_TIME) {
			bQuite = false;
			quiteCount = 0;
		}
		// Every eat resets comboCount, so a combo breaks 30 ticks after the last eat.
		if (comboNum > 0 && ++comboCount * MILLIS_PRE_UPDATE >= COMBO_TIME) {
			comboNum = 0;
			combo.setCombo(0);
		}
		// A cleared stage keeps running its scene but spawns nothing new.
		if (state == S_PLAY) {
			spawn();
		}
		cycleElements();
		// Collisions are checked only while playing with a live player, but removal still runs so
		// dead elements are cleared.
		if (state == S_PLAY && !player.bDead) {
			collide();
		}
		removeElements();

		if (state == S_PLAY) {
			if (player.bDead) {
				showPrompt(FEE_REVIVE);
			} else if (player.getHp() >= player.hpLocalMax[3]) {
				// Reaching the top of the stage's HP range, hpLocalMax[3], clears the stage and
				// drops the touch.
				state = S_CLEAR;
				bStageClear = true;
				clearCount = 0;
				bTouch = false;
			}
		} else if (state == S_CLEAR && ++clearCount * MILLIS_PRE_UPDATE >= CLEAR_TIME) {
			// The clear screen lasts for CLEAR_TIME, which is 40 ticks.
			nextStage();
		}
	}

	private void updateCamera() {
		// Centres the player, clamped so the view stays inside the map; on the small map camX runs
		// from -153 to -153 + 787 - 480 = 154.
		camX = clamp(player.mapX - vw / 2f, mapLeft, mapLeft + mapW - vw);
		// The vertical target is the middle of the area below the top bar.
		camY = clamp(player.mapY - (topH + vh) / 2f, mapTop, mapTop + mapH - vh);
	}

	private static float clamp(float v, float min, float max) {
		return v < min ? min : v > max ? max : v;
	}

	private void spawn() {
		// At most one enemy every 800 ms, up to 8 enemies plus one more per five stages: stage 12
		// allows 10.
		if (++spawnCount * MILLIS_PRE_UPDATE >= SPAWN_TIME && enemies.size() < 8 + stage / 5) {
			spawnCount = 0;
			spawnEnemy(pickEnemyType());
		}
		if (++propsCount * MILLIS_PRE_UPDATE >= PROPS_TIME) {
			propsCount = 0;
			// Props appear across the middle 60% of the current view; adding camX turns that into
			// a map position.
			addProps(Tool.getNextRnd(Props.PROPS_TYPE_00, Props.PROPS_TYPE_04), camX + Tool.getNextFloat(vw * 0.2f, vw * 0.8f));
		}
		// The mermaid comes once per stage, 30 seconds (600 ticks) in.
		if (!bMermaidDone && stageCount * MILLIS_PRE_UPDATE >= MERMAID_TIME) {
			startMermaid();
		}
		// A background bubble rises from the bottom of the map every 20 ticks, which is once a
		// second.
		if (Tool.countTimes % 20 == 0) {
			bubble1s.add(new Bubble1(bubble1Img, (int) (camX + Tool.getNextRnd(0, vw)), mapTop + mapH));
		}
	}

	/** A fish around the player's size (a level at most one away), now and then a special one. */
	private int pickEnemyType() {
		// Out of 100: 0-5 give type 10, 6-8 type 11, 9-10 type 13, 11-12 type 12, and the rest a
		// normal fish.
		int r = Tool.getNextRnd(0, 99);
		if (r < 6) {
			return Enemy.ENEMY_TYPE_10;
		} else if (r < 9) {
			return Enemy.ENEMY_TYPE_11;
		} else if (r < 11) {
			return Enemy.ENEMY_TYPE_13;
		} else if (r < 13) {
			return Enemy.ENEMY_TYPE_12;
		}
		// The level is capped at 2, so from level 2 up the draw picks fish of levels 1 to 3, and
		// at level 0 it picks levels 0 and 1.
		int lv = Math.min(player.getLevel(), 2);
		int t;
		// Draws again until the level fits; types 0-9 include fish of every level from 0 to 3, so
		// the loop always ends.
		do {
			t = Tool.getNextRnd(Enemy.ENEMY_TYPE_00, Enemy.ENEMY_TYPE_09);
		} while (Math.abs(ENEMY_LEVELS[t] - lv) > 1);
		return t;
	}

	/** Puts an enemy just off a side of the map, swimming in. */
	Enemy spawnEnemy(int type) {
		boolean bLeft = Tool.getNextRndBoolean();
		// Speed scales with the view width: 1.5 to 3.5 on a 480-wide view, and up to about 5.83 on
		// an 800-wide one.
		float speed = Tool.getNextFloat(1.5f, 3.5f) * vw / 480f;
		// The water gun moves at a fixed slow speed and starts at the player's height.
		if (type == Enemy.ENEMY_TYPE_12) {
			speed = 1.2f * vw / 480f;
		}
		Enemy e = new Enemy(this, (byte) type, enemyAS[type], ENEMY_LEVELS[type], 0, 0, bLeft ? speed : -speed, 0);
		// The Y range keeps the fish's edge box below the top bar and inside the bottom of the
		// map.
		float minY = mapTop + topH - e.edgeRect.y;
		float maxY = mapTop + mapH - e.edgeRect.y - e.edgeRect.height;
		e.mapY = type == Enemy.ENEMY_TYPE_12 ? clamp(player.mapY, minY, maxY) : Tool.getNextFloat(minY, maxY);
		// On the left side the box's right edge starts 10 units left of the map, on the right side
		// its left edge starts 10 units right of it, and the speed sign always points inward.
		e.mapX = bLeft ? mapLeft - (e.edgeRect.x + e.edgeRect.width) - 10 : mapLeft + mapW - e.edgeRect.x + 10;
		enemies.add(e);
		return e;
	}

	Props addProps(int type, float x) {
		Props p;
		if (type == Props.PROPS_TYPE_04) {
			// Type 4 uses the two-image form with an int x; every other type takes its single
			// image from propsImgs.
			p = new Props((byte) type, props4Imgs, (int) x, starAS, bubbleAS);
		} else {
			p = new Props(type, propsImgs[type], x, starAS, bubbleAS);
		}
		props.add(p);
		return p;
	}

	/** A reward thrown from (x, y): a type 5 prop that slows to a stop, then sinks away. */
	void dropReward(float x, float y) {
		props.add(new Props(Props.PROPS_TYPE_05, props5AS, x, y, Tool.getNextFloat(-12, 12), Tool.getNextFloat(-12, 12),
				6, 500));
	}

	void startMermaid() {
		bMermaidDone = true;
		mermaid = new Mermaid(mermaidAF, mermaidImgs);
		// The path crosses the view a third of the way down the area below the top bar, from 60
		// scaled units off the left to the same distance off the right.
		float y = topH + (vh - topH) / 3f;
		mermaid.setPos(-60 * scale, y, vw + 60 * scale, y);
		mermaid.init(4, 800);
	}

	private void cycleElements() {
		for (int i = 0; i < enemies.size(); i++) {
			Enemy e = enemies.get(i);
			e.cycle();
			e.isInScreen(camX, camY, vw, vh);
		}
		if (boss != null && !boss.bDead) {
			boss.isInScreen(camX, camY, vw, vh);
			boss.cycle();
			// The reward flag is cleared at once, so each flag drops exactly one reward.
			if (boss.isbReward()) {
				boss.setbReward(false);
				dropReward(boss.mapX, boss.mapY);
			}
		}
		if (mermaid != null && !mermaid.isDead()) {
			mermaid.cycle();
			if (mermaid.isbReward()) {
				mermaid.setbReward(false);
				int type = Tool.getNextRnd(Enemy.ENEMY_TYPE_14, Enemy.ENEMY_TYPE_17);
				// The mermaid works in view positions, so adding the camera gives the dropped dead
				// fish a map position; it then moves down at 1.5 scaled units per tick.
				enemies.add(new Enemy(this, (byte) type, enemyAS[type], ENEMY_LEVELS[type], mermaid.mapX + camX,
						mermaid.mapY + camY, 0, 1.5f * scale));
			}
		}
		for (int i = 0; i < props.size(); i++) {
			props.get(i).cycle();
		}
		for (int i = 0; i < bubbles.size(); i++) {
			bubbles.get(i).cycle();
		}
		for (int i = 0; i < bubble1s.size(); i++) {
			bubble1s.get(i).cycle();
		}
		for (int i = 0; i < stars.size(); i++) {
			stars.get(i).cycle();
		}
		for (int i = 0; i < flyNums.size(); i++) {
			FlyNum f = flyNums.get(i);
			f.cycle();
			// An HP number reaching the bar bursts there.
			if (f.bDead && f.type == FlyNum.N_HP) {
				bubbles.add(new Bubble(bubbleAS, f.posX, f.posY, Bubble.ACT_UI));
			}
		}
		for (int i = 0; i < comboLevels.size(); i++) {
			comboLevels.get(i).cycle();
		}
		combo.cycle();
		hint.cycle();
	}

	private void collide() {
		for (int i = 0; i < enemies.size(); i++) {
			Enemy e = enemies.get(i);
			if (e.bDead) {
				continue;
			}
			// Types 11 to 13 are never eaten and act only when their level is above the player's.
			if (e.enemyType >= Enemy.ENEMY_TYPE_11 && e.enemyType <= Enemy.ENEMY_TYPE_13) {
				// Traps hold the player back, the water gun bites; both are spent on contact.
				if (e.getLevel() > player.getLevel() && e.isAttackPlayer(player)) {
					if (e.enemyType == Enemy.ENEMY_TYPE_12) {
						bite();
					} else {
						player.setbSlow(true);
					}
					e.die();
					bubbles.add(new Bubble(bubbleAS, e.mapX, e.mapY, Bubble.ACT_EAT));
				}
				continue;
			}
			// At an equal level the player eats; only an enemy of a higher level can bite.
			if (e.getLevel() <= player.getLevel()) {
				player.isAttractEnemy(e);
				if (player.isAttackEnemy(e)) {
					eat(e);
				}
			} else {
				if (e.isAttackPlayer(player)) {
					bite();
				}
				// The old flag is read first, so the hint shows only on the tick the enemy comes
				// near and not on every tick it stays close.
				boolean bWas = e.isbEnemyAround();
				if (e.isAroundPlayer(player) && !bWas) {
					showHint(enemyAS[e.enemyType].images[0]);
				}
			}
			// Stops once a bite kills the player; update then opens the revive prompt.
			if (player.bDead) {
				return;
			}
		}
		// Larger fish eat smaller ones.
		for (int i = 0; i < enemies.size(); i++) {
			Enemy a = enemies.get(i);
			// Only normal fish (types 0-9) hunt, but any live enemy of a lower level can be their
			// prey.
			if (a.bDead || a.enemyType > Enemy.ENEMY_TYPE_09) {
				continue;
			}
			for (int j = 0; j < enemies.size(); j++) {
				Enemy b = enemies.get(j);
				if (!b.bDead && a.getLevel() > b.getLevel() && a.isAttackEnemy(b)) {
					b.changeAct(Enemy.ACT_EAT);
					b.die();
				}
			}
		}
		// The boss hunts and fights only while it is on screen and not in its sigh state.
		if (boss != null && !boss.bDead && boss.bInScreen && !boss.isbSigh()) {
			for (int i = 0; i < enemies.size(); i++) {
				Enemy e = enemies.get(i);
				if (!e.bDead && boss.isAttackEnemy(e)) {
					e.changeAct(Enemy.ACT_EAT);
					e.die();
					boss.changeAct(Boss.ACT_EAT);
				}
			}
			if (player.isbVary()) {
				// In the vary form the player hurts the boss instead of being bitten; hurtBoss
				// makes the boss unbeatable, so the next hit waits until that state ends.
				if (!boss.isUnbeatable() && player.isAttackBoss(boss)) {
					hurtBoss();
				}
			} else if (boss.getLevel() > player.getLevel() && boss.isAttackPlayer(player)) {
				bite();
			}
			boolean bWas = boss.isbEnemyAround();
			if (boss.isAroundPlayer(player) && !bWas) {
				showHint(boss.bossAS.images[0]);
			}
		}
		for (int i = 0; i < props.size(); i++) {
			Props p = props.get(i);
			if (!p.bDead && player.isAttackProps(p)) {
				takeProps(p);
			}
		}
	}

	void eat(Enemy e) {
		e.changeAct(Enemy.ACT_EAT);
		e.die();
		player.changeAct(Player.ACT_EAT);
		// HP and score gains depend on the eaten enemy's level: a level 2 fish gives 50.
		int gain = HP_GAINS[e.getLevel()];
		player.setHp(player.getHp() + gain);
		addScore(gain);
		bubbles.add(new Bubble(bubbleAS, e.mapX, e.mapY, Bubble.ACT_EAT));
		// The number flies from the player's view position towards the end of the bar's current
		// fill.
		flyNums.add(new FlyNum(gain, flyNumImg, player.mapX - camX, player.mapY - camY, hpBarX() + hpBarFill(),
				8 * scale, plusImg));
		if (e.enemyType == Enemy.ENEMY_TYPE_07) {
			player.setbPoison(true);
			player.setPoisonCount(0);
		} else if (e.enemyType == Enemy.ENEMY_TYPE_03) {
			player.setbSlow(true);
		} else if (e.enemyType == Enemy.ENEMY_TYPE_10) {
			dropReward(e.mapX, e.mapY);
		}
		comboNum++;
		comboCount = 0;
		combo.setCombo(comboNum);
		// Example: the 5th eat in a row adds a bonus of 50, or 100 with double score.
		for (int i = 0; i < COMBO_STEPS.length; i++) {
			if (comboNum == COMBO_STEPS[i]) {
				comboLevels.add(new ComboLevel(this, comboWords[i], player.mapX - camX, player.mapY - camY - 40 * scale));
				int bonus = comboNum * 10;
				addScore(bonus);
				flyNums.add(new FlyNum(bonus, flyNumImg, player.mapX - camX, player.mapY - camY, plusImg));
			}
		}
	}

	void bite() {
		// Being unbeatable or bite-proof cancels the bite; otherwise the player drops a level and,
		// if still alive, becomes unbeatable.
		if (!player.isUnbeatable() && !player.isUnBited()) {
			player.lvDown();
			if (!player.bDead) {
				player.setUnbeatable(true);
			}
		}
	}

	void hurtBoss() {
		boss.setHp(boss.getHp() - BOSS_DAMAGE);
		boss.setUnbeatable(true);
		boss.setbEscape(true);
		boss.changeAct(Boss.ACT_BATTACTED);
		stars.add(new StarEffect(StarEffect.STAY, starImg, boss.mapX - camX, boss.mapY - camY, 5, 8));
		addScore(REWARD_SCORE);
	}

	void takeProps(Props p) {
		// The prop is marked dead at once, so it cannot be taken twice in the same collide pass.
		p.bDead = true;
		int type = p.getPropsType();
		bubbles.add(new Bubble(bubbleAS, p.mapX, p.mapY, Bubble.ACT_PROPS));
		// Stars go down for type 0, stay in the middle for the reward, and go up for the rest.
		int dir = type == Props.PROPS_TYPE_00 ? StarEffect.DOWN : type == Props.PROPS_TYPE_05 ? StarEffect.MIDDLE
				: StarEffect.UP;
		stars.add(new StarEffect(dir, starImg, p.mapX - camX, p.mapY - camY, 4, 6));
		switch (type) {
		case Props.PROPS_TYPE_00:
			player.setUnBited(true);
			player.setUnBitedCount(0);
			break;
		case Props.PROPS_TYPE_01:
			player.setbDoubleScore(true);
			break;
		case Props.PROPS_TYPE_02:
			bQuite = true;
			quiteCount = 0;
			break;
		case Props.PROPS_TYPE_03:
			for (int i = 0; i < enemies.size(); i++) {
				enemies.get(i).setbSlow(true);
			}
			break;
		case Props.PROPS_TYPE_04:
			player.lvUp();
			break;
		case Props.PROPS_TYPE_05:
			addScore(REWARD_SCORE);
			flyNums.add(new FlyNum(REWARD_SCORE, flyNumImg, p.mapX - camX, p.mapY - camY, plusImg));
			break;
		}
	}

	void addScore(int s) {
		// The two doubles do not stack: a gain of 50 gives 100 with either one or with both.
		score += (player.isbDoubleScore() || bBuyDouble) ? s * 2 : s;
	}

	void showHint(Image fishImg) {
		// A hint already showing is kept, and a new request is dropped rather than queued.
		if (hint.isDead()) {
			hint.initRes(hintBgImg, fishImg);
			hint.init();
			hint.setPos(10 * scale + hintBgImg.getWidth(), topH + 10 * scale + hintBgImg.getHeight());
		}
	}

	private void endVary() {
		bUiShowTime = false;
		timeCount = 0;
		player.setbVary(false);
		// Back to the size the HP gives.
		player.setHp(player.getHp());
	}

	private void removeElements() {
		// Enemies are removed once their edge box is 40 units past any map edge. Looping from the
		// end keeps the indexes valid while removing.
		float right = mapLeft + mapW, bottom = mapTop + mapH;
		for (int i = enemies.size() - 1; i >= 0; i--) {
			Enemy e = enemies.get(i);
			float x = e.mapX + e.edgeRect.x, y = e.mapY + e.edgeRect.y;
			if (e.bDead || x + e.edgeRect.width < mapLeft - 40 || x > right + 40 || y > bottom + 40
					|| y + e.edgeRect.height < mapTop - 40) {
				enemies.remove(i);
			}
		}
		for (int i = props.size() - 1; i >= 0; i--) {
			Props p = props.get(i);
			int type = p.getPropsType();
			// Falling props leave past the bottom and rising ones past the top; type 4 stays until
			// it is taken.
			boolean bFalling = type == Props.PROPS_TYPE_00 || type == Props.PROPS_TYPE_05;
			if (p.bDead || (bFalling && p.mapY - 60 * scale > bottom)
					|| (!bFalling && type != Props.PROPS_TYPE_04 && p.mapY + 60 * scale < mapTop)) {
				props.remove(i);
			}
		}
		for (int i = bubbles.size() - 1; i >= 0; i--) {
			if (bubbles.get(i).bDead) {
				bubbles.remove(i);
			}
		}
		for (int i = bubble1s.size() - 1; i >= 0; i--) {
			// Background bubbles only rise, so they are removed only after leaving through the
			// top.
			if (bubble1s.get(i).mapY + 20 * scale < mapTop) {
				bubble1s.remove(i);
			}
		}
		for (int i = stars.size() - 1; i >= 0; i--) {
			if (stars.get(i).isDead()) {
				stars.remove(i);
			}
		}
		for (int i = flyNums.size() - 1; i >= 0; i--) {
			if (flyNums.get(i).bDead) {
				flyNums.remove(i);
			}
		}
		for (int i = comboLevels.size() - 1; i >= 0; i--) {
			if (comboLevels.get(i).isDead()) {
				comboLevels.remove(i);
			}
		}
	}

	// ------------------------------------------------------------------ stages

	void startStage(int s) {
		// Resets every element list, flag and timer for stage s, and creates a boss only for
		// stages listed in BOSS_STAGES.
		stage = s;
		state = S_PLAY;
		enemies.clear();
		props.clear();
		bubbles.clear();
		bubble1s.clear();
		stars.clear();
		flyNums.clear();
		comboLevels.clear();
		boss = null;
		for (int i = 0; i < BOSS_STAGES.length; i++) {
			if (BOSS_STAGES[i] == s) {
				boss = new Boss(this, s);
			}
		}
		mermaid = null;
		bMermaidDone = false;
		// The player restarts at the centre below the top bar: (240, 186) on the small view.
		player.initAll(stage, vw / 2, (vh + topH) / 2);
		// The camera is set at once, so the first paint does not show the old stage's view.
		updateCamera();
		bStageClear = false;
		bQuite = false;
		bSet = false;
		bUiShowTime = false;
		uiStageAlpha = 1f;
		stageCount = spawnCount = propsCount = quiteCount = clearCount = timeCount = comboCount = comboNum = 0;
		combo.setCombo(0);
		hint.die();
		bTouch = false;
	}

	/** After a clear: the next stage, the activation prompt at the trial's end, or the win. */
	void nextStage() {
		bStageClear = false;
		// The last stage has index 29, so clearing it wins the game.
		if (stage + 1 >= STAGE_NUM) {
			state = S_WIN;
		} else if (stage + 1 >= FREE_STAGES && !bought[FEE_ACTIVATE]) {
			// Clearing stage 2, the last free stage, without the activation opens the activation
			// prompt instead of stage 3.
			showPrompt(FEE_ACTIVATE);
		} else {
			startStage(stage + 1);
		}
	}

	// ------------------------------------------------------------------ purchases

	void showPrompt(int fee) {
		state = S_PROMPT;
		promptFee = fee;
		bPaying = false;
		bTouch = false;
		promptText = new ScrollStyledText(FEE_TEXTS[fee], (int) (280 * scale), font, textStyle, (byte) 1);
		promptText.setScrollParam((int) (80 * scale), font.getHeight() + 2, 1);
		promptText.setEndType(ScrollStyledText.END_TYPE_NULL);
	}

	private void confirmPrompt() {
		bPaying = true;
		// Captured in a final local so the posted Runnable can use it.
		final int fee = promptFee;
		// The pay call runs on the main thread through handler, which must be set before any
		// prompt is confirmed; its answer comes back through onPayResult.
		handler.post(new Runnable() {
			public void run() {
				A5Pay.pay(fee, Game.this);
			}
		});
	}

	public synchronized void onPayResult(int result, int feeIndex) {
		// Answers for another fee, or answers that arrive after the prompt has closed, are
		// ignored.
		if (state != S_PROMPT || feeIndex != promptFee) {
			return;
		}
		// Only a result of 1 counts as paid; any other value closes the prompt as a refusal.
		if (result == 1) {
			applyItem(feeIndex);
		}
		closePrompt(result == 1);
	}

	private void applyItem(int fee) {
		switch (fee) {
		case FEE_REVIVE:
			player.reborn();
			break;
		case FEE_EVOLUTION1:
			player.setHalfEvolution();
			break;
		case FEE_EVOLUTION2:
			player.setFullEvolution();
			break;
		case FEE_LOCK:
			bLock = true;
			break;
		case FEE_GIFT:
			bBuyDouble = true;
			break;
		}
		// Only one-time fees are saved; a revive is applied but never stored, so it can be bought
		// again.
		if (!FEE_REPEATABLE[fee]) {
			bought[fee] = true;
			prefs.edit().putBoolean("fee" + fee, true).commit();
		}
	}

	private void closePrompt(boolean bPaid) {
		int fee = promptFee;
		promptFee = -1;
		bPaying = false;
		promptText = null;
		state = S_PLAY;
		if (fee == FEE_ACTIVATE) {
			// Unpaid, the next stage stays locked and the last free stage is played again.
			startStage(bPaid ? stage + 1 : stage);
		} else if (fee == FEE_REVIVE && !bPaid) {
			// An unpaid revive ends the run; after a paid one, play resumes with the reborn
			// player.
			state = S_OVER;
		}
	}

	/** The fee the top bar's button i offers now, or -1 when it is bought. */
	int buttonFee(int i) {
		switch (i) {
		case 0:
			// Offers evolution 1 first, then evolution 2, then nothing once both are owned.
			return bought[FEE_EVOLUTION2] ? -1 : bought[FEE_EVOLUTION1] ? FEE_EVOLUTION2 : FEE_EVOLUTION1;
		case 1:
			return bought[FEE_LOCK] ? -1 : FEE_LOCK;
		default:
			return bought[FEE_GIFT] ? -1 : FEE_GIFT;
		}
	}

	float buttonX(int i) {
		// Buttons sit 46 scaled units apart, with the last one 46 from the right edge: on the
		// small view they are at 342, 388 and 434.
		return vw - (3 - i) * 46 * scale;
	}

	// ------------------------------------------------------------------ touches

	synchronized void pointerPressed(int x, int y) {
		// The first touch after a pause only resumes the game.
		if (bPause) {
			bPause = false;
			return;
		}
		switch (state) {
		case S_PROMPT:
			// While a payment is pending, touches on the prompt do nothing.
			if (!bPaying) {
				if (isIn(x, y, okImg, promptOkX(), promptButtonY())) {
					confirmPrompt();
				} else if (isIn(x, y, noImg, promptNoX(), promptButtonY())) {
					closePrompt(false);
				}
			}
			break;
		// Any touch on game over restarts the same stage, and the score is kept.
		case S_OVER:
			startStage(stage);
			break;
		case S_WIN:
			// A win starts again from stage 0 with the score reset.
			score = 0;
			startStage(0);
			break;
		default:
			// Touches on the top bar only press buttons and never steer the player.
			if (y < topH) {
				for (int i = 0; i < 3; i++) {
					// A button reacts only while its fee is still unbought.
					if (buttonFee(i) >= 0 && isIn(x, y, buttonImgs[i], buttonX(i), 6 * scale)) {
						showPrompt(buttonFee(i));
					}
				}
			} else if (state == S_PLAY) {
				bTouch = true;
				touchX = x;
				touchY = y;
			}
			break;
		}
	}

	synchronized void pointerDragged(int x, int y) {
		if (bTouch) {
			touchX = x;
			touchY = y;
		}
	}

	synchronized void pointerReleased(int x, int y) {
		bTouch = false;
	}

	private static boolean isIn(int x, int y, Image img, float ix, float iy) {
		// The hit box is the image's size placed at (ix, iy), with the right and bottom edges
		// excluded.
		return x >= ix && x < ix + img.getWidth() && y >= iy && y < iy + img.getHeight();
	}

	float promptX() {
		return (vw - promptImg.getWidth()) / 2f;
	}

	float promptY() {
		return (vh - promptImg.getHeight()) / 2f;
	}

	float promptOkX() {
		return promptX() + 30 * scale;
	}

	float promptNoX() {
		return promptX() + promptImg.getWidth() - 30 * scale - noImg.getWidth();
	}

	float promptButtonY() {
		return promptY() + promptImg.getHeight() - 12 * scale - okImg.getHeight();
	}

	// ------------------------------------------------------------------ drawing

	float hpBarX() {
		return 8 * scale;
	}

	/** The filled width of the HP bar: HP from the stage's base to its cap. */
	float hpBarFill() {
		int[] m = player.hpLocalMax;
		// Example: with base 100, cap 500 and HP 300 the bar is half filled; HP outside the range
		// is clamped to an empty or full bar.
		return hpBgImg.getWidth() * clamp((player.getHp() - m[0]) / (float) (m[3] - m[0]), 0, 1);
	}

	public synchronized void paint(Graphics g) {
		// Map elements are drawn offset by the negative camera, and view elements with no offset.
		float ox = -camX, oy = -camY;
		g.save();
		g.setClip(0, 0, vw, vh);
		// Layers go from back to front: the map, background bubbles, props, enemies, boss, player
		// and effect bubbles, then the view-space layers and the top bar, with the state words and
		// the pause word last.
		Tool.drawImage(g, mapImg, mapLeft + ox, mapTop + oy, 0);
		for (int i = 0; i < bubble1s.size(); i++) {
			bubble1s.get(i).draw(g, ox, oy, 0, 0);
		}
		for (int i = 0; i < props.size(); i++) {
			props.get(i).draw(g, ox, oy, 0, 0);
		}
		for (int i = 0; i < enemies.size(); i++) {
			Enemy e = enemies.get(i);
			// Enemies off screen are skipped, while the boss is drawn whenever it exists.
			if (e.bInScreen) {
				e.draw(g, ox, oy, 0, 0);
			}
		}
		if (boss != null) {
			boss.draw(g, ox, oy, 0, 0);
		}
		player.draw(g, ox, oy, 0, 0);
		for (int i = 0; i < bubbles.size(); i++) {
			Bubble b = bubbles.get(i);
			if (b.actID != Bubble.ACT_UI) {
				b.draw(g, ox, oy, 0, 0);
			}
		}
		if (mermaid != null) {
			mermaid.draw(g, 0, 0, 0, 0);
		}
		for (int i = 0; i < stars.size(); i++) {
			stars.get(i).draw(g, 0, 0, 0, 0);
		}
		hint.draw(g, 0, 0, 0, 0);
		drawTop(g);
		combo.draw(g, 0, 0, 0, 0);
		for (int i = 0; i < comboLevels.size(); i++) {
			comboLevels.get(i).draw(g, 0, 0, 0, 0);
		}
		for (int i = 0; i < flyNums.size(); i++) {
			flyNums.get(i).draw(g, 0, 0, 0, 0);
		}
		for (int i = 0; i < bubbles.size(); i++) {
			Bubble b = bubbles.get(i);
			if (b.actID == Bubble.ACT_UI) {
				b.draw(g, 0, 0, 0, 0);
			}
		}
		switch (state) {
		case S_CLEAR:
			drawWord(g, clearImg, "过关！");
			break;
		case S_OVER:
			drawWord(g, overImg, "游戏结束");
			break;
		case S_WIN:
			drawWord(g, winImg, "恭喜通关！");
			break;
		case S_PROMPT:
			drawPrompt(g);
			break;
		}
		if (bPause) {
			drawWord(g, pauseImg, "暂停 - 点击继续");
		}
		g.restore();
	}

	private void drawTop(Graphics g) {
		// The top bar image is stretched only across the view's width.
		Tool.drawImage(g, topImg, 0, 0, (float) vw / topImg.getWidth(), 1, false, 0, false, false, 1);
		float x = hpBarX(), y = 8 * scale;
		Tool.drawImage(g, hpBgImg, x, y, 0);
		Image fill = bUiPlayerHp ? hpPoisonImg : hpImg;
		int w = (int) hpBarFill();
		if (w > 0) {
			// Only the first w columns of the fill image are drawn, so the fill grows from the
			// left.
			Tool.drawImage(g, fill, 0, 0, w, fill.getHeight(), x, y, 1, 1, false, 0, false, false, 1);
		}
		// the stage's size thresholds on the bar
		int[] m = player.hpLocalMax;
		// Marks the two inner thresholds, m[1] and m[2], at their share of the range from base to
		// cap.
		for (int i = 1; i < 3; i++) {
			Tool.drawImage(g, hpMarkImg, x + hpBgImg.getWidth() * (m[i] - m[0]) / (float) (m[3] - m[0]), y, 0);
		}
		Tool.drawNum(g, numImg, score, x, y + hpBgImg.getHeight() + 6 * scale, 0);
		float sx = x + hpBgImg.getWidth() + 12 * scale;
		// The stage label and the timer share one spot and cross-fade through uiStageAlpha.
		drawText(g, "第" + (stage + 1) + "关", sx, y, 0xffffff, bUiShowTime ? uiStageAlpha : 1);
		if (bUiShowTime) {
			// Seconds left, rounded up: with 5050 ms left it shows 6.
			int left = (VARY_TIME - timeCount * MILLIS_PRE_UPDATE + 999) / 1000;
			drawText(g, "霸王 " + left + "秒", sx, y, 0xffd700, 1 - uiStageAlpha);
		}
		for (int i = 0; i < 3; i++) {
			if (buttonFee(i) >= 0) {
				Tool.drawImage(g, buttonImgs[i], buttonX(i), 6 * scale, 0);
				drawText(g, BUTTON_WORDS[i], buttonX(i) + (buttonImgs[i].getWidth() - font.stringWidth(BUTTON_WORDS[i])) / 2f,
						6 * scale + (buttonImgs[i].getHeight() - font.getHeight()) / 2f, 0xffffff, 1);
			}
		}
	}

	private void drawText(Graphics g, String s, float x, float y, int colour, float alpha) {
		if (alpha > 0) {
			// Drawing into a layer with the alpha fades the outline and fill together, so the
			// outline does not show through the fill.
			g.getCanvas().saveLayerAlpha(null, Math.round(alpha * 255));
			font.drawString(g, s, (int) x, (int) y, colour, 0x000000, XFont.TYPE_OUTLINE);
			g.restore();
		}
	}

	private void drawWord(Graphics g, Image img, String s) {
		float x = (vw - img.getWidth()) / 2f, y = (vh - img.getHeight()) / 2f;
		Tool.drawImage(g, img, x, y, 0);
		// The text is centred across the view and centred vertically within the image.
		drawText(g, s, (vw - font.stringWidth(s)) / 2f, y + (img.getHeight() - font.getHeight()) / 2f, 0xffffff, 1);
	}

	private void drawPrompt(Graphics g) {
		float x = promptX(), y = promptY();
		Tool.drawImage(g, promptImg, x, y, 0);
		drawText(g, FEE_NAMES[promptFee] + "  " + FEE_PRICES[promptFee] + "元", x + 20 * scale, y + 12 * scale, 0xffd700, 1);
		promptText.draw(g, (int) (x + 20 * scale), (int) (y + 40 * scale));
		Tool.drawImage(g, okImg, promptOkX(), promptButtonY(), 0);
		Tool.drawImage(g, noImg, promptNoX(), promptButtonY(), 0);
		// The OK button shows "..." while a payment is pending.
		drawText(g, bPaying ? "..." : "确定", promptOkX() + 10 * scale, promptButtonY() + 8 * scale, 0xffffff, 1);
		drawText(g, "取消", promptNoX() + 10 * scale, promptButtonY() + 8 * scale, 0xffffff, 1);
	}

	// ------------------------------------------------------------------ what the elements read

	public boolean isbQuite() {
		return bQuite;
	}

	public boolean isbStageClear() {
		return bStageClear;
	}

	public boolean isbSet() {
		return bSet;
	}

	public boolean isbLock() {
		return bLock;
	}

	public boolean isbBuyDouble() {
		return bBuyDouble;
	}

	public void setbUiPlayerHp(boolean b) {
		bUiPlayerHp = b;
	}

	public boolean isbUiShowTime() {
		return bUiShowTime;
	}

	public void setbUiShowTime(boolean b) {
		bUiShowTime = b;
		// Starting or stopping the timer always resets its count.
		timeCount = 0;
	}

	public void setUiStageAlpha(float alpha) {
		uiStageAlpha = alpha;
	}
}
