/*
 * Lets an animation runner pick the interpolator for the direction it plays without knowing the
 * animation itself.
 */
package automation;

import android.view.animation.Interpolator;

/**
 * An animation that can run forward or backward: its two interpolators, one for each direction.
 */
public interface InterpolatorProvider {
	Interpolator getForwardInterpolator();

	Interpolator getReverseInterpolator();
}
