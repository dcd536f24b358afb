/*
 * Runs an AR scene with two jobs on every frame. It keeps one scene node per recognized augmented
 * image, built from the definition registered under the image's name. It also polls the cloud
 * anchor state of the host's anchors and reports the outcome through the host's callbacks. Both
 * maps are guarded by synchronizing on the map itself, as AnchorClearTask also does. setHost must
 * be called before the session is configured and before frames or touches arrive, because those
 * paths read the host without a null check.
 */
package automation;

import android.util.Log;
import android.view.WindowManager;

import com.google.ar.core.Anchor;
import com.google.ar.core.AugmentedImage;
import com.google.ar.core.Config;
import com.google.ar.core.Session;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.FrameTime;
import com.google.ar.sceneform.Scene;
import com.google.ar.sceneform.ux.ArFragment;
import com.solvavo.android.KonyApplication;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Provides a custom {@link ArFragment} that enables Cloud Anchors when the
 * host asks for it. A touch listener is added, and on each frame update nodes
 * are created and updated for recognized augmented images and the cloud state
 * of the host's anchors is followed.
 *
 */
public final class CloudArFragment extends ArFragment {
    /**
     * Nodes currently in the scene, one per AugmentedImage, each an ImageAnchorNode or a
     * VideoAnchorNode. onUpdate locks this map for every read and write.
     */
    public LinkedHashMap<AugmentedImage, AnchorNode> anchorNodes = new LinkedHashMap<>();
    /**
     * Definitions keyed by augmented image name. A definition's type decides which node class is
     * built, and an empty map turns off image tracking in onUpdate.
     */
    public LinkedHashMap<String, AugmentedImageDef> augmentedImageDefs = new LinkedHashMap<>();
    private boolean paused = false;

    /**
     * Read by session configuration, frame updates and the touch listener. It is null until
     * setHost is called.
     */
    CloudAnchorHost host = null;

    /**
     * Created once with the fragment and added to the scene on each resume.
     */
    private Scene.OnPeekTouchListener peekTouchListener =
            new ScenePeekTouchListener(this);

    public final void setHost(CloudAnchorHost host) {
        this.host = host;
    }

    @Override
    protected final Config getSessionConfiguration(Session session) {
        Config config = super.getSessionConfiguration(session);
        // Cloud anchor mode is switched on only when the host asks for it. Otherwise the
        // configuration from the superclass is returned as is.
        if (host.cloudEnabled)
            config.setCloudAnchorMode(Config.CloudAnchorMode.ENABLED);
        return config;
    }

