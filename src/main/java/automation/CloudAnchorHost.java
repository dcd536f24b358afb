/*
 * Puts an AR scene and a text overlay on top of the activity's content and keeps one AnchorEntry
 * per request id in the anchors map. host and resolveAnchor start a cloud request on the session
 * and store the entry under its id. attachAnchor then places a node for it and loads its model,
 * file models asynchronously. removeAnchor takes an entry out of the map and out of the scene.
 * Outcomes go through report to the logger and the given callback. Views and the session are
 * touched on the UI thread, so the public methods post their work with runOnUiThread.
 */
package automation;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.ar.core.Anchor;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.rendering.ModelRenderable;
import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.AlertPopup;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hosts a CloudArFragment over the activity's content, with an overlay above it. Keeps the anchors
 * being hosted or resolved by request id, places them in the scene with their model and reports
 * their outcome to the callbacks.
 *
 */
public final class CloudAnchorHost {
    /** Report levels, which are the logger's info and error levels. */
    static final int LEVEL_INFO = 1;
    static final int LEVEL_ERROR = 2;
    /**
     * Tag of every log line this class writes.
     */
    private static final String TAG = "CloudAnchorHost";

    /** Cloud states of an anchor entry; 0 before any cloud request. */
    static final class CloudState {
        static final int HOSTING = 1;
        static final int RESOLVING = 2;
        static final int HOSTED = 3;
        static final int RESOLVED = 4;
        static final int ERROR = 5;
    }

    /** Hears an outcome: its level, a message, the cloud anchor id (or null) and the request id. */
    public interface Callback {
        void onReport(int level, String message, String cloudAnchorId, String id);
    }

    /**
     * What the app asked for: the id the anchor is kept under, its title, and its model, a file
     * when modelPath is set, else a raw resource.
     */
    static final class Request {
        final String id;
        final String title;
        final int modelResId;
        final String modelPath;

        Request(String id, String title, int modelResId, String modelPath) {
            this.id = id;
            this.title = title;
            this.modelResId = modelResId;
            this.modelPath = modelPath;
        }
    }

    /** An anchor the host keeps. Mode 1 hosts it to the cloud, mode 2 resolves it from there. */
    static final class AnchorEntry {
        final Request request;
        /**
         * Set to 1 by host or 2 by resolveAnchor; 0 until then.
         */
        int mode;
        int cloudState;
        /**
         * The anchor the session returned for the cloud request; removeAnchor detaches it.
         */
        Anchor anchor;
        Callback hostCallback;
        Callback resolveCallback;
        /**
         * Set only by host, so that the anchor is placed in the scene once hosting completes.
         */
        boolean attachAfterHost;
        /**
         * Set when loading finishes; attachModel reads it, so it must be set first.
         */
        ModelRenderable model;
        /**
         * Created by attachAnchor and null until then, which removeAnchor allows for.
         */
        AnchorNode node;

        AnchorEntry(Request request) {
            this.request = request;
        }

        Anchor getAnchor() {
            return anchor;
        }
    }

    final boolean cloudEnabled;
    /** The anchors by request id. Access is guarded by synchronizing on this map. */
    final Map<String, AnchorEntry> anchors = new LinkedHashMap<>();
    final CloudArFragment arFragment = new CloudArFragment();
    /** Lists the titles of the anchors kept; hidden until shown. */
    final TextView overlay;
    private final Activity activity;
    /** Hears touches that hit no node and the overlay being hidden. */
    private final Callback callback;

    /**
     * Shows a CloudArFragment, with the overlay above it, over the activity's content. Runs on the UI
     * thread.
     */
    public CloudAnchorHost(Activity activity, boolean cloudEnabled, Callback callback) {
        this.activity = activity;
        this.cloudEnabled = cloudEnabled;
        this.callback = callback;
        // The fragment is linked back to this host before it is added, so it can reach the anchors
        // once it starts.
        arFragment.setHost(this);
        FrameLayout root = new FrameLayout(activity);
        FrameLayout scene = new FrameLayout(activity);
        // The fragment transaction needs a container id, so the scene frame gets a generated id.
        scene.setId(View.generateViewId());
        overlay = new TextView(activity);
        overlay.setVisibility(View.GONE);
        root.addView(scene);
        // Added after the scene, so the overlay draws above it.
        root.addView(overlay);
        activity.addContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // commit only schedules the add, so the fragment's scene view is not ready as soon as the
        // constructor returns.
        activity.getFragmentManager().beginTransaction().add(scene.getId(), arFragment).commit();
    }

    /**
     * Hosts the local anchor to the cloud under the id, with its title and model (a file when
     * modelPath is set, else a raw resource); once hosted it is placed in the scene.
     */
    public void host(Anchor local, String id, String title, int modelResId, String modelPath,
            Callback callback) {
        // The session is used on the UI thread, and the entry enters the map only after its cloud
        // request has started.
        activity.runOnUiThread(() -> {
            AnchorEntry entry = new AnchorEntry(new Request(id, title, modelResId, modelPath));
            entry.mode = 1;
            entry.hostCallback = callback;
            entry.attachAfterHost = true;
            // hostCloudAnchor returns a new anchor whose cloud state tracks the hosting; that new
            // anchor, not the local one, is kept in the entry.
            entry.anchor = arFragment.getArSceneView().getSession().hostCloudAnchor(local);
            entry.cloudState = CloudState.HOSTING;
            synchronized (anchors) {
                anchors.put(id, entry);
            }
        });
    }

