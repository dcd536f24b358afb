package automation;

/**
 * Runnable that asks the host to resolve the given anchor and
 * report to the given callback.
 *
 */
final class AnchorResolveTask implements Runnable {
    private CloudAnchorHost host;
    private String anchorId;
    private CloudAnchorHost.AnchorEntry anchor;
    private CloudAnchorHost.Callback callback;

    AnchorResolveTask(CloudAnchorHost host, String anchorId,
                      CloudAnchorHost.AnchorEntry anchor, CloudAnchorHost.Callback callback) {
        this.host = host;
        this.anchorId = anchorId;
        this.anchor = anchor;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The resolve call is deferred so it can run on another thread. It uses the four
        // references stored at construction.
        host.resolveAnchor(anchorId, anchor, callback);
    }
}
