/*
 * An ImageView subclass that adds no behaviour and gives the view its own type.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.widget.ImageView;

/**
 * An Image2's view.
 */
public class ImageWidgetView extends ImageView {
    public ImageWidgetView(Context context) {
        super(context);
    }
}
