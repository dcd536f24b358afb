/*
 * Turns a key-frame table into a chain of view animations and keeps the widget's animationIsDone
 * flag and its callbacks. The constructor reads the config once, using defaults for missing or
 * non-number entries. start builds one AnimationSet per stretch, gives each stretch the
 * interpolator for the pass's direction and plays the first or the last stretch. Each set gets a
 * RecursiveAnimationListener, which takes the package-level fields and the static hooks below as
 * its interface to the transition. While the transition is live, animationTarget holds its view.
 */
package automation;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Animates a widget's view through key frames. The steps table maps percentages (0 to 100) to the
 * view's state there ("opacity", "translateX"/"translateY" in dp, "scaleX"/"scaleY", "rotate" in
 * degrees); each stretch between two frames is one AnimationSet, played in turn through
 * RecursiveAnimationListener. The config gives "duration" and "delay" in seconds,
 * "iterationCount" (0 repeats without end), "direction" (type: 0 normal, 1 reverse, 2 and 3
 * alternate), "fillMode" (animationState: 1 keeps the last frame, 2 also holds the first one at
 * the start, 0 and 2 release the view at the end, 3 resets it) and "timing" (0 linear, 1 ease in,
 * 2 ease out, 3 ease in and out); the callbacks table may hold "animationStart" and "animationEnd".
 */
public final class ViewTransition {
	final LuaWidget widget;
	/** The passes still to play, this one included. */
	int repeatCount;
	int type;
	int animationState;
	/** The view being animated, null once the transition has ended. */
	Object animationTarget;
	private final LuaTable steps;
	private final long duration;
	private final long delay;
	private final Interpolator timing;
	private final Object onStart;
	private final Object onEnd;

	public ViewTransition(LuaWidget widget, LuaTable steps, LuaTable config, LuaTable callbacks) {
		this.widget = widget;
		this.steps = steps;
		// Seconds to milliseconds: 1.5 gives 1500.
		this.duration = (long) (number(config.getTable("duration"), 1.0) * 1000);
		this.delay = (long) (number(config.getTable("delay"), 0.0) * 1000);
		int count = (int) number(config.getTable("iterationCount"), 1.0);
		// 0 or a negative count becomes Integer.MAX_VALUE, in effect no end; 2.9 is cut to 2
		// passes.
		this.repeatCount = count <= 0 ? Integer.MAX_VALUE : count;
		this.type = (int) number(config.getTable("direction"), 0.0);
		this.animationState = (int) number(config.getTable("fillMode"), 0.0);
		int curve = (int) number(config.getTable("timing"), 0.0);
		// Any timing value other than 1, 2 or 3 gives a linear curve.
		this.timing = curve == 1 ? new AccelerateInterpolator() : curve == 2 ? new DecelerateInterpolator()
				: curve == 3 ? new AccelerateDecelerateInterpolator() : new LinearInterpolator();
		// Without a callbacks table both callbacks are nil.
		this.onStart = callbacks == null ? LuaNil.nil : callbacks.getTable("animationStart");
		this.onEnd = callbacks == null ? LuaNil.nil : callbacks.getTable("animationEnd");
	}

	private static double number(Object value, double fallback) {
		return value instanceof Number ? ((Number) value).doubleValue() : fallback;
	}

	/** Builds the frames on the widget's view and plays the first pass; on the UI thread. */
	public void start() {
		View view = widget.getWidget();
		animationTarget = view;
		widget.animationIsDone = false;
		// The density turns the dp translations into pixels.
		SparseArray<AnimationSet> sets = buildSteps(view.getResources().getDisplayMetrics().density);
		// Alternating passes take their direction from the parity of the passes left, as
		// AnimationSequenceRunnable does: the last pass of type 2 runs forward, of type 3 backward.
		boolean reverse = type == 1 || type == 2 && repeatCount % 2 == 0 || type == 3 && repeatCount % 2 == 1;
		for (int i = 0; i < sets.size(); i++) {
			// buildSteps puts only Step objects into a set, which the cast relies on.
			for (Animation a : sets.valueAt(i).getAnimations()) {
				InterpolatorProvider step = (InterpolatorProvider) a;
				a.setInterpolator(reverse ? step.getReverseInterpolator() : step.getForwardInterpolator());
			}
		}
		// A reversed pass begins with the last stretch.
		startAnimation(view, sets, reverse ? sets.size() - 1 : 0, reverse);
	}

	/** One AnimationSet for each stretch between two frames, keyed by the percentage it ends at. */
	private SparseArray<AnimationSet> buildSteps(float density) {
		List<Integer> keys = new ArrayList<>();
		for (Object key : steps.map.keySet()) {
			// Keys are parsed and cut to whole numbers, so "50.5" becomes 50.
			keys.add((int) Double.parseDouble(key.toString()));
		}
		Collections.sort(keys);
		SparseArray<AnimationSet> sets = new SparseArray<>();
		// Fewer than two frames give no stretches, and start then plays nothing.
		for (int i = 1; i < keys.size(); i++) {
			Step step = new Step(frame(keys.get(i - 1)), frame(keys.get(i)), density, timing);
			// Each stretch gets its share of the duration: with 2000 ms, the stretch from 0 to 25
			// lasts 500 ms.
			step.setDuration(duration * (keys.get(i) - keys.get(i - 1)) / 100);
			AnimationSet set = new AnimationSet(false);
			set.addAnimation(step);
			// Holding the end frame keeps the view still between one stretch and the next.
			set.setFillAfter(true);
			if (i == 1) {
				set.setStartOffset(delay);
			}
			// SparseArray keeps keys sorted, so valueAt follows percentage order. Two keys that
			// cut to the same number share a slot.
			sets.put(keys.get(i), set);
		}
		return sets;
	}