    /** Resolves the cloud anchor id into an anchor kept under the id, with its title and model. */
    public void resolve(String cloudAnchorId, String id, String title, int modelResId, String modelPath,
            Callback callback) {
        // The entry is built here; resolveAnchor is the method that adds such an entry to the map.
        activity.runOnUiThread(new AnchorResolveTask(this, cloudAnchorId,
                new AnchorEntry(new Request(id, title, modelResId, modelPath)), callback));
    }

    public void showOverlay() {
        activity.runOnUiThread(new ShowOverlayTask(this));
    }

    public void hideOverlay() {
        activity.runOnUiThread(new HideOverlayTask(this));
    }

    /** Releases and drops the augmented image nodes. */
    public void clear() {
        activity.runOnUiThread(new AnchorClearTask(this));
    }

    /** Logs the message at its level and passes it to the callback, if any. */
    static void report(Callback callback, int level, String message, String cloudAnchorId, String id) {
        // The id is appended in parentheses so that log lines of different anchors can be told
        // apart. For example, message "Image in view" with id "a" logs "Image in view (a)".
        KonyApplication.getLogger().log(level, TAG, id == null ? message : message + " (" + id + ")");
        // A null callback only logs.
        if (callback != null) {
            callback.onReport(level, message, cloudAnchorId, id);
        }
    }

    static void report(Callback callback, int level, String message, String id) {
        // For reports that carry no cloud anchor id.
        report(callback, level, message, null, id);
    }

    /** Drops the anchor kept under the id: its node leaves the scene and the anchor is detached. */
    void removeAnchor(String id) {
        AnchorEntry entry;
        synchronized (anchors) {
            // Removed while holding the lock, but the node and anchor are released after it is let
            // go; an unknown id does nothing.
            entry = anchors.remove(id);
        }
        if (entry != null) {
            if (entry.node != null) {
                // Clearing the parent takes the node and its model out of the scene.
                entry.node.setParent(null);
            }
            if (entry.anchor != null) {
                // Detaching stops ARCore from tracking the anchor.
                entry.anchor.detach();
            }
        }
    }

    /** Places a node at the anchor in the scene and loads the entry's model for it. */
    void attachAnchor(AnchorEntry entry, Anchor anchor) {
        entry.node = new AnchorNode(anchor);
        // The node is in the scene before its model is loaded, and the model is hung on it when
        // loading ends.
        arFragment.getArSceneView().getScene().addChild(entry.node);
        // Without a file path, the model comes from the raw resource through a task posted to the
        // UI thread.
        if (entry.request.modelPath == null) {
            activity.runOnUiThread(new ModelLoadTask(this, entry.request.modelResId, entry));
            return;
        }
        // File models load asynchronously; the callbacks below run when the future completes.
        ModelRenderable.builder()
                .setSource(activity, new FileStreamOpener(this, entry.request.modelPath))
                .build()
                .thenAccept(model -> {
                    entry.model = model;
                    attachModel(entry);
                })
                .exceptionally(throwable -> {
                    // A failed load is shown as an alert under the anchor's title, and the entry
                    // is dropped from the map.
                    showFailure(entry.request.title, LEVEL_ERROR, "Loading of Model Failed");
                    synchronized (anchors) {
                        anchors.remove(entry.request.id);
                    }
                    // exceptionally needs a value for its future; null stands for no model.
                    return null;
                });
    }

    /** Places the entry's loaded model on its anchor node. */
    void attachModel(AnchorEntry entry) {
        // A child node carries the model, so it moves with the anchor node.
        Node model = new Node();
        model.setRenderable(entry.model);
        model.setParent(entry.node);
    }

    /** Logs the failure and shows it in an alert with the given title. */
    void showFailure(String title, int level, String message) {
        // Logged at once on the calling thread; the alert is built on the UI thread, because views
        // must be touched there.
        KonyApplication.getLogger().log(level, TAG, title + ": " + message);
        activity.runOnUiThread(() -> {
            AlertPopup popup = new AlertPopup(activity);
            popup.setTitle(title);
            popup.setMessage(message);
            popup.show();
        });
    }

    /** Starts resolving the cloud anchor id for the entry; the fragment follows it to the callback. */
    void resolveAnchor(String anchorId, AnchorEntry entry, Callback callback) {
        entry.mode = 2;
        entry.resolveCallback = callback;
        // The returned anchor starts unresolved, and the entry stays RESOLVING until its cloud
        // state changes.
        entry.anchor = arFragment.getArSceneView().getSession().resolveCloudAnchor(anchorId);
        entry.cloudState = CloudState.RESOLVING;
        synchronized (anchors) {
            anchors.put(entry.request.id, entry);
        }
    }

    /** Lists the titles of the anchors kept in the overlay, one a line. */
    void refreshOverlay() {
        StringBuilder text = new StringBuilder();
        synchronized (anchors) {
            for (AnchorEntry entry : anchors.values()) {
                // A newline goes before every title except the first, so there is no trailing
                // line; titles A and B give "A\nB".
                text.append(text.length() == 0 ? "" : "\n").append(entry.request.title);
            }
        }
        // setText runs on the calling thread, so callers must already be on the UI thread.
        overlay.setText(text);
    }

    void onOverlayHidden() {
        report(callback, LEVEL_INFO, "Overlay hidden", null);
    }

    /** A touch on the scene that hit no node, reported once, as the finger lifts. */
    void onPeekTouch(MotionEvent motionEvent) {
        // A touch arrives as down, moves and up, so checking for ACTION_UP alone reports each
        // touch once.
        if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
            return;
        }
        // The coordinates are cut to whole pixels; 120.7, 45.2 gives "120,45".
        report(callback, LEVEL_INFO, "Scene touched at " + (int) motionEvent.getX() + ","
                + (int) motionEvent.getY(), null);
    }
}
