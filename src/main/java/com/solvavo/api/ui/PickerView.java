/*
 * Lays out picker wheels side by side, one PickerWheel per component. A tap on a wheel's row first
 * checks and scrolls to that row through selectRow. It then passes the adapter's item for that row
 * to onRowSelected, which reports it to the callback with the wheel's child index. Every touch
 * event is copied to the drag listener before normal dispatch.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import automation.DragEventListener;

import java.util.List;

/**
 * A PickerView's view: its wheels side by side. A row picked on a wheel is selected there and
 * reported to the selection callback with the wheel's index; the touch events of a drag on it
 * also go to its drag listener.
 */
public class PickerView extends LinearLayout {
    /** A row of a wheel: its key and its text. */
    public static class PickerSelection {
        public final String key;
        final String text;

        PickerSelection(String key, String text) {
            this.key = key;
            this.text = text;
        }
    }

    /** Hears the row picked on a wheel (component). */
    public interface PickerSelectionCallback {
        void onSelection(int component, PickerSelection selection);
    }

    private PickerSelectionCallback callback;
    private DragEventListener dragListener;

    public PickerView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    void addWheel(List<PickerSelection> rows) {
        final PickerWheel wheel = new PickerWheel(getContext(), rows);
        wheel.setOnItemClickListener((parent, view, position, id) -> {
            // The wheel's index is looked up when the tap happens, so it is the component number
            // the callback receives.
            selectRow(indexOfChild(wheel), position);
            onRowSelected(wheel, (PickerSelection) wheel.getAdapter().getItem(position));
        });
        // Width 0 with weight 1 gives every wheel an equal share of the row's width.
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F));
    }

    void setSelectionCallback(PickerSelectionCallback callback) {
        this.callback = callback;
    }

    void setDragListener(DragEventListener listener) {
        dragListener = listener;
    }

    /** Selects a row of a wheel and brings it into view. */
    public void selectRow(int component, int row) {
        // component must be the child index of an added wheel, since the child is cast and used
        // directly.
        PickerWheel wheel = (PickerWheel) getChildAt(component);
        wheel.setItemChecked(row, true);
        wheel.setSelection(row);
    }

    /** Reports the row picked on the wheel. */
    public void onRowSelected(PickerWheel wheel, PickerSelection selection) {
        if (callback != null) {
            callback.onSelection(indexOfChild(wheel), selection);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The listener sees the event before the wheels do. The return value still comes from the
        // normal dispatch, so observing never consumes a touch.
        if (dragListener != null) {
            dragListener.onDragEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }
}
