/*
 * Empties the fragment's map of augmented image nodes while holding the map's lock. Video nodes
 * are released, and video and image nodes are detached from the scene, before the map is cleared.
 */
package automation;

import com.google.ar.core.AugmentedImage;
import com.google.ar.sceneform.AnchorNode;

import java.util.Map;

/**
 * Releases and detaches all augmented image nodes of the fragment
 * and clears them.
 *
 */
final class AnchorClearTask implements Runnable {
    private CloudAnchorHost host;

    AnchorClearTask(CloudAnchorHost host) {
        this.host = host;
    }

    @Override
    public final void run() {
        synchronized (host.arFragment.anchorNodes) {
            for (Map.Entry<AugmentedImage, AnchorNode> entry : host.arFragment.anchorNodes.entrySet()) {
                // Nodes of any other class stay attached to the scene but are still dropped from
                // the map.
                if (entry.getValue() instanceof VideoAnchorNode) {
                    ((VideoAnchorNode) entry.getValue()).release();
                    ((VideoAnchorNode) entry.getValue()).setParent(null);
                } else if (entry.getValue() instanceof ImageAnchorNode) {
                    ((ImageAnchorNode) entry.getValue()).setParent(null);
                }
            }
            host.arFragment.anchorNodes.clear();
        }
    }
}
