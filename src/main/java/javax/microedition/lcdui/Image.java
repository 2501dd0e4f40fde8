/*
 * Wraps a decoded Bitmap; the private constructor leaves createImage as the only way in, so an
 * Image never holds a null bitmap.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image held as a Bitmap.
 */
public class Image {

	private final Bitmap bitmap;

	private Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Decodes an image file (PNG) from the stream. Throws IOException when the data is no image.
	 */
	public static Image createImage(InputStream in) throws IOException {
		Bitmap bmp = BitmapFactory.decodeStream(in);
		if (bmp == null) {
			throw new IOException("not an image");
		}
		return new Image(bmp);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Width and height are read from the bitmap each time, in its pixels.
	 */
	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}
}
