/*
 * Draws one line on a canvas from properties set by script. The setters only store the points,
 * style, dash config and thickness, and draw reads them. draw turns each length into pixels with
 * toPixels, measuring x values against the width and y values against the height.
 */
package automation;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.solvavo.vm.LuaTable;

/**
 * A straight line between two points, each a list of two lengths (x, y; percent of the view's
 * width and height). Line style 0 is solid, 1 dashed by the style config's lengths (dash, gap, ...).
 */
public final class LineShape extends Shape {
	private LuaTable points;
	private int lineStyle;
	private LuaTable lineStyleConfig;
	private String thickness = "1px";

	public void setPoints(LuaTable points) {
		this.points = points;
	}

	public int getLineStyle() {
		return lineStyle;
	}

	public void setLineStyle(int lineStyle) {
		this.lineStyle = lineStyle;
	}

	public LuaTable getLineStyleConfig() {
		return lineStyleConfig;
	}

	public void setLineStyleConfig(LuaTable lineStyleConfig) {
		this.lineStyleConfig = lineStyleConfig;
	}

	public void setThickness(String thickness) {
		this.thickness = thickness;
	}

	@Override
	void draw(Canvas canvas, Paint paint, int width, int height, float density) {
		// Anything other than exactly two points draws nothing.
		if (points == null || points.size() != 2) {
			return;
		}
		LuaTable start = (LuaTable) points.list.get(0);
		LuaTable end = (LuaTable) points.list.get(1);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getStrokeColor());
		// Thickness is measured against the width, like the x values; it defaults to 1px.
		paint.setStrokeWidth(toPixels(thickness, width, density));
		// The paint is passed in, so a dash effect left on it by earlier drawing is cleared before
		// a solid line is drawn.
		paint.setPathEffect(null);
		if (lineStyle == 1 && lineStyleConfig != null && lineStyleConfig.size() >= 2) {
			// DashPathEffect needs an even number of intervals, so an odd last value is dropped;
			// five config values give four intervals.
			float[] intervals = new float[lineStyleConfig.size() / 2 * 2];
			for (int i = 0; i < intervals.length; i++) {
				// Each dash and gap is at least one pixel, so none collapses to zero.
				intervals[i] = Math.max(1f, toPixels(lineStyleConfig.list.get(i).toString(), width, density));
			}
			paint.setPathEffect(new DashPathEffect(intervals, 0));
		}
		canvas.drawLine(toPixels(start.list.get(0).toString(), width, density),
				toPixels(start.list.get(1).toString(), height, density),
				toPixels(end.list.get(0).toString(), width, density),
				toPixels(end.list.get(1).toString(), height, density), paint);
	}
}
