package com.solvavo.api.ui;

import android.content.Context;
import android.widget.ImageView;

/**
 * An Image2's view.
 */
public class cl extends ImageView {
    public cl(Context context) {
        super(context);
    }
}
