/*
 * When the listener's owner has animationState 2, calls ViewTransition.applyStateChange toward the
 * owner's animationTarget with argument 1; otherwise does nothing.
 */
package automation;

final class RefreshTask  implements Runnable {

    private RecursiveAnimationListener mListener;

    RefreshTask(RecursiveAnimationListener listener){

        mListener = listener;
    }

    @Override
    public final void run() {
        if(mListener.owner.animationState == 2){
            ViewTransition.applyStateChange(mListener.owner, mListener.owner.animationTarget,1);
        }
    }
}
