/*
 * Builds a RadioGroup whose buttons are made one per addItem call and kept, with their key and
 * text, in the order added. The checked item is found by matching the group's checked button id
 * against the buttons' generated ids. Touch events are copied to an optional drag listener before
 * the group handles them.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import automation.DragEventListener;

import java.util.ArrayList;

/**
 * A RadioButtonGroup's view: a RadioButton for each item. The touch events of a drag on it also
 * go to its drag listener.
 */
public class RadioGroupModel extends RadioGroup {
    /** An item: its key, its text and its RadioButton. */
    public static class RadioItem {
        public final String key;
        final String text;
        private final RadioButton button;

        RadioItem(String key, String text, RadioButton button) {
            this.key = key;
            this.text = text;
            this.button = button;
        }

        public RadioButton getRadioButton() {
            return button;
        }
    }

    private final ArrayList<RadioItem> items = new ArrayList<RadioItem>();
    private DragEventListener dragListener;

    public RadioGroupModel(Context context) {
        super(context);
    }

    RadioItem addItem(String key, String text) {
        RadioButton button = new RadioButton(getContext());
        // RadioGroup tracks the checked button by view id, and getCheckedItem matches on it, so
        // each button needs a unique id.
        button.setId(View.generateViewId());
        button.setText(text);
        addView(button);
        RadioItem item = new RadioItem(key, text, button);
        items.add(item);
        return item;
    }

    public ArrayList<RadioItem> getRadioItems() {
        // Returns the live list, so later additions show through it.
        return items;
    }

    /** The checked item, or null. */
    public RadioItem getCheckedItem() {
        // getCheckedRadioButtonId is -1 when nothing is checked, which matches no generated id, so
        // null comes back.
        for (RadioItem item : items) {
            if (item.button.getId() == getCheckedRadioButtonId()) {
                return item;
            }
        }
        return null;
    }

    void setDragListener(DragEventListener listener) {
        dragListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Observing only: the event still goes through the normal dispatch, whose result is
        // returned.
        if (dragListener != null) {
            dragListener.onDragEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }
}
