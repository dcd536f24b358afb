/*
 * Creating the node is itself the report: the anchor sits at the image's centre pose, and the
 * in-view message is sent at info level under the definition's name.
 */
package automation;

import android.app.Activity;

import com.google.ar.core.AugmentedImage;
import com.google.ar.sceneform.AnchorNode;

/**
 * A node anchored at the centre of a recognized augmented image. The definition's callback hears
 * that the image is in view.
 *
 */
final class ImageAnchorNode extends AnchorNode {
    ImageAnchorNode(Activity activity, AugmentedImage image, AugmentedImageDef def) {
        super(image.createAnchor(image.getCenterPose()));
        CloudAnchorHost.report(def.callback, CloudAnchorHost.LEVEL_INFO, "Image in view", def.name);
    }
}
