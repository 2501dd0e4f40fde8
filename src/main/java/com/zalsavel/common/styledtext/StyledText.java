/*
 * Parses a string with inline style tags into wrapped display lines and draws them. formatText
 * reads the text once and keeps a stack of Style objects. It fills content with one Vector per
 * line; each line starts with the Style in force at its start, followed in order by String runs,
 * style switches and icon Styles. drawLine and getLineWidth replay a stored line, using xFont for
 * text and iconAs for icons. Lines wrap by width only when a positive width is given.
 */
package com.zalsavel.common.styledtext;

import com.zalsavel.action.ActionSet;
import com.zalsavel.common.Tool;
import com.zalsavel.common.XFont;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 说明：样式文本显示 
 */
public class StyledText {

	private XFont	xFont;			// 绘制文字用的字体
	private Style	defaultStyle;
	private ActionSet	iconAs;					// icon用的AS
	private Vector	content;				// 存储整理过的每行的数据
	private int		lineWidth;				// 显现的line宽度
	/**
	 * True only when the constructor got a positive width; otherwise lineWidth stays 0 and lines
	 * break only at '\n'.
	 */
	private boolean	bCheckLineWidth;

	/**
	 * 仅仅显示 颜色样式文字
	 * @param str			显示的内容，可以有样式字符
	 * @param lineW			显示内容的宽度，如果指定宽度，则自动换行
	 * @param fn			需特别指定一中文格式
	 * @param style			定义一种默认样式
	 * @param as			指定显示输入的AS动画
	 */
	public StyledText(String str, int lineW, XFont fn, Style style, ActionSet as) {
		if (lineW <= 0) {
			this.bCheckLineWidth = false;
		} else {
			this.lineWidth = lineW;
			this.bCheckLineWidth = true;
		}
		this.xFont = fn;
		this.defaultStyle = style;
		this.iconAs = as;
		this.content = new Vector();
		// formatText calls str.length(), so str must not be null, and fn must be non-null for any
		// non-empty text.
		formatText(str);
	}

	// 整理文本
	public void formatText(String str) {
		// The stack starts with the default style, which is never popped, so extra closing tags
		// leave the default in force.
		Stack styleStack = new Stack();
		if (this.defaultStyle == null) {
			this.defaultStyle = new Style();
		}
		styleStack.push(this.defaultStyle);
		// Earlier lines are discarded, so calling this again lays the object out afresh with new
		// text.
		this.content.removeAllElements();

		boolean bNewLine = true;
		int curLineW = 0;
		Vector curLine = null;
		// Holds a character or icon that did not fit on the previous line; it becomes the first
		// item of the next line with no width check.
		Object itemToAdded = null;
		StringBuffer curSB = null;

		// The loop runs up to i == length so the branch below can flush the last buffer; each
		// branch advances i itself.
		for (int i = 0; i <= str.length();) {
			if (bNewLine) {
				curLine = new Vector();
				curLine.addElement(styleStack.peek());	// 每行开始放入当前栈顶样式
				curLineW = 0;
				curSB = new StringBuffer();

				if (itemToAdded != null) {
					if (itemToAdded instanceof Character) {	// 放入没放完的内容（可能是个文字字符，也有可能是个icon ） 
						curSB.append(((Character) itemToAdded).charValue());
					} else if (itemToAdded instanceof Style && ((Style) itemToAdded).type == Style.TYPE_ICON && this.iconAs != null) {
						curLine.addElement(itemToAdded);
						curLineW += this.iconAs.getWidthOfAction(((Style) itemToAdded).iconID);
					}

					itemToAdded = null;
				}

				this.content.addElement(curLine);
				bNewLine = false;
			}
			// An empty str still yields one line holding the default style and an empty string.
			if (i == str.length()) { // 	最后放入当前缓冲区，程序结束
				curLine.addElement(curSB.toString());
				break;	// 程序整理结束
			}

			char ch = str.charAt(i);
			boolean bChar = false;
			if (ch == '\n') {	// 硬回车
				if (curSB.length() > 0) {
					curLine.addElement(curSB.toString());
				}
				i++;
				bNewLine = true;
			} else if (ch == '<') {
				int flagID = -1;
				// A '<' that ends the text or is not followed by a recognised flag character is
				// drawn as plain text.
				if (i + 1 < str.length()) {
					char ch1 = str.charAt(i + 1);
					flagID = Style.getFlagID(ch1);
				}
				if (flagID >= 0) {
					Style sty = null;
					int flagEnd = str.indexOf('>', i);
					// With no closing '>', or when createStyle returns null, the '<' is kept as
					// text and only that one character is consumed.
					if (flagEnd >= 0) {
						String flagStr = str.substring(i + 1, flagEnd);
						sty = Style.createStyle(flagStr);
					}

					if (sty == null) {
						bChar = true;
					} else {
						if (sty.type == Style.TYPE_END) { // 结束样式
							if (curSB.length() > 0) {
								curLine.addElement(curSB.toString());
								curLineW += this.xFont.stringWidth(curSB.toString());
								curSB = new StringBuffer();
							}
							if (styleStack.size() > 1) // 不能pop掉最下面一层 
								styleStack.pop();
							// The style now on top is appended, so drawing switches back to it
							// from here.
							curLine.addElement(styleStack.peek());
							i = flagEnd + 1;
						} else if (sty.type == Style.TYPE_STYLE) { // 切换样式
							if (curSB.length() > 0) {
								curLine.addElement(curSB.toString());
								curLineW += this.xFont.stringWidth(curSB.toString());
								curSB = new StringBuffer();
							}
							curLine.addElement(styleStack.push(sty));
							i = flagEnd + 1;
						} else if (sty.type == Style.TYPE_ICON) { // icon
							// With no iconAs the icon tag is skipped entirely and adds no width.
							if (this.iconAs != null) {
								if (curSB.length() > 0) {
									curLine.addElement(curSB.toString());
									curLineW += this.xFont.stringWidth(curSB.toString());
									curSB = new StringBuffer();
								}
								int iconWidth = this.iconAs.getWidthOfAction(sty.iconID);
								int newLineW = curLineW + iconWidth;
								// An icon that would overflow moves to the next line with its tag
								// consumed, and it is placed there even if it alone is wider than
								// the line.
								if (this.bCheckLineWidth && newLineW > this.lineWidth) {
									bNewLine = true;
									itemToAdded = sty;
								} else {
									curLine.addElement(sty);
									curLineW += iconWidth;
								}
							}
							i = flagEnd + 1;
						}
					}
				} else {
					bChar = true;
				}
			} else {
				bChar = true;
			}

			if (bChar) {
				// Counts committed runs (curLineW), the unflushed buffer and the new char; e.g.
				// lineW 20 with 8-px chars on "abc": a gives 8, b 16, c 24 > 20, so "ab" ends the
				// line and c starts the next.
				int newLineW = this.xFont.stringWidth(curSB.toString()) + curLineW + this.xFont.charWidth(ch);
				if (this.bCheckLineWidth && newLineW > this.lineWidth) { // 到达行尾
					if (curSB.length() > 0) {
						curLine.addElement(curSB.toString());
					}
					// A character wider than lineWidth on an empty line still breaks, leaving a
					// line with only its style, and then lands on the next line.
					bNewLine = true;
					itemToAdded = new Character(ch);
				} else {
					curSB.append(ch);
					// Text ending in a character that fits is flushed here, so the i == length
					// branch is not reached in that case.
					if (i == str.length() - 1) {// 最后放入当前缓冲区，程序结束
						curLine.addElement(curSB.toString());
						return;
					}
				}
				i++;

			}
		}
	}

