package automation;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;

/**
 * Advances a stepped animation on host.controller. Only a negative index does anything, and a step
 * below 1 does nothing.
 */
final class AnimationRunnable implements Runnable {

    private AnimationHost host;
    private int index;
    private boolean reverse;

    AnimationRunnable(AnimationHost host, int index, boolean reverse) {
        this.host = host;
        this.index = index;
        this.reverse = reverse;
    }

    @Override
    public final void run() {
        // While step > 1, each run plays once more and counts step down; at step 1 the transition
        // is finished.
        if (index < 0 && host.controller.step > 1) {
            // Mode 2 alternates. An even step accelerates and plays from the first entry; an odd
            // step decelerates and plays from the last. For example, step 4 accelerates from index
            // 0, then step 3 decelerates from size()-1.
            if (host.controller.mode == 2) {
                for (int i = 0; i < host.animations.size(); i ++) {
                    AnimationSet animationSet = (AnimationSet) host.animations.valueAt(i);
                    if(host.controller.step%2 == 0) {
                        for (Animation animation: animationSet.getAnimations()) {
                            // Every Animation in the set must implement InterpolatorProvider, or
                            // the cast fails.
                            animation.setInterpolator(((InterpolatorProvider)animation).getAccelerate());
                        }
                    }
                    else {
                        for (Animation animation: animationSet.getAnimations()) {
                            animation.setInterpolator(((InterpolatorProvider)animation).getDecelerate());
                        }
                    }
                }
                if(host.controller.step%2 == 0) {
                    host.controller.playAnimation(host.view, host.animations, 0, reverse);
                }
                else
                    host.controller.playAnimation(host.view, host.animations, host.animations.size()-1, reverse);
            } else if (host.controller.mode == 3) {
                for (int i = 0; i < host.animations.size(); i ++) {
                    AnimationSet animationSet = (AnimationSet) host.animations.valueAt(i);
                    if(host.controller.step%2 == 0) {
                        for (Animation animation: animationSet.getAnimations()) {
                            animation.setInterpolator(((InterpolatorProvider)animation).getDecelerate());
                        }
                    }
                    else {
                        for (Animation animation: animationSet.getAnimations()) {
                            animation.setInterpolator(((InterpolatorProvider)animation).getAccelerate());
                        }
                    }
                }
                if(host.controller.step%2 == 0) {
                    host.controller.playAnimation(host.view, host.animations, host.animations.size()-1, reverse);
                }
                else
                    host.controller.playAnimation(host.view, host.animations, 0, reverse);
            } else {
                // Other modes always start from the last entry and pass host.keepOrder in place of
                // reverse.
                host.controller.playAnimation(host.view, host.animations, host.animations.size()-1, host.keepOrder);
            }
            host.controller.step--;
            // Runs after the decrement, so it sees the new step.
            ViewTransition.updateStep(host.controller);
        } else if (index < 0 && host.controller.step == 1) {
            // Direction 1 applies the target with 1, 0 and 2 apply it with 0, and 3 clears the
            // animations. Any other value applies nothing but still finishes.
            if (host.controller.direction == 1) {
                ViewTransition.applyTarget(host.controller, host.controller.target, 1);
            } else if(host.controller.direction == 3) {
                host.controller.clearAnimations();
            } else if(host.controller.direction == 0 ||
                      host.controller.direction == 2) {
                ViewTransition.applyTarget(host.controller, host.controller.target, 0);
            }
            // Finishing order: notify, then update the step, then restore the state.
            ViewTransition.notifyFinished(host.controller);
            ViewTransition.updateStep(host.controller);
            ViewTransition.restoreState(host.controller);
        }
    }

}
