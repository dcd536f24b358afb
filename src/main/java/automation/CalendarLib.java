/*
 * Implements calendar.selectDate. The widget-path table becomes a string array, and a three-number
 * table supplies the values passed to AutomationActions.setWidgetColor; the call then waits the
 * default time and resumes the main thread.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class CalendarLib extends JSLibrary {
   @Override
   public final String getNameSpace() {
      return "kony.automation";
   }

   @Override
   public final Object[] execute(String name, Object[] arguments) {
      String args[] = null;
      int isSelected = -1;
      int date_segment_row = -1;
      int date_segment_col = -1;
      LuaTable points = null;
      if (name.intern() == "selectDate") {
         KonyApplication.getLogger().log(1, "JSAutomationCalendarLib", "ENTER calender.select ");
         // There must be exactly two arguments and both must be non-nil tables; otherwise error
         // 202 is thrown before any action.
         if (arguments.length != 2 || arguments[0] == LuaNil.nil || !(arguments[0] instanceof LuaTable) || arguments[1] == LuaNil.nil || !(arguments[1] instanceof LuaTable)) {
            KonyApplication.getLogger().log(1, "AutomationThread", "EXIT calender.select Invalid number of arguments passed");
            throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
         }
         args = AutomationUtil.toStringArray(arguments[0]);
         AutomationUtil.indexOfSegmentBracket(args);
         points = (LuaTable) arguments[1];
         // the three values are only used when all of them are given
         if (points.list.size() == 3) {
            // The list is {day, month, year} (month from 1), the order of the Calendar's own
            // dateComponents: {24, 12, 2023} is 24 December 2023. With any other list length all
            // three stay -1.
            date_segment_row = ((Double) points.list.get(0)).intValue();
            // Each entry must be a Double, and intValue drops any fraction, so 12.9 becomes 12.
            isSelected = ((Double) points.list.get(1)).intValue();
            date_segment_col = ((Double) points.list.get(2)).intValue();
         }
         // The values go out in reverse list order. For {24, 12, 2023} the call is
         // setWidgetColor(args, 2023, 12, 24); with a two-entry list it is setWidgetColor(args,
         // -1, -1, -1).
         AutomationActions.setWidgetColor(args, date_segment_col, isSelected, date_segment_row);
         KonyApplication.getLogger().log(1, "JSAutomationCalendarLib", "EXIT calender.select");
      }
      AutomationWaits.sleepMillis(AutomationUtil.getDefaultWaitTime());
      KonyMain.resumeMainThread();
      return null;
   }
}
