/*
 * Drives the whole game from the launched activity: setUp runs the surface callbacks, stops the
 * game's loop thread and turns off automatic spawns, so each test places its own enemies and props
 * and advances play one game.update() at a time. Touches are given in game coordinates and
 * converted to view pixels through Common's offset and scale. Tests cover movement and stage flow,
 * the special fish and props, and the purchase prompts, whose answer follows
 * MultiModePay.testResult. Teardown clears the statics so each test starts from a fresh launch.
 */
package com.zalsavel.feedingclient_dianxin_5a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import a5game.common.media.XSound;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.multimode_billing_sms.ui.MultiModePay;
import com.zalsavel.common.Common;
import com.zalsavel.common.J2meTestRunner;
import com.zalsavel.common.Rectangle;
import com.zalsavel.common.Tool;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The game as the program runs it: launched, surface created, touches sent to the view. The test
 * stops the loop thread and steps the game's ticks itself. A Unicom SIM puts orders through the
 * carrier stand-in, which answers unpaid unless a test sets it.
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-mdpi")
public class GameTest {

	private ActivityController<FeedingFishMidlet> controller;
	private GameView view;
	private Game game;
	private Player player;

	@Before
	public void setUp() throws Exception {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Set before setup so the activity sees this SIM operator when it starts.
		shadowOf(tm).setSimOperator("46001");
		controller = Robolectric.buildActivity(FeedingFishMidlet.class).setup();
		view = FeedingFishMidlet.canvas;
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
			cb.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
		}
		game = GameView.game;
		Thread loop = game.loop;
		// Once game.loop is null the thread finishes, and join waits for it, so no other thread
		// moves the game while tests step it.
		game.loop = null;
		loop.join();
		player = game.player;
		// Runs before any update so nothing spawns in the first tick.
		calm();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		GameView.game = null;
		FeedingFishMidlet.bRunning = false;
	}

	/** No fish, props or mermaid come by themselves: the test places what it needs. */
	private void calm() {
		// Pushed a million ticks negative so these counts stay far from spawning for any test's
		// length.
		game.spawnCount = game.propsCount = -1000000;
		// Keeps the mermaid from starting on her own; mermaidCrossesAndDropsFood starts her with
		// startMermaid.
		game.bMermaidDone = true;
	}

	private void step(int n) {
		for (int i = 0; i < n; i++) {
			// One call is one tick; tests turn times into ticks as Game.X /
			// Game.MILLIS_PRE_UPDATE.
			game.update();
		}
	}

	private void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Callers pass game coordinates; sx and sy turn them into the view pixels the event needs.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, sx(x), sy(y), 0));
	}

	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		// Idling runs what the touch posted to the main thread, such as a purchase result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static float sx(float x) {
		// Adds the offset, then scales: with offset 0 and scale 1.5, game x 100 becomes view x
		// 150.
		return (x + Common.viewOffX) * Common.viewScaleX;
	}

	private static float sy(float y) {
		return (y + Common.viewOffY) * Common.viewScaleY;
	}

	/** The frame the view shows (without the ambient bubbles, which rise anywhere). */
	private Bitmap frame() {
		// Clearing bubble1s changes game state, so frame() is used only where those bubbles no
		// longer matter.
		game.bubble1s.clear();
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(b));
		return b;
	}

	/** An enemy of the type, standing with its body in the player's mouth. */
	private Enemy atMouth(int type) {
		Enemy e = game.spawnEnemy(type);
		Rectangle a = player.getAttackRect();
		e.speedX = 0;
		// Centres the body rect on the attack rect's centre: attack centre 30 right of the player
		// and body centre 5 right of the enemy's origin put the enemy 25 right of the player.
		e.mapX = player.mapX + a.x + a.width / 2 - (e.bodyRect.x + e.bodyRect.width / 2);
		e.mapY = player.mapY + a.y + a.height / 2 - (e.bodyRect.y + e.bodyRect.height / 2);
		return e;
	}

	/** Puts the enemy's mouth on the player's middle. */
	private void biting(Enemy e) {
		Rectangle a = e.getAttackRect();
		e.speedX = 0;
		// Puts the centre of the enemy's own attack rect on the player's origin.
		e.mapX = player.mapX - a.x - a.width / 2;
		e.mapY = player.mapY - a.y - a.height / 2;
	}

	private Props onPlayer(Props p) {
		Rectangle a = player.getAttackRect();
		// The prop goes to the attack rect's horizontal middle and top edge.
		p.mapX = player.mapX + a.x + a.width / 2;
		p.mapY = player.mapY + a.y;
		return p;
	}

	// ---------------------------------------------------------------- loop and stage play

	@Test
	public void touchSwimsTheFishToThePointAndTheViewShowsItThere() {
		// Only a DOWN is sent; the fish swims while the touch is held and stops once it is lifted,
		// as the end checks.
		touch(MotionEvent.ACTION_DOWN, 120, 400);
		step(150);
		// Screen position is map position minus camera, within 3 px after 150 ticks.
		assertEquals(120, player.mapX - game.camX, 3);
		assertEquals(400, player.mapY - game.camY, 3);
		// The view pixel under the touch point, converted with sx and sy.
		int c = frame().getPixel((int) sx(120), (int) sy(400));
		assertTrue("player fish drawn at the touch", Color.red(c) > 200 && Color.blue(c) < 150);
		touch(MotionEvent.ACTION_UP, 120, 400);
		float x = player.mapX;
		step(5);
		assertEquals(x, player.mapX, 0.01);
	}

	@Test
	public void eatingSmallerFishRaisesHpScoreAndSizeWithTheLevelUpSound() {
		Enemy e = atMouth(Enemy.ENEMY_TYPE_00);
		game.update();
		assertTrue(e.bDead);
		assertFalse(game.enemies.contains(e));
		// One type 00 fish gives 10 HP (110 here) and 10 score.
		assertEquals(110, player.getHp());
		assertEquals(10, game.score);
		assertEquals(Player.ACT_EAT, player.actID);

		// Five below the level-1 threshold, so the bigger fish's HP lifts the level to 1.
		player.setHp(player.hpLocalMax[1] - 5);
		atMouth(Enemy.ENEMY_TYPE_09);
		step(2);
		assertEquals(1, player.getLevel());
		// XSound keeps its SoundPool in a private static field, read by reflection to ask the
		// shadow which sounds played.
		SoundPool pool = ReflectionHelpers.getStaticField(XSound.class, "pool");
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.levelup));
	}

	@Test
	public void bitesShrinkAndKillThenAnUnpaidReviveIsGameOver() {
		// Ten above the level-1 threshold; the bite below ends at threshold - 10, so it takes 20
		// HP and drops the level to 0.
		player.setHp(player.hpLocalMax[1] + 10);
		Enemy big = game.spawnEnemy(Enemy.ENEMY_TYPE_06);
		// away from the player, a larger fish eats a smaller one
		big.speedX = 0;
		big.mapX = player.mapX + 300;
		Enemy small = game.spawnEnemy(Enemy.ENEMY_TYPE_00);
		Rectangle a = big.getAttackRect();
		small.speedX = 0;
		// The small fish's body corner is put on the big fish's attack corner, 300 px from the
		// player so the player takes no part.
		small.mapX = big.mapX + a.x - small.bodyRect.x;
		small.mapY = big.mapY + a.y - small.bodyRect.y;
		game.update();
		assertTrue(small.bDead);
		biting(big);
		game.update();
		assertEquals(player.hpLocalMax[1] - 10, player.getHp());
		assertEquals(0, player.getLevel());
		// from the cap, where eating stops, a bite still takes one size
		player.setHp(player.hpLocalMax[3]);
		// lvDown from the level-3 threshold lands 10 below the level-2 threshold.
		player.lvDown();
		assertEquals(player.hpLocalMax[2] - 10, player.getHp());
		player.setHp(player.hpLocalMax[1] - 10);
		// the danger nearby shows in a hint, over the play
		step(12);
		assertFalse(game.hint.isDead());
		Image bg = game.hintBgImg;
		// The hint sits 10 * scale from the left and below the top bar; its background's centre is
		// sampled.
		int c = frame().getPixel((int) sx(10 * game.scale + bg.getWidth() / 2), (int) sy(game.topH + 10 * game.scale + bg.getHeight() / 2));
		assertTrue("hint drawn", Color.red(c) > 150 && Color.blue(c) < 120);

		// Bites repeat until the state leaves S_PLAY; the cap of 200 stops the loop if it never
		// does.
		for (int i = 0; i < 200 && game.state == Game.S_PLAY; i++) {
			biting(big);
			game.update();
		}
		assertTrue(player.bDead);
		assertEquals(Game.S_PROMPT, game.state);
		assertEquals(Game.FEE_REVIVE, game.promptFee);
		// OK is tapped 5 px inside the button; unpaid, the revive fails and the game is over.
		tap(game.promptOkX() + 5, game.promptButtonY() + 5);
		assertEquals(Game.S_OVER, game.state);
		assertTrue(player.bDead);
		// a touch plays the stage again
		tap(400, 300);
		assertEquals(Game.S_PLAY, game.state);
		// The replay starts from the first size: HP is the stage-0 threshold again.
		assertEquals(player.hpLocalMax[0], player.getHp());
	}

	@Test
	public void reachingTheCapClearsTheStageAndStartsTheNext() {
		// HP at the level-3 threshold is the cap that clears the stage on the next update.
		player.setHp(player.hpLocalMax[3]);
		game.update();
		assertTrue(game.isbStageClear());
		Enemy e = game.spawnEnemy(Enemy.ENEMY_TYPE_00);
		e.speedX = 1;
		float x = e.mapX;
		game.update();
		// With speedX only 1, one update moved the enemy at least 16 px once the stage was clear.
		assertTrue("enemies rush off", e.mapX - x >= 16);
		// 40 more ticks finish the clear and start stage 1, whose threshold array hpMax[1] becomes
		// hpLocalMax by reference, with HP back at 100.
		step(40);
		assertEquals(1, game.stage);
		assertFalse(game.isbStageClear());
		assertSame(player.hpMax[1], player.hpLocalMax);
		assertEquals(100, player.getHp());
		assertNotNull("stage 1 has its boss", game.boss);
	}

	@Test
	public void pauseStopsPlayAndATouchGoesOn() {
		controller.pause();
		// Ten paused updates leave Tool.countTimes unchanged.
		int t = Tool.countTimes;
		float x = player.mapX;
		step(10);
		assertEquals(t, Tool.countTimes);
		// the first touch ends the pause, the next one swims
		touch(MotionEvent.ACTION_DOWN, 700, 300);
		step(1);
		assertEquals(x, player.mapX, 0.01);
		touch(MotionEvent.ACTION_DOWN, 700, 300);
		step(10);
		// The update that ended the pause plus ten more advance it by 11.
		assertEquals(t + 11, Tool.countTimes);
		assertTrue(player.mapX > x + 20);
	}

	@Test
	public void exitEndsTheActivityAndItsPauseFindsNoGameToHide() {
		// exit finishes the activity; the pause afterwards must not throw.
		controller.get().exit();
		assertTrue(controller.get().isFinishing());
		controller.pause();
	}

	// ---------------------------------------------------------------- special elements

	@Test
	public void eachPropGivesItsEffect() {
		Enemy e = game.spawnEnemy(Enemy.ENEMY_TYPE_00);
		int score = game.score;
		// Each prop is put on the mouth and taken by the next update.
		onPlayer(game.addProps(Props.PROPS_TYPE_04, 0));
		game.update();
		// Type 04 raises HP straight to the level-1 threshold and leaves a star and a props
		// bubble.
		assertEquals("growth", player.hpLocalMax[1], player.getHp());
		assertTrue(game.props.isEmpty());
		assertFalse(game.stars.isEmpty());
		assertEquals(Bubble.ACT_PROPS, game.bubbles.lastElement().actID);

		onPlayer(game.addProps(Props.PROPS_TYPE_00, 0));
		game.update();
		assertTrue("shield", player.isUnBited());
		onPlayer(game.addProps(Props.PROPS_TYPE_03, 0));
		game.update();
		assertTrue("slowed enemies", e.isbSlow());
		onPlayer(game.addProps(Props.PROPS_TYPE_02, 0));
		game.update();
		assertFrozen(e);
		onPlayer(game.addProps(Props.PROPS_TYPE_01, 0));
		game.update();
		assertTrue(player.isbDoubleScore());

		// The reward is thrown first: touching it on the next tick leaves it in place, and after
		// 11 more ticks it can be taken.
		game.dropReward(player.mapX, player.mapY);
		Props reward = game.props.lastElement();
		onPlayer(reward);
		game.update();
		assertTrue("not taken while thrown", game.props.contains(reward));
		step(11);
		onPlayer(reward);
		game.update();
		assertFalse(game.props.contains(reward));
		// Type 01's double score doubles the reward: the score rises by 2 * REWARD_SCORE from
		// before the props.
		assertEquals("doubled bonus", score + 2 * Game.REWARD_SCORE, game.score);
		step(20);
		assertFalse("ambient bubbles rise", game.bubble1s.isEmpty());
	}

	@Test
	public void turnsAndBurstsKeepAnEnemyWithinTwiceItsStartingSpeed() {
		// Seeding Tool's shared Random makes the 3000 cycles of turns and bursts the same on every
		// run.
		ReflectionHelpers.<Random>getStaticField(Tool.class, "random").setSeed(1);
		Enemy e = game.spawnEnemy(Enemy.ENEMY_TYPE_00);
		float start = Math.abs(e.speedX);
		for (int i = 0; i < 3000; i++) {
			e.cycle();
			// 1e-4 allows float rounding at exactly twice the starting speed.
			assertTrue(Math.abs(e.speedX) <= 2 * start + 1e-4);
		}
	}

	private void assertFrozen(Enemy e) {
		assertTrue(game.isbQuite());
		float x = e.mapX;
		// Speed 3 is set after freezing; the 1.01 tolerance allows at most about a pixel of
		// movement in one update.
		e.speedX = 3;
		game.update();
		assertEquals(x, e.mapX, 1.01);
	}

	@Test
	public void pufferPoisonsEelSlowsBallFishDropsARewardDeadFishIsFood() {
		player.setHp(player.hpLocalMax[1]);
		atMouth(Enemy.ENEMY_TYPE_07);
		game.update();
		assertTrue(player.isbPoison());
		game.update();
		// The HP bar's poison mark shows one update after the poison starts.
		assertTrue("HP bar marked", game.bUiPlayerHp);
		int hp = player.getHp();
		// 30 ticks of poison must lower HP.
		step(30);
		assertTrue(player.getHp() < hp);

		atMouth(Enemy.ENEMY_TYPE_03);
		game.update();
		assertTrue(player.isbSlow());

		atMouth(Enemy.ENEMY_TYPE_10);
		game.update();
		// Type 10 leaves a type 05 prop when eaten.
		assertEquals(Props.PROPS_TYPE_05, game.props.lastElement().getPropsType());

		hp = player.getHp();
		atMouth(Enemy.ENEMY_TYPE_14);
		game.update();
		// Type 14 gives 10 HP.
		assertEquals(hp + 10, player.getHp());
	}

	@Test
	public void bossComesWithItsWarningFleesWhenHurtAndPaysItsRewards() {
		game.startStage(1);
		calm();
		Boss boss = game.boss;
		// Up to 60 ticks for the boss to reach S_IN; the warning must then be on.
		for (int i = 0; i < 60 && boss.getState() != Boss.S_IN; i++) {
			game.update();
		}
		assertTrue("warning", boss.isbSigh());
		// The fish is varied before meeting the boss, and the bar then shows its time.
		player.vary();
		assertTrue(game.isbUiShowTime());
		step(11);
		// onBoss centres the boss's edge rect, not its body rect, on the mouth.
		onBoss(boss);
		game.update();
		// One hit takes BOSS_DAMAGE from 100 and sets the boss escaping; 40 ticks later it is over
		// 200 px away.
		assertEquals(100 - Game.BOSS_DAMAGE, boss.getHp());
		assertTrue(boss.isbEscape());
		step(40);
		assertTrue("flees", Math.abs(boss.mapX - player.mapX) > 200);

		// initPos and setUnbeatable(false) ready the boss for a second hit, which brings its HP to
		// 0.
		boss.initPos();
		boss.setUnbeatable(false);
		onBoss(boss);
		game.update();
		assertEquals(0, boss.getHp());
		Set<Props> rewards = new HashSet<>();
		// Props are gathered into a set over the dying ticks, so each reward counts once however
		// long it stays; 20 are expected.
		for (int i = 0; i < 200 && !boss.bDead; i++) {
			game.update();
			rewards.addAll(game.props);
		}
		assertTrue(boss.bDead);
		assertEquals(20, rewards.size());
	}

	private void onBoss(Boss boss) {
		Rectangle a = player.getAttackRect();
		boss.mapX = player.mapX + a.x + a.width / 2 - (boss.edgeRect.x + boss.edgeRect.width / 2);
		boss.mapY = player.mapY + a.y + a.height / 2 - (boss.edgeRect.y + boss.edgeRect.height / 2);
	}

	@Test
	public void mermaidCrossesAndDropsFood() {
		player.mapY += 150;
		game.startMermaid();
		Set<Enemy> food = new HashSet<>();
		for (int i = 0; i < 140 && !game.mermaid.isDead(); i++) {
			game.update();
			for (Enemy e : game.enemies) {
				// Types from 14 up are the food; the set counts each dropped fish once.
				if (e.enemyType >= Enemy.ENEMY_TYPE_14) {
					food.add(e);
				}
			}
		}
		assertTrue(game.mermaid.isDead());
		assertEquals(4, food.size());
		// the same mermaid runs another path from its start
		game.mermaid.setPos(0, 100, 300, 100);
		game.mermaid.init(4, 800);
		game.mermaid.cycle();
		assertFalse(game.mermaid.isDead());
		assertEquals(0, game.mermaid.mapX, 5);
	}

	@Test
	@Config(qualifiers = "w480dp-h320dp-mdpi")
	public void quickEatsMakeCombosWithWordsAndFlyingNumbers() {
		// Three quick eats give combo 3, one combo word and 30 + 30 score: 3 times 10 for the fish
		// plus a 30 bonus shown as a flying number.
		for (int i = 0; i < 3; i++) {
			atMouth(Enemy.ENEMY_TYPE_00);
			game.update();
		}
		assertEquals(3, game.combo.getCombo());
		Bitmap shown = frame();
		// Killing the combo shows whether it was in the frame; bDead is then set back so the rest
		// of the test sees it alive.
		game.combo.die();
		assertFalse("combo on screen", shown.sameAs(frame()));
		game.combo.bDead = false;
		assertEquals(1, game.comboLevels.size());
		assertEquals(30 + 30, game.score);
		boolean bonus = false;
		for (FlyNum f : game.flyNums) {
			bonus |= f.type == FlyNum.N_SCORE && f.number == 30;
		}
		assertTrue(bonus);
		boolean atBar = false;
		// Up to 60 ticks for a bubble to switch to ACT_UI, the HP numbers reaching the bar.
		for (int i = 0; i < 60 && !atBar; i++) {
			game.update();
			for (Bubble b : game.bubbles) {
				atBar |= b.actID == Bubble.ACT_UI;
			}
		}
		assertTrue("HP numbers reached the bar", atBar);
		// COMBO_TIME in ticks ends the combo.
		step(Game.COMBO_TIME / Game.MILLIS_PRE_UPDATE);
		assertTrue("combo over", game.combo.isDead());
	}

	// ---------------------------------------------------------------- purchase points

	@Test
	public void theTrialsEndAsksForActivationAndUnpaidKeepsTheNextStageLocked() {
		// The last free stage: clearing it asks for activation instead of starting the next.
		game.startStage(Game.FREE_STAGES - 1);
		calm();
		player.setHp(player.hpLocalMax[3]);
		step(42);
		assertEquals(Game.S_PROMPT, game.state);
		assertEquals(Game.FEE_ACTIVATE, game.promptFee);
		// The pixel where the tap aims must be green over blue, so drawing and tapping use the
		// same promptOkX and promptButtonY.
		int c = frame().getPixel((int) sx(game.promptOkX() + 5), (int) sy(game.promptButtonY() + 5));
		assertTrue("OK drawn where it is tapped", Color.green(c) > Color.blue(c) + 40);
		tap(game.promptOkX() + 5, game.promptButtonY() + 5);
		assertEquals(Game.S_PLAY, game.state);
		assertEquals(Game.FREE_STAGES - 1, game.stage);
		// Unpaid: back to play on the same stage, with nothing marked bought.
		assertFalse(game.bought[Game.FEE_ACTIVATE]);
	}

	@Test
	public void clearingTheLastStageWinsOnceActivated() {
		// pay sets testResult before tapping OK, so activation is bought before the last stage
		// starts.
		pay(Game.FEE_ACTIVATE);
		game.startStage(Game.STAGE_NUM - 1);
		calm();
		player.setHp(player.hpLocalMax[3]);
		step(42);
		assertEquals(Game.S_WIN, game.state);
		// After the win a tap restarts at stage 0.
		tap(400, 300);
		assertEquals(0, game.stage);
		assertEquals(Game.S_PLAY, game.state);
	}

	@Test
	public void eachItemsPromptShowsAndUnpaidOrDeclinedChangesNothing() {
		// Top-bar buttons 0..2 open these fees; each prompt is tried twice, declined with No, then
		// accepted but unpaid.
		int[] fees = { Game.FEE_EVOLUTION1, Game.FEE_LOCK, Game.FEE_GIFT };
		for (int i = 0; i < 3; i++) {
			// 6 * scale + 5 aims a few pixels below the buttons' top edge.
			tap(game.buttonX(i) + 5, 6 * game.scale + 5);
			assertEquals(Game.S_PROMPT, game.state);
			assertEquals(fees[i], game.promptFee);
			tap(game.promptNoX() + 5, game.promptButtonY() + 5);
			assertEquals(Game.S_PLAY, game.state);
			tap(game.buttonX(i) + 5, 6 * game.scale + 5);
			tap(game.promptOkX() + 5, game.promptButtonY() + 5);
			assertEquals(Game.S_PLAY, game.state);
		}
		assertEquals(0, player.getEvolution());
		assertFalse(game.isbLock());
		assertFalse(game.isbBuyDouble());
		for (boolean b : game.bought) {
			assertFalse(b);
		}
	}

	// ---------------------------------------------------------------- rules the purchases rest on

	@Test
	public void onlyAPaidAnswerAppliesAndBoughtItemsStayAcrossRuns() {
		// The open prompt is FEE_LOCK; a paid code (1) for another fee and a code other than 1 for
		// the open one both change nothing.
		game.showPrompt(Game.FEE_LOCK);
		game.onPayResult(1, Game.FEE_GIFT);
		game.onPayResult(3, Game.FEE_LOCK);
		assertFalse(game.isbBuyDouble());
		assertFalse(game.isbLock());

		for (int fee : new int[] { Game.FEE_LOCK, Game.FEE_GIFT }) {
			pay(fee);
		}
		// the lock keeps the size when a bite takes HP
		player.setHp(player.hpLocalMax[2] + 10);
		// A type 08 bite from 10 above the level-2 threshold goes below it, yet the lock keeps
		// level 2.
		biting(game.spawnEnemy(Enemy.ENEMY_TYPE_08));
		game.update();
		assertTrue(player.getHp() < player.hpLocalMax[2]);
		assertEquals(2, player.getLevel());
		pay(Game.FEE_EVOLUTION2);
		// Paying activation also starts stage 1.
		pay(Game.FEE_ACTIVATE);
		assertEquals("activation opens the next stage", 1, game.stage);

		// A new Game reads back what was bought: lock, double, evolution 6 after FEE_EVOLUTION2,
		// activation, and no fee (-1) on button 0.
		Game next = new Game(controller.get(), view);
		assertTrue(next.isbLock() && next.isbBuyDouble());
		assertEquals(6, next.player.getEvolution());
		assertTrue(next.bought[Game.FEE_ACTIVATE]);
		assertEquals(-1, next.buttonFee(0));
	}

	private void pay(int fee) {
		game.showPrompt(fee);
		// testResult 1 makes the next payment answer paid; it is static and set just before the
		// tap.
		MultiModePay.testResult = 1;
		tap(game.promptOkX() + 5, game.promptButtonY() + 5);
	}

	@Test
	public void aPaidReviveVariesTheFishForTheTimeShownInTheBar() {
		// Death and one update open the revive prompt; paying brings the fish back varied at level
		// 3.
		player.die();
		game.update();
		MultiModePay.testResult = 1;
		tap(game.promptOkX() + 5, game.promptButtonY() + 5);
		assertEquals(Game.S_PLAY, game.state);
		assertTrue(player.isbVary());
		assertEquals(3, player.getLevel());
		game.update();
		assertTrue(game.isbUiShowTime() && game.isbSet());
		// VARY_TIME in ticks, less the update already stepped, ends the variation: level back to 0
		// and the time bar hidden.
		step(Game.VARY_TIME / Game.MILLIS_PRE_UPDATE - 1);
		assertFalse(player.isbVary());
		assertFalse(game.isbUiShowTime());
		assertEquals(0, player.getLevel());
	}
}
