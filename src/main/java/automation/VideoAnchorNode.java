/*
 * Ties a looping video to the anchor of an augmented image. The constructor creates and starts a
 * MediaPlayer for the definition's source file and reports success or failure through the
 * definition's callback. The tracking methods pause and resume that same player. release frees the
 * player and detaches the anchor, so no other method should follow it.
 */
package automation;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;

import com.google.ar.core.AugmentedImage;
import com.google.ar.sceneform.AnchorNode;

import java.io.File;

/**
 * A node anchored at the centre of a recognized augmented image that plays the definition's video
 * in a loop while the image is tracked in full. The definition's callback hears that the image is
 * in view, or that its video cannot be played.
 *
 */
final class VideoAnchorNode extends AnchorNode {
    /** Null when the video cannot be played. */
    final MediaPlayer player;

    VideoAnchorNode(Activity activity, AugmentedImage image, AugmentedImageDef def) {
        // The anchor is made before the player, so the node stays anchored even when the video
        // fails.
        super(image.createAnchor(image.getCenterPose()));
        player = MediaPlayer.create(activity, Uri.fromFile(new File(def.source)));
        // MediaPlayer.create returns null when the player cannot be made; every later method then
        // skips the player.
        if (player == null) {
            CloudAnchorHost.report(def.callback, CloudAnchorHost.LEVEL_ERROR, "Video cannot be played", def.name);
            return;
        }
        player.setLooping(true);
        player.start();
        CloudAnchorHost.report(def.callback, CloudAnchorHost.LEVEL_INFO, "Video image in view", def.name);
    }

    /** Frees the player and detaches the anchor. */
    void release() {
        if (player != null) {
            player.release();
        }
        getAnchor().detach();
    }

    /** The image is tracked in full again: the video plays on. */
    void startFullTracking() {
        // Starts only a paused player, so repeated full-tracking updates do not restart anything.
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    /** Only the image's last known pose is left, the image being out of view: the video pauses. */
    void updateLastKnownPose() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }
}
