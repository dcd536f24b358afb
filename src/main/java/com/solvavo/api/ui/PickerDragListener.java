/*
 * Implements the automation drag interface by passing each motion event straight to the picker's
 * handleDragEvent.
 */
package com.solvavo.api.ui;

import android.view.MotionEvent;

import automation.DragEventListener;

final class PickerDragListener implements DragEventListener {
    private PickerWidget picker;

    PickerDragListener(PickerWidget picker) {
        this.picker = picker;
    }

    @Override
    public final void onDragEvent(MotionEvent event) {
        this.picker.handleDragEvent(event);
    }
}
