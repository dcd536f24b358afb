/*
 * Finishes one pass of host.owner's animation: while more than one repeat remains it sets the
 * interpolator of every animation in host.viewStates for the next direction, restarts the sequence
 * from its first or last entry, lowers repeatCount and reports through
 * ViewTransition.updateRepeat; at the final repeat it settles the owner's state and signals
 * completion through ViewTransition.
 */
package automation;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;

/**
 * Advances a stepped animation on host.owner. Only a negative index does anything, and a step
 * below 1 does nothing.
 */
final class AnimationRunnable implements Runnable {

    private RecursiveAnimationListener host;
    private int index;
    private boolean reverse;

    AnimationRunnable(RecursiveAnimationListener host, int index, boolean reverse) {
        this.host = host;
        this.index = index;
        this.reverse = reverse;
    }

    @Override
    public final void run() {
        if (index < 0 && host.owner.repeatCount > 1) {
            // Type 2 alternates by parity: an even count uses forward interpolators and restarts
            // at entry 0, an odd count reverse ones from the last entry. Example: repeatCount 3
            // runs reverse from the end and drops to 2, a later run goes forward from 0 and drops
            // to 1, and the run after that takes the finishing branch.
            if (host.owner.type == 2) {
                for (int i = 0; i < host.viewStates.size(); i ++) {
                    AnimationSet animationSet = (AnimationSet) host.viewStates.valueAt(i);
                    if(host.owner.repeatCount%2 == 0) {
                        for (Animation animation: animationSet.getAnimations()) {
                            // Every Animation in each set must implement InterpolatorProvider, or
                            // this cast throws ClassCastException.
                            animation.setInterpolator(((InterpolatorProvider)animation).getForwardInterpolator());
                        }
                    }
                    else {
                        for (Animation animation: animationSet.getAnimations()) {
                            animation.setInterpolator(((InterpolatorProvider)animation).getReverseInterpolator());
                        }
                    }
                }
                if(host.owner.repeatCount%2 == 0) {
                    host.owner.startAnimation(host.view, host.viewStates, 0, reverse);
                }
                else
                    host.owner.startAnimation(host.view, host.viewStates, host.viewStates.size()-1, reverse);
            } else if (host.owner.type == 3) {
                for (int i = 0; i < host.viewStates.size(); i ++) {
                    AnimationSet animationSet = (AnimationSet) host.viewStates.valueAt(i);
                    if(host.owner.repeatCount%2 == 0) {
                        for (Animation animation: animationSet.getAnimations()) {
                            animation.setInterpolator(((InterpolatorProvider)animation).getReverseInterpolator());
                        }
                    }
                    else {
                        for (Animation animation: animationSet.getAnimations()) {
                            animation.setInterpolator(((InterpolatorProvider)animation).getForwardInterpolator());
                        }
                    }
                }
                if(host.owner.repeatCount%2 == 0) {
                    host.owner.startAnimation(host.view, host.viewStates, host.viewStates.size()-1, reverse);
                }
                else
                    host.owner.startAnimation(host.view, host.viewStates, 0, reverse);
            } else {
                // Other modes always start from the last entry and pass host.reverse in place of
                // reverse.
                host.owner.startAnimation(host.view, host.viewStates, host.viewStates.size()-1, host.reverse);
            }
            // The count drops only after the restart has been issued, so the parity tests above
            // see the value from before this step.
            host.owner.repeatCount--;
            ViewTransition.updateRepeat(host.owner);
        } else if (index < 0 && host.owner.repeatCount == 1) {
            // State 1 applies change 1 to animationTarget, state 3 resets, states 0 and 2 apply
            // change 0; any other state goes straight to the completion calls below.
            if (host.owner.animationState == 1) {
                ViewTransition.applyStateChange(host.owner, host.owner.animationTarget, 1);
            } else if(host.owner.animationState == 3) {
                host.owner.resetState();
            } else if(host.owner.animationState == 0 ||
                      host.owner.animationState == 2) {
                ViewTransition.applyStateChange(host.owner, host.owner.animationTarget, 0);
            }
            ViewTransition.notifyComplete(host.owner);
            ViewTransition.updateRepeat(host.owner);
            ViewTransition.clearPending(host.owner);
        }
    }

}
