/*
 * A custom view that keeps its own list of shapes, which setShapes replaces whole. At each onDraw
 * it draws every shape with one shared anti-aliased Paint, passing the current size and the
 * display density so each shape can work out dp and percent lengths.
 */
package automation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.solvavo.api.ui.Skin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The view of a ShapesCanvas: draws its shapes in order over the skin's background.
 */
public final class ShapesView extends View {
	/**
	 * One Paint is reused for every shape and every frame, so onDraw allocates none.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<Shape> shapes = new ArrayList<>();

	public ShapesView(Context context) {
		super(context);
	}

	/** The skin's background; null removes it. */
	public void setSkin(Skin skin) {
		setBackground(skin == null ? null : skin.getBackgroundDrawable());
	}

	/** Draws these shapes from now on, in the map's order. */
	public void setShapes(Map<String, Shape> shapes) {
		this.shapes.clear();
		// The map's values are copied into the list, so later changes to the map are not drawn
		// until setShapes is called again.
		this.shapes.addAll(shapes.values());
		// Asks for a redraw so the new shapes appear.
		invalidate();
	}

	public void cleanup() {
		shapes.clear();
		setBackground(null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Read on every draw and passed on, because shapes convert dp lengths with it.
		float density = getResources().getDisplayMetrics().density;
		for (Shape shape : shapes) {
			shape.draw(canvas, paint, getWidth(), getHeight(), density);
		}
	}
}
