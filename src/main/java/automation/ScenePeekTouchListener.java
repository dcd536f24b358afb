package automation;

import android.view.MotionEvent;

import com.google.ar.sceneform.HitTestResult;
import com.google.ar.sceneform.Scene;

/**
 * Touch listener that passes touches which hit no scene node
 * on to the fragment's host.
 *
 */
final class ScenePeekTouchListener implements Scene.OnPeekTouchListener {
    private CloudArFragment fragment;

    ScenePeekTouchListener(CloudArFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPeekTouch(HitTestResult hitTestResult, MotionEvent motionEvent) {
        // Touches that hit a node are left to that node. Only touches on empty space reach the
        // host.
        if (hitTestResult.getNode() == null) {
            fragment.host.onPeekTouch(motionEvent);
        }
    }
}
