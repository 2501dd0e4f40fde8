/*
 * Bridges J2ME drawing and input onto an Android SurfaceView. repaint locks the surface and runs
 * the subclass's paint through a Graphics wrapper. onDraw does the same on the view's own canvas
 * when no surface is live. onTouchEvent turns touches into pointer calls. Both drawing paths shift
 * by the shared view offsets first, so paint always works in view units.
 */
package javax.microedition.lcdui;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zalsavel.common.Common;
import com.zalsavel.common.Tool;

/**
 * A J2ME canvas on a SurfaceView. The surface buffer is sized in view units (view plus centring
 * margins, see GameView), so a repaint only shifts by the view offsets; the system scales the
 * buffer to the screen. Touches come in screen pixels and go to the pointer methods in view
 * units.
 */
public abstract class Canvas extends SurfaceView implements SurfaceHolder.Callback {

	/** The part of the surface each repaint locks; the subclass sets it to the whole buffer. */
	protected Rect dirtyRect = new Rect();

	public Canvas() {
		// The context comes from Tool, so the activity must be set there before any canvas is
		// built.
		super(Tool.getActivity());
		getHolder().addCallback(this);
		// onDraw stands in for the surface when there is none (see onDraw).
		setWillNotDraw(false);
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	protected abstract void paint(Graphics g);

	/**
	 * Draws one frame onto the surface. Without a surface, lockCanvas gives null and nothing is
	 * drawn.
	 */
	public void repaint() {
		SurfaceHolder holder = getHolder();
		android.graphics.Canvas c = holder.lockCanvas(dirtyRect);
		if (c == null) {
			return;
		}
		// The finally posts the canvas even if paint throws; otherwise the surface would stay
		// locked for later repaints.
		try {
			c.translate(Common.viewOffX, Common.viewOffY);
			paint(new Graphics(c));
		} finally {
			holder.unlockCanvasAndPost(c);
		}
	}

	/**
	 * Paints the frame into the view's own canvas, at screen size, when the holder has no live
	 * surface; a live surface lies under the window and would be hidden by it.
	 */
	@Override
	protected void onDraw(android.graphics.Canvas canvas) {
		super.onDraw(canvas);
		Surface surface = getHolder().getSurface();
		if (surface != null && surface.isValid()) {
			return;
		}
		// Saving and restoring keeps this scale and shift from staying on the view's canvas for
		// whatever draws after it.
		canvas.save();
		canvas.scale(Common.viewScaleX, Common.viewScaleY);
		canvas.translate(Common.viewOffX, Common.viewOffY);
		paint(new Graphics(canvas));
		canvas.restore();
	}

	protected void hideNotify() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This undoes the drawing transform: with scale 2 and offset 10, a touch at x 100 maps to
		// 100 / 2 - 10 = 40. Other actions, such as cancel, reach no pointer method.
		int x = (int) (event.getX() / Common.viewScaleX - Common.viewOffX);
		int y = (int) (event.getY() / Common.viewScaleY - Common.viewOffY);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pointerPressed(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			pointerDragged(x, y);
			break;
		case MotionEvent.ACTION_UP:
			pointerReleased(x, y);
			break;
		}
		return true;
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerDragged(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}
}
