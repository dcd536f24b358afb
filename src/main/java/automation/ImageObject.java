/*
 * Turns a widget's current view into encoded image bytes by drawing it into a bitmap, compressing
 * it and wrapping the bytes as RawBytes.
 */
package automation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.solvavo.api.io.RawBytes;
import com.solvavo.api.ui.LuaWidget;

import java.io.ByteArrayOutputStream;

/**
 * The Java side of a script image made from a widget ("image.Image"): the widget's view drawn at
 * its size. Format 0 gives the image as PNG bytes, 1 as JPEG bytes.
 */
public final class ImageObject {
	private final LuaWidget widget;

	public ImageObject(LuaWidget widget) {
		this.widget = widget;
	}

	/** Draws the view now, on the UI thread. */
	public RawBytes getRawBytes(int format) {
		View view = widget.getWidget();
		// A view not yet laid out has width or height 0, which createBitmap rejects, so each side
		// is at least 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Any format other than 1 gives PNG; the quality of 100 matters only for JPEG.
		bitmap.compress(format == 1 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
		// The bitmap's pixels are freed at once, since only the bytes are kept.
		bitmap.recycle();
		return new RawBytes(out.toByteArray());
	}
}
