package automation;

import com.google.ar.sceneform.rendering.ModelRenderable;
import com.solvavo.android.KonyMain;

import java.util.concurrent.CompletableFuture;

/**
 * Model renderable is loaded from a resource id using Sceneform.
 * The loading is asynchronous; the result is handed to the host.
 *
 */
final class ModelLoadTask implements Runnable {
    private CloudAnchorHost host;
    private int modelResId;
    private CloudAnchorHost.AnchorEntry anchor;

    ModelLoadTask(CloudAnchorHost host, int modelResId, CloudAnchorHost.AnchorEntry anchor) {
        this.host = host;
        this.modelResId = modelResId;
        this.anchor = anchor;
    }

    @Override
    public final void run() {
        CompletableFuture<ModelRenderable> m = ModelRenderable.builder()
                .setSource(KonyMain.getActivityContext(), modelResId)
                .build();

        // This returns at once, and one handler runs when the future completes. An exception
        // thrown inside onModelLoaded also ends up in onModelLoadFailed.
        m.thenAccept(arModelRenderable -> onModelLoaded(anchor, arModelRenderable))
                .exceptionally(throwable -> onModelLoadFailed(anchor, throwable));
    }

    // Upon successful loading of model.
    private void onModelLoaded(
            CloudAnchorHost.AnchorEntry anchor,
            ModelRenderable result) {
        // The model is stored on the entry first, since attachModel receives only the entry.
        anchor.model = result;
        host.attachModel(anchor);
    }

    // Upon failed loading of model.
    private Void onModelLoadFailed(
            CloudAnchorHost.AnchorEntry anchor,
            Throwable throwable) {
        host.showFailure(anchor.request.title,
               CloudAnchorHost.LEVEL_ERROR, "Loading of Model Failed");
        synchronized (host.anchors) {
            host.anchors.remove(anchor.request.id); // No attempt of recovery.
        }
        // exceptionally needs a Void result, and null lets the chain complete normally.
        return null;
    }
}
