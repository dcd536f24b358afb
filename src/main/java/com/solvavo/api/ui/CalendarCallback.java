/*
 * The callback through which a CalendarPicker reports a date choice; CalendarWidget implements it.
 */
package com.solvavo.api.ui;

/**
 * Hears that a date has been picked (true) on a calendar picker.
 */
public interface CalendarCallback {
    void setDateSelected(boolean selected);
}
