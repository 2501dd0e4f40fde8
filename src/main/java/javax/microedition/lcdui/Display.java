/*
 * Wraps a MIDlet so setCurrent installs a canvas as its content; getDisplay builds a fresh wrapper
 * on each call.
 */
package javax.microedition.lcdui;

import javax.microedition.midlet.MIDlet;

/**
 * The screen of one MIDlet: the canvas set current becomes the activity's content.
 */
public class Display {

	private final MIDlet midlet;

	private Display(MIDlet m) {
		midlet = m;
	}

	public static Display getDisplay(MIDlet m) {
		return new Display(m);
	}

	public void setCurrent(Canvas canvas) {
		midlet.setContentView(canvas);
	}
}
