/*
 * Checks that repaint on a fresh Canvas, with only a Robolectric activity handed to Tool, calls
 * paint zero times.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.zalsavel.common.J2meTestRunner;
import com.zalsavel.common.Tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(J2meTestRunner.class)
public class CanvasTest {

	@Test
	public void repaintWithoutSurfaceDrawsNothing() {
		Tool.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		// An array, so the anonymous Canvas can count into a local that stays final.
		final int[] paints = { 0 };
		new Canvas() {
			@Override
			protected void paint(Graphics g) {
				paints[0]++;
			}
		}.repaint();
		assertEquals(0, paints[0]);
	}
}
