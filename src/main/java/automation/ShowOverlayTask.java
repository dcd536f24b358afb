/*
 * Makes the host's overlay visible, then asks the host to refresh it; HideOverlayTask does the
 * reverse.
 */
package automation;

import android.view.View;

/**
 * Shows the host's overlay and refreshes it.
 *
 */
final class ShowOverlayTask implements Runnable {
    private CloudAnchorHost host;

    ShowOverlayTask(CloudAnchorHost host) {
        this.host = host;
    }

    @Override
    public final void run() {
        host.overlay.setVisibility(View.VISIBLE);
        host.refreshOverlay();
    }
}
