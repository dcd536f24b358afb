/*
 * An ImageView with its own type, used as the Camera widget's view.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.widget.ImageView;

/**
 * A Camera's view: the last picture taken, or the camera button before the first.
 */
public class CameraView extends ImageView {
    public CameraView(Context context) {
        super(context);
    }
}
