/*
 * Connects the Android surface to the Game. When the surface is created, it picks a logical view
 * size and asset folder from the screen width, fits that view to the screen, and creates and
 * starts the single static Game on first use. Later surfaces only rebind this view to the running
 * game. Painting, hide notification and pointer events are passed to the game when it exists.
 */
package com.zalsavel.feedingclient_dianxin_5a;

import android.app.Activity;
import android.util.Log;
import android.view.SurfaceHolder;

import com.zalsavel.common.Common;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameView extends Canvas {

	public static Game game;
	Activity act;
	
	public GameView(Activity activity){
		this.act = activity;
	}
	
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Common.screenWidth = this.getWidth();
		Common.screenHeight = this.getHeight();
		
		float screenWidth = Common.screenWidth;
		float screenHeight = Common.screenHeight;
		
		
		// Screens at least 800 wide use an 800x480 view, widened to 854 when the aspect ratio
		// exceeds 5:3; narrower screens use 480x320.
		if (screenWidth >= 800) {
			if (screenWidth / screenHeight > 5.0f / 3) {
				Common.viewWidth = 800 + 54;
				Common.viewHeight = 480;
			} else {
				Common.viewWidth = 800;
				Common.viewHeight = 480;
			}
			Common.preAssets = "480800/";
		} else {
			Common.viewWidth = 480;
			Common.viewHeight = 320;
			Common.preAssets = "320480/";
		}
		
		autoAdaptView(holder);
		// Because game is static, a recreated surface keeps the running game and only calls
		// setGameView.
		if(game == null){
			game = new Game(act,this);
			game.start();
		}
		game.setGameView(this);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.v("GameView", "surfaceChanged~~~~~~");

		// Only the scaling is redone here; the view size and asset folder keep the values chosen
		// at creation.
		Common.screenWidth = this.getWidth();
		Common.screenHeight = this.getHeight();

		autoAdaptView(holder);

	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.v("GameView", "surfaceDestroyed~~~~~~");

	}
	private void autoAdaptView(SurfaceHolder holder) {
		float screenWidth = Common.screenWidth;
		float screenHeight = Common.screenHeight;

		Log.v("GameView", "autoAdaptView: width " + screenWidth + ", height "
				+ screenHeight);

		// 横向缩放比例
		float dx = screenWidth / Common.viewWidth;
		// 纵向缩放比例
		float dy = screenHeight / Common.viewHeight;
		// 取其中最小的值，让横纵坐标一样缩小放大
		float dxdy = dx < dy ? dx : dy;

		// 按缩放后的尺寸计算居中偏移
		Common.viewOffX = Math
				.round((screenWidth / dxdy - Common.viewWidth) / 2);
		Common.viewOffY = Math
				.round((screenHeight / dxdy - Common.viewHeight) / 2);

		Common.viewScaleX = dx < dy ? dx : dy;
		Common.viewScaleY = dx < dy ? dx : dy;

		// The buffer is the view plus centring margins at one uniform scale. For example, a
		// 1280x720 screen picks 854x480 at scale 1.4988, both offsets round to 0, and the 854x480
		// buffer is scaled by the system to fill the screen.
		int fixedWidth = Common.viewWidth + Common.viewOffX * 2;
		int fixedHeight = Common.viewHeight + Common.viewOffY * 2;

		Log.v("GameView", "autoAdaptView: fixedWidth " + fixedWidth
				+ ", fixedHeight " + fixedHeight);

		
		//绘制区域刷新
		dirtyRect.top = 0;
		dirtyRect.left = 0;
		dirtyRect.right = fixedWidth;
		dirtyRect.bottom = fixedHeight;
		holder.setFixedSize(fixedWidth, fixedHeight);
	}
	
	@Override
	protected void paint(Graphics g) {
		if (game != null) {
			game.paint(g);
		}
	}
	
	@Override
	public void hideNotify() {
		if (game != null) {
			game.hideNotify();
		}
	}

	@Override
	protected void pointerPressed(int x, int y) {
		if (game != null) {
			game.pointerPressed(x, y);
		}
	}

	@Override
	protected void pointerDragged(int x, int y) {
		if (game != null) {
			game.pointerDragged(x, y);
		}
	}

	@Override
	protected void pointerReleased(int x, int y) {
		if (game != null) {
			game.pointerReleased(x, y);
		}
	}
}
