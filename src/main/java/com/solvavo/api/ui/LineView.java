/*
 * A plain view whose measured width is all the width the parent offers, and whose height is the
 * set thickness, resolved against the parent's height limits.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;

/**
 * A Line's view: as thick as the line, as wide as its parent gives it.
 */
public class LineView extends View {
    private int thickness;

    public LineView(Context context) {
        super(context);
    }

    public void setThickness(int thickness) {
        this.thickness = thickness;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(thickness, heightMeasureSpec));
    }
}
