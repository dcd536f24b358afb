/*
 * Sets a date on a Calendar widget's picker and marks the picker's callback as having a selected
 * date. It runs while holding AutomationActions.LOCK and then calls notify on it, which wakes a
 * thread waiting on that lock. The widget's type string is interned and compared by identity with
 * a literal, and this matches exactly when the contents are equal. A null widget, or a widget of
 * any other type, notifies the lock and throws a LuaError with code 208.
 */
package automation;

import com.solvavo.api.ui.CalendarCallback;
import com.solvavo.api.ui.CalendarPicker;
import com.solvavo.api.ui.CalendarWidget;
import com.solvavo.api.ui.InlineCalendarPicker;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.PopupCalendarPicker;
import com.solvavo.vm.LuaError;

final class CalendarDateSetter implements Runnable {

    private LuaWidget widget;
    private int year;
    private int month;
    private int day;

    CalendarDateSetter(LuaWidget widget, int year, int month, int day) {
        this.widget = widget;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public final void run() {
        synchronized (AutomationActions.LOCK) {
            if (widget != null && widget.getType().intern() == "Calendar") {
                CalendarPicker datePicker = ((CalendarWidget) widget).getCalendarPicker();

                // Months are zero-based in the picker
                datePicker.setDate(year, month - 1, day);

                // Only inline and popup pickers expose the callback, and a null callback is
                // skipped. For any other picker type only the date is set.
                if (datePicker instanceof InlineCalendarPicker) {
                    CalendarCallback inlineWidgetDimension = ((InlineCalendarPicker) datePicker).getCalendarCallback();
                    if (inlineWidgetDimension != null) {
                        inlineWidgetDimension.setDateSelected(true);
                    }
                } else if (datePicker instanceof PopupCalendarPicker) {
                    CalendarCallback inlineWidgetDimension = ((PopupCalendarPicker) datePicker).getCalendarCallback();
                    if (inlineWidgetDimension != null) {
                        inlineWidgetDimension.setDateSelected(true);
                    }
                }

                AutomationActions.LOCK.notify();
            } else {
                AutomationActions.LOCK.notify();
                throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
            }
        }
    }
}
