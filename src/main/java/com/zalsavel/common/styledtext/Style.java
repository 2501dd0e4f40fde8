/*
 * Parses the text of one tag into a Style record. The first character picks the type through its
 * position in the flag string, and the rest is the argument: hex for a colour, decimal for an
 * icon. Unknown flags and malformed numbers give null instead of throwing.
 */
package com.zalsavel.common.styledtext;

import com.zalsavel.common.XFont;

/**
 * One tag of styled text. Tags are written "<" flag ... ">":
 * <ul>
 * <li>"&lt;/&gt;" ends the last switched style (type 0);</li>
 * <li>"&lt;cRRGGBB&gt;" switches to a text colour (type 1);</li>
 * <li>"&lt;iN&gt;" puts icon N, an action of the icon action set (type 2).</li>
 * </ul>
 */
public class Style {

	public static final byte TYPE_END = 0;
	public static final byte TYPE_STYLE = 1;
	public static final byte TYPE_ICON = 2;

	/** The flag character of each type, indexed by type. */
	private static final String FLAGS = "/ci";

	/**
	 * The defaults describe a style that comes from no tag: white plain text with a black back
	 * colour.
	 */
	public byte type = TYPE_STYLE;
	public int fontColor = 0xFFFFFF;
	public int backColor = 0x000000;
	public int fontType = XFont.TYPE_PLAIN;
	public int iconID;

	/**
	 * The type a tag with this flag character makes, or -1 when it is no flag.
	 */
	public static int getFlagID(char flag) {
		return FLAGS.indexOf(flag);
	}

	/**
	 * Makes the style of a tag written without its '<' and '>' (as "cff0000"), or null when the
	 * tag is not well formed.
	 */
	public static Style createStyle(String flagStr) {
		// An empty flagStr throws StringIndexOutOfBoundsException from charAt, because only number
		// errors are caught below.
		int id = getFlagID(flagStr.charAt(0));
		String arg = flagStr.substring(1);
		Style sty = new Style();
		try {
			switch (id) {
			case TYPE_END:
				break;
			case TYPE_STYLE:
				// Example: "cff0000" gives the colour 0xff0000, and "i3" sets iconID to 3.
				sty.fontColor = Integer.parseInt(arg, 16);
				break;
			case TYPE_ICON:
				sty.iconID = Integer.parseInt(arg);
				break;
			default:
				return null;
			}
		} catch (NumberFormatException e) {
			return null;
		}
		sty.type = (byte) id;
		return sty;
	}
}
