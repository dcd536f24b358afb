/*
 * Base of the shapes a ShapesView draws. It holds an id and an ARGB stroke colour, which starts as
 * opaque black. toPixels turns length strings of DIMENSION_FORMAT into pixels for the subclasses'
 * draw methods.
 */
package automation;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.regex.Pattern;

/**
 * A shape of a ShapesView, drawn in the view's own coordinates.
 */
public abstract class Shape {
	/** A length: a number of pixels ("px"), density-independent pixels ("dp") or percent. */
	public static final Pattern DIMENSION_FORMAT = Pattern.compile("\\d+(\\.\\d+)?(px|dp|%)");

	private String shapeId;
	private int strokeColor = 0xFF000000;

	public String getShapeId() {
		return shapeId;
	}

	public void setShapeId(String shapeId) {
		this.shapeId = shapeId;
	}

	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
	}

	int getStrokeColor() {
		return strokeColor;
	}

	/** Draws the shape into a view of the given size. */
	abstract void draw(Canvas canvas, Paint paint, int width, int height, float density);

	/** A length in pixels; percent is of the given extent. */
	static float toPixels(String value, int extent, float density) {
		if (value.endsWith("%")) {
			// "50%" with an extent of 200 gives 100.
			return Float.parseFloat(value.substring(0, value.length() - 1)) * extent / 100f;
		}
		// The two-letter unit is cut off: at density 2, "12dp" gives 24 and "12px" gives 12.
		float number = Float.parseFloat(value.substring(0, value.length() - 2));
		return value.endsWith("dp") ? number * density : number;
	}
}
