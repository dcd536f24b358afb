/*
 * Script Calendar widget. createView reads dateComponents (day, month from 1, year), falling back
 * to today, and builds an inline or popup CalendarPicker with a month counted from 0. It stacks
 * the template widget's view above the picker's in a vertical LinearLayout. As the picker's
 * CalendarCallback, the widget writes a picked date back as dateComponents and fires onSelection.
 * picker exists only once createView has run.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Calendar: its date ({day, month, year} as dateComponents, month from 1) in a popup picker, or
 * an inline one for viewType "inline", under its template widget when it has one. A date picked
 * is kept as dateComponents and sent to onSelection.
 */
public class CalendarWidget extends LuaWidget implements CalendarCallback {
    public static final String ATTR_DATE_COMPONENTS = "dateComponents";
    public static final String EVENT_SELECTION = "onSelection";

    private transient CalendarPicker picker;

    public CalendarWidget(LuaTable properties, LuaTable layoutProperties, LuaTable platformProperties) {
        super(properties, layoutProperties, platformProperties);
        Object template = getTable("template");
        if (template instanceof LuaWidget) {
            ((LuaWidget) template).parentWidget = this;
        }
    }

    @Override
    public String getType() {
        return "Calendar";
    }

    @Override
    protected View createView(Context context) {
        // Today is the default when dateComponents is missing or has fewer than three entries.
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        int day = today.get(Calendar.DAY_OF_MONTH);
        Object date = getTable(ATTR_DATE_COMPONENTS);
        if (date instanceof LuaTable && ((LuaTable) date).list.size() >= 3) {
            day = ((Number) ((LuaTable) date).list.get(0)).intValue();
            // Script months run 1 to 12 and Calendar's run 0 to 11, so {15, 3, y} gives day 15 and
            // month index 2, March.
            month = ((Number) ((LuaTable) date).list.get(1)).intValue() - 1;
            year = ((Number) ((LuaTable) date).list.get(2)).intValue();
        }
        // Any viewType other than "inline", nil included, gets the popup picker.
        picker = "inline".equals(getTable("viewType")) ? new InlineCalendarPicker(context, this, year, month, day)
                : new PopupCalendarPicker(context, this, year, month, day);
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        // Templates are added first, so they sit above the picker.
        for (LuaWidget template : getRowTemplates()) {
            view.addView(template.getWidget());
        }
        view.addView(picker.getView());
        return view;
    }

    public CalendarPicker getCalendarPicker() {
        // picker is assigned only in createView. getWidget is called first so that, when it builds
        // the view, picker is set before being returned.
        getWidget();
        return picker;
    }

    /** The template widgets shown above the date. */
    public ArrayList<LuaWidget> getRowTemplates() {
        // A new list on each call: empty when template is not a widget, otherwise holding that one
        // widget.
        ArrayList<LuaWidget> templates = new ArrayList<LuaWidget>();
        Object template = getTable("template");
        if (template instanceof LuaWidget) {
            templates.add((LuaWidget) template);
        }
        return templates;
    }

    /** A picked date: kept as dateComponents and sent to onSelection. */
    @Override
    public void setDateSelected(boolean selected) {
        // A false call carries no date, so nothing is stored and no event fires.
        if (!selected) {
            return;
        }
        // Written back in script order and numbering: day, month plus one, year, as doubles, so
        // picker month 2 becomes 3.0.
        LuaTable date = new LuaTable();
        date.add((double) picker.getDay());
        date.add((double) picker.getMonth() + 1);
        date.add((double) picker.getYear());
        // Stored before the event, so onSelection handlers read the new date.
        setTable(ATTR_DATE_COMPONENTS, date);
        sendEvent(EVENT_SELECTION);
    }
}
