/*
 * Shows the current combo count as a HUD badge: a background, a word image and a number drawn from
 * a digit strip, all at fixed screen positions. setCombo stores the count, shows the badge only
 * for counts above 1, and sets the number's zoom to 1.6. cycle then shrinks the zoom by 0.1 a step
 * back to 1 while bobbing the badge 3 units up and down, and clears the bob when the zoom settles.
 * initRes must run before init, because init reads the image sizes. After relRes, draw skips the
 * missing images.
 */
package com.zalsavel.feedingclient_dianxin_5a;

import com.zalsavel.common.Common;
import com.zalsavel.common.Tool;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Combo extends MapElement
{
	public Image bgImg = null;
	private Image wordImg = null;
	private Image numImg = null;
	private Game ga;
	private int numWidth; //图片宽
	private int numHeight; //图片高	
	private float numX;
	private float numY;
	private float WordX;
	private float WordY;
	private float bgX;
	private float bgY;
	private float bgDy;
	private int count;
	private int combo; //连击的等级
	private float numZoom;
	public boolean bDead;  
	
	public Combo(Game game) {
		ga = game;
		initRes();
		init();
	}

	public void initRes()
	{
		bgImg = Tool.loadResImage(true, "ui/comboBg.png");
		
		wordImg = Tool.loadResImage(true, "ui/comboWord.png");
		
		numImg = Tool.loadResImage(true, "ui/comboNum.png");
		// The digit strip holds ten glyphs of equal width, so one glyph is a tenth of the image
		// width.
		numWidth = numImg.getWidth()/10;
		numHeight = numImg.getHeight();
	}
	
	public void relRes()
	{
		bgImg = null;
		wordImg = null;
		numImg = null;
	}
	
	public void init()
	{
		// Positions in 800x480 units, scaled to the view.
		bgX = 590 * Common.viewWidth / 800f;
		bgY = 110 * Common.viewHeight / 480f;
		WordX = bgX + 70 * Common.viewWidth / 800f;
		WordY = bgY + 20 * Common.viewHeight / 480f;
		// The number's anchor sits one glyph width left of the word image and is centred on it
		// vertically.
		numX = WordX - numImg.getWidth() / 10;
		numY = WordY + wordImg.getHeight() / 2 - numImg.getHeight() / 2;
	}

	
	
	@Override
	public void draw(Graphics g, float viewMapX, float viewMapY, float px, float py) {
		if(!bDead)
		{
			if (bgImg != null) 
			{
				Tool.drawImage(g, bgImg, bgX, bgY + bgDy, 1f, 1f, false, 0, false, false, 1);
			}
			
			if(wordImg != null)
			{
				Tool.drawImage(g, wordImg, WordX, WordY + bgDy, 1f, 1f, false, 0, false, false, 1);
			}
			// save and restore keep the number's scale from affecting later drawing on the same
			// Graphics.
			g.save();	
			// The x pivot uses integer division of the digit count. One digit gives numX +
			// numWidth. Two or three digits give 1 - 1 = 0, so the pivot is numX.
			g.scale(numZoom, numZoom, numX + (1 - String.valueOf(combo).length() / 2) * numWidth, numY + numHeight / 2);
			if(numImg != null)
			{
				Tool.drawNumRight(g, numImg, combo, numX, numY, 0, 1f, 1f, false, 0, false, false, 1);
			}
			g.restore();
		}
	}

	@Override
	public boolean isInScreen(float viewMapX, float viewMapY, float viewWidth, float viewHeight) {
		return true;
	}

	public void die() {
		bDead = true;
	}
	
	public boolean isDead(){
		return bDead;
	}


	@Override
	public void cycle() {
		if(!bDead)
		{
			count++;
			// count is raised before the test, so count 1 moves up, counts 2 and 3 move down,
			// counts 4 and 5 move up, and so on: the direction flips every two cycles.
			if(count / 2 % 2 == 0)
			{
				bgDy -= 3;
			}
			else{
				bgDy += 3;
			}
			numZoom -= 0.1f;
			// Starting from 1.6, about six steps of 0.1 reach 1. The clamp then fixes the zoom at
			// 1 and stops the bob.
			if(numZoom <= 1f)
			{
				numZoom = 1F;
				bgDy = 0f;
			}
		}
	}
	public int getCombo() {
		return combo;
	}

	public void setCombo(int combo) {
		this.combo = combo;
		// A combo of 0 or 1 hides the badge, and each new value restarts the zoom pop.
		if(combo > 1)
		{
			bDead = false;
		}
		else{
			bDead = true;
		}
		numZoom = 1.6F;
	}
}
