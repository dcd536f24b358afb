package automation;

import android.view.View;

/**
 * Hides the host's overlay and notifies the host.
 *
 */
final class HideOverlayTask implements Runnable {
    private CloudAnchorHost host;

    HideOverlayTask(CloudAnchorHost host) {
        this.host = host;
    }

    @Override
    public final void run() {
        // The overlay is hidden before the host is notified, so the callback sees it already gone.
        host.overlay.setVisibility(View.GONE);
        host.onOverlayHidden();
    }
}
