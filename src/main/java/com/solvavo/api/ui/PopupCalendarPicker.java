/*
 * Shows the held date as text in a TextView. Tapping it opens a DatePickerDialog at that date; the
 * chosen date is stored with setDate and the callback is marked as selected.
 */
package com.solvavo.api.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

/**
 * A calendar shown as its date; a tap opens a date picker dialog.
 */
public class PopupCalendarPicker extends CalendarPicker {
    private final TextView text;

    PopupCalendarPicker(final Context context, CalendarCallback callback, int year, int month, int day) {
        super(callback, year, month, day);
        text = new TextView(context);
        // this.year, this.month and this.day are read when the tap happens, so the dialog opens at
        // the date held now.
        text.setOnClickListener(view -> new DatePickerDialog(context, (picker, y, m, d) -> {
            setDate(y, m, d);
            // The callback is told only after a date has been chosen in the dialog.
            callback.setDateSelected(true);
        }, this.year, this.month, this.day).show());
        showDate();
    }

    @Override
    View getView() {
        return text;
    }

    @Override
    protected void showDate() {
        // month is zero-based, hence month + 1; Locale.US keeps the digits ASCII.
        text.setText(String.format(Locale.US, "%02d/%02d/%04d", day, month + 1, year));
    }
}