	private LuaTable frame(int percent) {
		for (Object key : steps.map.keySet()) {
			// The first key that matches wins; a value that is not a table is skipped.
			if ((int) Double.parseDouble(key.toString()) == percent && steps.map.get(key) instanceof LuaTable) {
				return (LuaTable) steps.map.get(key);
			}
		}
		// An empty frame reads as the defaults: opacity 1, no translation, scale 1, no rotation.
		return new LuaTable();
	}

	/** Plays the stretch at index on the view; an index past either end plays nothing. */
	void startAnimation(View view, SparseArray animations, int index, boolean reverse) {
		if (index < 0 || index >= animations.size()) {
			return;
		}
		AnimationSet set = (AnimationSet) animations.valueAt(index);
		// Each set gets a fresh listener that carries its index and direction.
		set.setAnimationListener(new RecursiveAnimationListener(this, index, view, animations, reverse));
		view.startAnimation(set);
	}

	/** Returns the view to its own state and rewinds every stretch. */
	void resetState() {
		if (animationTarget instanceof View) {
			View view = (View) animationTarget;
			// Taken before clearAnimation, which detaches the animation from the view.
			Animation current = view.getAnimation();
			view.clearAnimation();
			if (current != null) {
				// Rewinds the stretch that was playing so it can start from its beginning again.
				current.reset();
			}
		}
	}

	/** The first stretch has started. */
	static void notifyStart(ViewTransition transition) {
		transition.widget.animationIsDone = false;
		transition.widget.sendCallback(transition.onStart);
	}

	/** A transition with passes left is not done. */
	static void updateRepeat(ViewTransition transition) {
		// With more than one pass left the widget is marked as still animating.
		if (transition.repeatCount > 1) {
			transition.widget.animationIsDone = false;
		}
	}

	/** keep 1 holds the view in the animation's frame; 0 releases it to its own state. */
	static void applyStateChange(ViewTransition transition, Object target, int keep) {
		if (!(target instanceof View)) {
			return;
		}
		View view = (View) target;
		if (keep == 1) {
			Animation current = view.getAnimation();
			if (current != null) {
				// Filling before and after holds the view in the animation's frames at both ends.
				current.setFillEnabled(true);
				current.setFillBefore(true);
				current.setFillAfter(true);
			}
		} else {
			view.clearAnimation();
		}
	}

	static void clearPending(ViewTransition transition) {
		// With no target, resetState and applyStateChange leave the view alone from then on.
		transition.animationTarget = null;
	}

	static void notifyComplete(ViewTransition transition) {
		transition.widget.animationIsDone = true;
		transition.widget.sendCallback(transition.onEnd);
	}

	/** One stretch: the view's alpha and transform between two frames. */
	static final class Step extends Animation implements InterpolatorProvider {
		/**
		 * Six values in values() order, computed once from the frame tables.
		 */
		private final float[] from;
		private final float[] to;
		private final Interpolator forward;
		private int width;
		private int height;

		Step(LuaTable from, LuaTable to, float density, Interpolator forward) {
			this.from = values(from, density);
			this.to = values(to, density);
			this.forward = forward;
		}

		/** opacity, translateX, translateY, scaleX, scaleY, rotate. */
		private static float[] values(LuaTable frame, float density) {
			return new float[] {(float) number(frame.getTable("opacity"), 1.0),
					(float) number(frame.getTable("translateX"), 0.0) * density,
					(float) number(frame.getTable("translateY"), 0.0) * density,
					(float) number(frame.getTable("scaleX"), 1.0), (float) number(frame.getTable("scaleY"), 1.0),
					(float) number(frame.getTable("rotate"), 0.0)};
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			// The size is kept for the centre pivot of scale and rotation.
			this.width = width;
			this.height = height;
		}

		@Override
		protected void applyTransformation(float t, Transformation transformation) {
			float[] v = new float[from.length];
			for (int i = 0; i < v.length; i++) {
				// Linear blend: from opacity 0 to 1, t of 0.25 gives 0.25.
				v[i] = from[i] + (to[i] - from[i]) * t;
			}
			// Alpha is clamped to the range 0 to 1, whatever the frames give.
			transformation.setAlpha(Math.max(0f, Math.min(1f, v[0])));
			// Scale and rotation turn about the view's centre, and the translation comes last so
			// it is not itself scaled or rotated.
			transformation.getMatrix().setScale(v[3], v[4], width / 2f, height / 2f);
			transformation.getMatrix().postRotate(v[5], width / 2f, height / 2f);
			transformation.getMatrix().postTranslate(v[1], v[2]);
		}

		@Override
		public Interpolator getForwardInterpolator() {
			return forward;
		}

		@Override
		public Interpolator getReverseInterpolator() {
			// Input 0 maps to the forward curve at 1, so the stretch plays from its end frame back
			// to its start.
			return input -> forward.getInterpolation(1f - input);
		}
	}
}
