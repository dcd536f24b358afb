/*
 * Wraps a DatePicker as the picker's view. Date changes the user makes are copied into the
 * inherited year, month and day and mark the date selected. showDate pushes the stored date back
 * into the picker.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

/**
 * A calendar shown in place: a DatePicker.
 */
public class InlineCalendarPicker extends CalendarPicker {
    private final DatePicker picker;
    private boolean showing;

    InlineCalendarPicker(Context context, CalendarCallback callback, int year, int month, int day) {
        super(callback, year, month, day);
        picker = new DatePicker(context);
        picker.init(year, month, day, (view, y, m, d) -> {
            if (!showing) {
                this.year = y;
                this.month = m;
                this.day = d;
                callback.setDateSelected(true);
            }
        });
    }

    @Override
    View getView() {
        return picker;
    }

    @Override
    protected void showDate() {
        // Raised while updateDate runs so that a listener call caused by this update is not taken
        // as a user pick; finally lowers it even if the update throws.
        showing = true;
        try {
            picker.updateDate(year, month, day);
        } finally {
            showing = false;
        }
    }
}
