/*
 * Shows a StyledText inside a fixed-height window and scrolls it upward over time. Call
 * setScrollParam before cycle, draw or getTotalHeight, because it sets the window height, line
 * height and step. After a pause, each cycle call moves the drawDy offset up by one step, and draw
 * uses that offset to choose and place the visible lines.
 */
package com.zalsavel.common;

import com.zalsavel.common.styledtext.Style;
import com.zalsavel.common.styledtext.StyledText;

import javax.microedition.lcdui.Graphics;

public class ScrollStyledText
{
	 StyledText text;
	 XFont xFont;
	 int width;
	 int height;
	 public int nowLineNum=0;
	 int drawDy;
	 int lineHeight;
	 boolean bScroll;
	 int scrollStep;
	 public byte alignType;
	 private int stayTimes;
	 private byte endType;
	 public static final byte END_TYPE_NULL=0;
	 public static final byte END_TYPE_TOP=1;
	 public static final byte END_TYPE_BOTTOM=2;
	 public static final byte END_TYPE_MIDDLE=3;
	 static final int STAY_TIMES_MAX=10;
	 public ScrollStyledText(String text,int width,XFont xFont
			 ,Style defStyle,byte alignType)
	 {
		 if(text!=null)
		 {
		 this.width=width;
		 this.xFont=xFont;
		 this.alignType=alignType;
		 this.text=new StyledText(text,this.width,this.xFont,defStyle,null);
		 }
	 }
	 public void setScrollParam(int height,int lineHeight,int scrollStep)
	 {
		 this.height=height;
		 this.lineHeight=lineHeight;
		 this.scrollStep=scrollStep;
		 drawDy=0;
		 stayTimes=0;
		 // Scrolling turns on only when the text is taller than the window: 5 lines of 12 pixels
		 // make 60, which exceeds a height of 48.
		 if(this.lineHeight*text.getLineNum()>this.height)
		 {
			 bScroll=true;
		 }
		 else
		 {
			 bScroll=false;
		 }
		 
	 }
	 public void setEndType(byte endType)
	 {
		 this.endType=endType;
	 }
	 public void setBottom(int scrollStep)
	 {
		 // Setting the offset to the window height starts the text just below the visible area.
		 drawDy=height;
		 this.scrollStep=scrollStep;
		 bScroll=true;
	 }
	 public boolean isEnd()
	 {
		 return nowLineNum==getLineNum()||nowLineNum==getLineNum()+1;
	 }
	 public int getLineNum()
	 {
		 return text.getLineNum();
	 }
	 public void cycle()
	 {
		 if(bScroll)
		 {
			 stayTimes++;
			 // The first STAY_TIMES_MAX calls only count, so the text holds still before it moves.
			 if(stayTimes>STAY_TIMES_MAX){
				drawDy-=scrollStep;
			 	int totalH=lineHeight*text.getLineNum();
			 	switch(endType){
			 	case END_TYPE_NULL:
					// Once the last line has left the top, the text restarts from below the
					// window.
					if(drawDy<=-totalH)
					drawDy=height;
					break;
			 	case END_TYPE_TOP:
			 		if(drawDy<=-totalH)
					bScroll=false;
			 		break;
			 	case END_TYPE_BOTTOM:
			 		// Scrolling stops when the last line reaches the window bottom: 100 pixels of
			 		// text in a 40-pixel window stop at drawDy -60.
			 		if(drawDy<=-totalH+height)
				 	bScroll=false;
			 		break;
			 	case END_TYPE_MIDDLE:
			 		if(drawDy<=-totalH+(height>>1))
				 	bScroll=false;
			 		break;
			 	}
			 
		 }
		 }
	 }
	 public void start()
	 {
		 nowLineNum+=2;
		 bScroll=true;
	 }
	 public void stop()
	 {
		 drawDy=0;
		 stayTimes=0;
		 bScroll=false;
	 }
	 public void pause()
	  {
	 		bScroll=false;
	  }
	 public void setStart()
	 {
		 nowLineNum=2;
		 // Putting the counter past the limit makes the next cycle scroll at once, with no pause.
		 stayTimes=STAY_TIMES_MAX+1;
	 }
	 public int getWidth()
	 {
		 return width;
	 }
	 public int getHeight()
	 {
		 return height;
	 }
	 public int getTotalHeight()
	 {
		 return lineHeight*text.getLineNum();
	 }
	 public void draw(Graphics g,int x,int y)
	 {
		 g.save();
		 g.setClip(x-1,y,width+2,height);
		 int startLine=-drawDy/lineHeight;
		   if(startLine<0)
		      startLine=0;
		   // The extra line covers a partly visible last row, and the end is capped at the last
		   // line.
		   int endLine=((height-drawDy)/lineHeight)+1;
		   if(endLine>=text.getLineNum())
		      endLine=text.getLineNum()-1;
		   for(int i=startLine;i<=endLine;i++)
		   {
			   int x0=x,y0=i*lineHeight+y+drawDy;
			   // alignType 0 centers the line, 2 aligns it to the right
			   if(alignType==0)
			      x0=x+((width-text.getLineWidth(i))>>1);
			   else if(alignType==2)
				  x0=x+(width-text.getLineWidth(i));
			   text.drawLine(g,i,x0,y0);
		   }
		 g.restore();
	 }
}