    /**
     * Adds the keep-screen-on flag whenever the window gains focus; onDestroy clears it again.
     */
    protected final void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && this.getActivity() != null) {
            this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.getActivity() != null) {
            this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Only video nodes are released here, and no node is detached. Any exception is logged
        // rather than thrown out of onDestroy.
        try {
            for (Map.Entry<AugmentedImage, AnchorNode> entry : anchorNodes.entrySet()) {
                if (entry.getValue() instanceof VideoAnchorNode) {
                    ((VideoAnchorNode) entry.getValue()).release();
                }
            }
            anchorNodes.clear();
        } catch (Exception e) {
            KonyApplication.getLogger().log(0, "KonyArFragment",
                    Log.getStackTraceString(e));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        getArSceneView().getScene().addOnPeekTouchListener(peekTouchListener);
    }

    @Override
    public final void onUpdate(FrameTime frameTime) {
        super.onUpdate(frameTime);

        boolean hasDefs;
        synchronized (augmentedImageDefs) {
            // Nothing to track if there is no augmented target declared/loaded.
            hasDefs = augmentedImageDefs.size() != 0;
        }
        if (hasDefs) {
            // Only trackables updated in this frame come back, so images that did not change since
            // the last frame are not visited.
            Collection<AugmentedImage> updatedAugmentedImages =
                    getArSceneView().getArFrame().getUpdatedTrackables(AugmentedImage.class);

            // STOPPED drops the image's node from the map and the scene. TRACKING with full
            // tracking creates at most one node per AugmentedImage.
            for (AugmentedImage augmentedImage : updatedAugmentedImages) {
                switch (augmentedImage.getTrackingState()) {
                    case STOPPED:
                        AnchorNode stopped;
                        synchronized (anchorNodes) {
                            stopped = anchorNodes.remove(augmentedImage);
                        }
                        // The node leaves the scene, a video node released first.
                        if (stopped instanceof VideoAnchorNode) {
                            ((VideoAnchorNode) stopped).release();
                        }
                        if (stopped != null) {
                            stopped.setParent(null);
                        }
                        break;
                    case TRACKING:
                        AnchorNode anchorNode;
                        synchronized (anchorNodes) {
                            anchorNode = anchorNodes.get(augmentedImage);
                        }
                        // With last-known-pose tracking no node is created. An existing video node
                        // updates its pose, and an image node is left as it is.
                        if (augmentedImage.getTrackingMethod() == AugmentedImage.TrackingMethod.LAST_KNOWN_POSE) {
                            if (anchorNode instanceof VideoAnchorNode) {
                                ((VideoAnchorNode) anchorNode).updateLastKnownPose();
                            }
                        } else if (augmentedImage.getTrackingMethod() == AugmentedImage.TrackingMethod.FULL_TRACKING) {
                            // A missing node is built from the definition registered under the
                            // image's name. If no definition exists, or its type is neither
                            // "image" nor "video", nothing is stored, and the lookup runs again on
                            // the next update of that image.
                            if (null == anchorNode) {
                                AugmentedImageDef def;
                                synchronized (augmentedImageDefs) {
                                    def = augmentedImageDefs.get(augmentedImage.getName());
                                }
                                if (def != null) {
                                    if (def.getType().equals("image")) {
                                        AnchorNode imageAnchorNode = new ImageAnchorNode(this.getActivity(),
                                                augmentedImage, def);
                                        // Once the node is stored, later updates of this image
                                        // take the existing-node branch.
                                        synchronized (anchorNodes) {
                                            anchorNodes.put(augmentedImage, imageAnchorNode);
                                        }
                                        getArSceneView().getScene().addChild(imageAnchorNode);
                                    } else if (def.getType().equals("video")) {
                                        AnchorNode videoAnchorNode = new VideoAnchorNode(this.getActivity(),
                                                augmentedImage, def);
                                        synchronized (anchorNodes) {
                                            anchorNodes.put(augmentedImage, videoAnchorNode);
                                        }
                                        getArSceneView().getScene().addChild(videoAnchorNode);
                                    }
                                }
                            } else {
                                // An image that already has a node, for example after a
                                // last-known-pose phase, goes back to full tracking. Only video
                                // nodes react to this.
                                if (anchorNode instanceof VideoAnchorNode) {
                                    ((VideoAnchorNode) anchorNode).startFullTracking();
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        Set<String> keys;
        synchronized (host.anchors) {
            // The keys are copied under the lock. The loop can then call removeAnchor, which
            // changes the map, and can report to callbacks without holding the lock.
            keys = new java.util.LinkedHashSet<>(host.anchors.keySet());
        }
        for (String key : keys) {
            CloudAnchorHost.AnchorEntry anchor;
            synchronized (host.anchors) {
                anchor = host.anchors.get(key);
            }
            // Only entries with mode 1 or 2 are polled; entries with any other mode are skipped on
            // every frame.
            if ((anchor.mode == 1) || (anchor.mode == 2)) {
                // Get current cloud state of the anchor.
                int cloudState = anchor.cloudState;
                Anchor cloudAnchor = anchor.getAnchor();
                // Polling stops once the state leaves HOSTING or RESOLVING, so each outcome is
                // reported once. Example: a HOSTING anchor whose cloud state turns SUCCESS becomes
                // HOSTED, reports its cloud anchor id, and is skipped on the next frame. An
                // in-progress state keeps it HOSTING.
                if ((cloudAnchor != null) && ((cloudState == CloudAnchorHost.CloudState.HOSTING)
                        || (cloudState == CloudAnchorHost.CloudState.RESOLVING))) {
                    Anchor.CloudAnchorState ctype = cloudAnchor.getCloudAnchorState();
                    if (cloudState == CloudAnchorHost.CloudState.HOSTING) {
                        // Any error state ends hosting. The state's name is appended to the
                        // message, and the entry is removed from the host.
                        if (ctype.isError()) {
                            cloudState = CloudAnchorHost.CloudState.ERROR;
                            CloudAnchorHost.report(anchor.hostCallback, CloudAnchorHost.LEVEL_ERROR,
                                    "Error in hosting cloud anchor\n" + ctype.name(),
                                    null, anchor.request.id);
                            synchronized (host.anchors) {
                                host.removeAnchor(anchor.request.id); // No attempt of recovery.
                            }
                        } else if (ctype == Anchor.CloudAnchorState.SUCCESS) {
                            cloudState = CloudAnchorHost.CloudState.HOSTED;
                            CloudAnchorHost.report(anchor.hostCallback, CloudAnchorHost.LEVEL_INFO,
                                    "Hosted successfully",
                                    cloudAnchor.getCloudAnchorId(), anchor.request.id);
                            // After hosting, the anchor is attached only when the entry asks for
                            // it. A successful resolve always attaches.
                            if (anchor.attachAfterHost) {
                                host.attachAnchor(anchor, cloudAnchor);
                            }
                        }
                    } else if (cloudState == CloudAnchorHost.CloudState.RESOLVING) {
                        if (ctype.isError()) {
                            cloudState = CloudAnchorHost.CloudState.ERROR;
                            // The resolve report carries the request id but no cloud anchor id.
                            CloudAnchorHost.report(anchor.resolveCallback, CloudAnchorHost.LEVEL_ERROR,
                                    "Error in resolving cloud anchor\n"
                                    + ctype.name(), anchor.request.id);
                            synchronized (host.anchors) {
                                host.removeAnchor(anchor.request.id); // No attempt of recovery.
                            }
                        } else if (ctype == Anchor.CloudAnchorState.SUCCESS) {
                            cloudState = CloudAnchorHost.CloudState.RESOLVED;
                            CloudAnchorHost.report(anchor.resolveCallback, CloudAnchorHost.LEVEL_INFO,
                                    "Resolved successfully", anchor.request.id);
                            host.attachAnchor(anchor, cloudAnchor);
                        }
                    }
                    // The local state is written back even when it did not change. On error it is
                    // also written to the entry that was just removed.
                    anchor.cloudState = cloudState;
                }
            }
        }
    }
}
