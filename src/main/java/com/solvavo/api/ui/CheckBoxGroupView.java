/*
 * Builds a vertical list of CheckBoxes, one per added item, and keeps each box beside its key. The
 * widget reads those keys back when it collects the selection.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A CheckBoxGroup's view: a CheckBox for each item, top to bottom.
 */
public class CheckBoxGroupView extends LinearLayout {
    /** An item: its key and its CheckBox. */
    public static class CheckBoxItem {
        public final String key;
        private final CheckBox checkBox;

        CheckBoxItem(String key, CheckBox checkBox) {
            this.key = key;
            this.checkBox = checkBox;
        }

        public CheckBox getCheckBox() {
            return checkBox;
        }
    }

    /**
     * The items in the order they were added, which is also their order on screen.
     * getCheckBoxItems hands out this same list, not a copy.
     */
    private final ArrayList<CheckBoxItem> items = new ArrayList<CheckBoxItem>();

    public CheckBoxGroupView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /**
     * Each call appends the new box below the earlier ones and records its item, so the views and
     * the list stay in step.
     */
    CheckBoxItem addItem(String key, String text) {
        CheckBox box = new CheckBox(getContext());
        box.setText(text);
        addView(box);
        CheckBoxItem item = new CheckBoxItem(key, box);
        items.add(item);
        return item;
    }

    public ArrayList<CheckBoxItem> getCheckBoxItems() {
        return items;
    }
}
