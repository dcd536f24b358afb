/*
 * Implements the automation drag interface for a radio group by passing each motion event
 * unchanged to the widget's handleDragEvent.
 */
package com.solvavo.api.ui;

import android.view.MotionEvent;

import automation.DragEventListener;

final class RadioGroupDragListener implements DragEventListener {
    private RadioGroupWidget radioGroup;

    RadioGroupDragListener(RadioGroupWidget radioGroup) {
        this.radioGroup = radioGroup;
    }

    @Override
    public final void onDragEvent(MotionEvent event) {
        this.radioGroup.handleDragEvent(event);
    }
}
