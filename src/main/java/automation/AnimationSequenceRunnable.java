/*
 * Restarts or finishes a multi-step view animation once the step at index i has run, using the
 * shared animation owner reached through holder. When i equals the number of view states and
 * repetitions remain, it restarts the sequence and spends one repetition. When it is the last
 * repetition, it applies the final state, clears pending work and sends the completion notice. Any
 * other index does nothing.
 */
package automation;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;

final class AnimationSequenceRunnable implements Runnable {
	private RecursiveAnimationListener holder;
	private int i;
	private boolean reverse;

	AnimationSequenceRunnable(final RecursiveAnimationListener holder, final int i, final boolean reverse) {
		this.holder = holder;
		this.i = i;
		this.reverse = reverse;
	}

	@Override
	public final void run() {
		// The restart branch needs i past the last state and repeatCount above 1; for example,
		// size 3, i 3 and repeatCount 4 restarts here.
		if (i == holder.viewStates.size() && holder.owner.repeatCount > 1) {
			// Type 2 and type 3 use opposite parity rules. For type 2 with repeatCount 3 (odd), it
			// picks reverse interpolators and starts at the last index; the count then drops to 2,
			// so the next pass is forward from index 0.
			if (holder.owner.type == 2) {
				for (int j = 0; j < holder.viewStates.size(); j++) {
					// Each value must be an AnimationSet whose children implement
					// InterpolatorProvider, or the casts throw ClassCastException.
					final AnimationSet as = (AnimationSet) holder.viewStates.valueAt(j);
					if (holder.owner.repeatCount % 2 == 0) {

						for (final Animation a : as.getAnimations()) {
							a.setInterpolator(((InterpolatorProvider) a).getForwardInterpolator());
						}
					} else {
						for (final Animation a : as.getAnimations()) {
							a.setInterpolator(((InterpolatorProvider) a).getReverseInterpolator());
						}
					}
				}

				if (holder.owner.repeatCount % 2 == 0) {
					holder.owner.startAnimation(holder.view, holder.viewStates, 0, reverse);
				} else {
					holder.owner.startAnimation(holder.view, holder.viewStates, holder.viewStates.size() - 1, reverse);
				}
			} else if (holder.owner.type == 3) {
				for (int j = 0; j < holder.viewStates.size(); j++) {
					final AnimationSet as = (AnimationSet) holder.viewStates.valueAt(j);
					if (holder.owner.repeatCount % 2 == 0) {

						for (final Animation a : as.getAnimations()) {
							a.setInterpolator(((InterpolatorProvider) a).getReverseInterpolator());
						}
					} else {
						for (final Animation a : as.getAnimations()) {
							a.setInterpolator(((InterpolatorProvider) a).getForwardInterpolator());
						}
					}
				}

				if (holder.owner.repeatCount % 2 == 0) {
					holder.owner.startAnimation(holder.view, holder.viewStates, holder.viewStates.size() - 1, reverse);
				} else {
					holder.owner.startAnimation(holder.view, holder.viewStates, 0, reverse);
				}
			} else {
				// Other types always restart from index 0 with holder.reverse, not this runnable's
				// reverse field.
				holder.owner.startAnimation(holder.view, holder.viewStates, 0, holder.reverse);
			}
			// The decrement comes after the restart, so startAnimation still sees the current
			// count.
			holder.owner.repeatCount--;
			ViewTransition.updateRepeat(holder.owner);
			return;
		}
		if (i != holder.viewStates.size() || holder.owner.repeatCount != 1)
			return;
		// State 1 applies target state 1, state 3 resets, states 0 and 2 apply state 0, and any
		// other value applies nothing.
		if (holder.owner.animationState == 1) {
			ViewTransition.applyStateChange(holder.owner, holder.owner.animationTarget, 1);
		} else if (holder.owner.animationState == 3) {
			holder.owner.resetState();
		} else if (holder.owner.animationState == 0 || holder.owner.animationState == 2) {
			ViewTransition.applyStateChange(holder.owner, holder.owner.animationTarget, 0);
		}

		ViewTransition.clearPending(holder.owner);
		ViewTransition.updateRepeat(holder.owner);
		ViewTransition.notifyComplete(holder.owner);
		// The count is decremented last, leaving 0 after the final pass.
		holder.owner.repeatCount--;
	}
}
