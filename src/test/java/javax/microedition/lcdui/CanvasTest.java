package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import com.zalsavel.common.Common;
import com.zalsavel.common.J2meTestRunner;
import com.zalsavel.common.Tool;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasTest {

	/** Paints a red 10x10 square at the view origin and records the pointer events. */
	static class TestCanvas extends Canvas {
		int paints;
		List<String> events = new ArrayList<>();

		@Override
		protected void paint(Graphics g) {
			paints++;
			g.getCanvas().drawColor(Color.BLACK);
			g.getPaint().setColor(Color.RED);
			g.getCanvas().drawRect(0, 0, 10, 10, g.getPaint());
		}

		@Override protected void pointerPressed(int x, int y) { events.add("press " + x + "," + y); }
		@Override protected void pointerDragged(int x, int y) { events.add("drag " + x + "," + y); }
		@Override protected void pointerReleased(int x, int y) { events.add("up " + x + "," + y); }
	}

	private TestCanvas view;

	@Before
	public void setUp() {
		Tool.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		Common.viewScaleX = Common.viewScaleY = 2f;
		Common.viewOffX = 5;
		Common.viewOffY = 3;
		view = new TestCanvas();
		view.layout(0, 0, 100, 60);
	}

	@After
	public void tearDown() {
		Common.viewScaleX = Common.viewScaleY = 1f;
		Common.viewOffX = Common.viewOffY = 0;
	}

	@Test
	public void repaintWithoutSurfaceDrawsNothingAndOnDrawShowsScaledFrame() {
		view.repaint();
		assertEquals(0, view.paints);

		Bitmap bmp = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(bmp));
		assertEquals(1, view.paints);
		// view square 0..10 lands on screen x (0 + 5) * 2 .. (10 + 5) * 2 = 10..30, y 6..26
		assertEquals(Color.RED, bmp.getPixel(20, 15));
		assertEquals(Color.BLACK, bmp.getPixel(5, 5));
		assertEquals(Color.BLACK, bmp.getPixel(35, 15));
	}

	@Test
	public void touchesArriveInViewCoordinates() {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 40, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 40, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 52, 44, 0));
		assertEquals("[press 10,17, drag 20,17, up 21,19]", view.events.toString());
	}

	@Test
	public void graphicsTransformsAndClipUndoneByRestore() {
		Bitmap bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		Graphics g = new Graphics(new android.graphics.Canvas(bmp));
		g.getPaint().setColor(Color.RED);
		g.save();
		// zoom x2 about (10, 10): the square 10..15 grows to 10..20
		g.scale(2, 2, 10, 10);
		g.setClip(10, 10, 4, 10);
		g.getCanvas().drawRect(10, 10, 15, 15, g.getPaint());
		g.restore();
		assertEquals(Color.RED, bmp.getPixel(12, 18));
		assertEquals(0, bmp.getPixel(19, 12)); // clipped: view x 14..15 is screen 18..20
		g.save();
		g.translate(20, 0);
		g.rotate(90); // (x, y) -> (20 - y, x)
		g.getCanvas().drawRect(0, 2, 5, 4, g.getPaint());
		g.restore();
		assertEquals(Color.RED, bmp.getPixel(17, 3));
		g.getCanvas().drawRect(30, 30, 32, 32, g.getPaint()); // no transform, no clip left
		assertEquals(Color.RED, bmp.getPixel(31, 31));
	}
}
