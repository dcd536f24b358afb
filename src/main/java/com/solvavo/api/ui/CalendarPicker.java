/*
 * Base for the views that show and pick a calendar's date. It holds the year, month (counted from
 * 0) and day, and the callback to tell. setDate stores a new date and redraws through showDate,
 * which the subclasses implement along with getView. The getters let CalendarWidget read the date
 * back once the callback fires.
 */
package com.solvavo.api.ui;

import android.view.View;

/**
 * How a Calendar shows and picks its date; months count from 0. A date picked by the user goes
 * to the picker's callback.
 */
public abstract class CalendarPicker {
    protected int year;
    protected int month;
    protected int day;
    /**
     * Fixed at construction; CalendarWidget passes itself.
     */
    protected final CalendarCallback callback;

    protected CalendarPicker(CalendarCallback callback, int year, int month, int day) {
        this.callback = callback;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /** The view that shows the date. */
    abstract View getView();

    /** Shows the date (month from 0) without telling the callback. */
    public void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        // The fields are set first, so showDate draws the new date.
        showDate();
    }

    protected abstract void showDate();

    public CalendarCallback getCalendarCallback() {
        return callback;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