	public void clearContent() {
		if (this.content != null) {
			this.content.removeAllElements();
		}
	}

	public int getLineNum() {
		return this.content == null ? 0 : this.content.size();
	}

	public void drawLine(Graphics g, int index, int dx, int dy) {
		if (index >= 0 && index < this.content.size()) {
			Vector line = (Vector) this.content.elementAt(index);
			drawLine(g, line, dx, dy);
		}
	}

	public void drawLine(Graphics g, Vector line, int dx, int dy) {
		// Text before any TYPE_STYLE entry uses a new Style's colours and font type.
		Style style = new Style();
		for (int i = 0; i < line.size(); i++) {
			Object ob = line.elementAt(i);
			if (ob instanceof Style) {
				Style sty = (Style) ob;
				if (sty.type == Style.TYPE_STYLE) {
					style = sty;
				} else if (sty.type == Style.TYPE_ICON && this.iconAs != null) {
					int actIndex = sty.iconID;
					// An iconID at or beyond actionNum falls back to action 0; the icon is drawn
					// at dy plus the font height and animates with Tool.countTimes.
					if(sty.iconID >= this.iconAs.actionNum)
						actIndex = 0;
					this.iconAs.drawFrameCycle(g, actIndex, Tool.countTimes, dx, this.xFont.getHeight() + dy, false);
					int iconWidth = this.iconAs.getWidthOfAction(sty.iconID);
					dx += iconWidth;
				}
			} else if (ob instanceof String) {
				String str = (String) ob;
				this.xFont.drawString(g, str, dx, dy, style.fontColor, style.backColor, style.fontType);
				dx += this.xFont.stringWidth(str);
			}
		}
	}

	/**
	 * Gives 0 when the text was laid out without a width limit.
	 */
	public int getWidth() {
		return this.lineWidth;
	}

	/**
	 * Sums the widths formatText measured: string runs by xFont, icons by iconAs; style switches
	 * add nothing.
	 */
	public int getLineWidth(Vector line) {
		int w = 0;
		for (int i = 0; i < line.size(); i++) {
			Object ob = line.elementAt(i);
			if (ob instanceof Style) {
				Style sty = (Style) ob;
				if (sty.type == Style.TYPE_ICON && this.iconAs != null) {
					int iconWidth = this.iconAs.getWidthOfAction(sty.iconID);
					w += iconWidth;
				}
			} else if (ob instanceof String) {
				w += this.xFont.stringWidth((String) ob);
			}
		}
		return w;
	}
	
	public int getLineWidth(int index) {
		// An out-of-range index gives 0 instead of throwing.
		return (index >= 0 && index < this.content.size())? getLineWidth((Vector)this.content.elementAt(index)) : 0;
	}
}
