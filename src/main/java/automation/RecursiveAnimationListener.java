/*
 * Chains animations for a ViewTransition. Each animation end starts the next depth through
 * owner.startAnimation and posts an AnimationSequenceRunnable with the reverse flag flipped.
 */
package automation;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;

final class RecursiveAnimationListener
  implements Animation.AnimationListener
{
  final ViewTransition owner;
  final boolean reverse;
  private int depth;
  final View view;
  final SparseArray viewStates;
  
  RecursiveAnimationListener(ViewTransition owner, int depth, View view, SparseArray viewStates, boolean reverse)
  {
    this.owner = owner;
    this.depth = depth;
    this.view = view;
    this.viewStates = viewStates;
    this.reverse = reverse;
  }
  
  @Override
  public final void onAnimationEnd(Animation animation)
  {
    // The next depth is one more than this listener's, and the same value goes to both
    // startAnimation and the posted runnable.
    int i = this.depth + 1;
    this.owner.startAnimation(this.view, this.viewStates, i, this.reverse);
    // The runnable receives !reverse, the opposite of the direction passed to startAnimation.
    this.view.post(new AnimationSequenceRunnable(this, i, !this.reverse));
  }
  
  @Override
  public final void onAnimationRepeat(Animation animation) {}
  
  @Override
  public final void onAnimationStart(Animation animation)
  {
    // Only the first animation in the chain posts the refresh and calls notifyStart.
    if (this.depth == 0)
    {
      this.owner.widget.getWidget().post(new RefreshTask(this));
      ViewTransition.notifyStart(this.owner);
    }
  }
}
