/*
 * Holds, unchanged after construction, what one augmented image needs: the name it is reported
 * under, its type, the video source and the callback that ImageAnchorNode reports to.
 */
package automation;

/**
 * Declares an augmented image that the AR fragment looks for under its name: its type, "image" or
 * "video", the video file a video image plays, and the callback that hears when it comes into view.
 *
 */
public final class AugmentedImageDef {
    final String name;
    private final String type;
    final String source;
    final CloudAnchorHost.Callback callback;

    public AugmentedImageDef(String name, String type, String source, CloudAnchorHost.Callback callback) {
        this.name = name;
        this.type = type;
        this.source = source;
        this.callback = callback;
    }

    public String getType() {
        return type;
    }
}
