/*
 * Dispatches segmented-UI automation calls by name, and every recognised func requires exactly one
 * LuaTable argument holding the widget path. getItem, click and scrollToRow act only when the
 * path's segment bracket is its last element. They split the path with
 * AutomationUtil.parseSegmentPath into a widget path and a row table, then read, apply or update
 * that row through AutomationActions. scrollToTop, scrollToBottom, pull and push pass the whole
 * path straight on. Only getItem can return a value; every other call returns null.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * JS Automation library for SegmentedUI widget.
 * 
 */
public final class SegmentedUiLibrary extends JSLibrary {

    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }

    @Override
    public final Object[] execute(String func, Object[] objArr) {
        // Stays null unless getItem finds its row, so a getItem whose path fails the bracket or
        // table test also returns null.
        Object[] objRet = null;
        // Only getItem clears this, so reading a row skips the resumeMainThread() call at the end.
        boolean flush = true;
        // Converted only when it is the one table argument; otherwise each name below throws 202.
        String[] strObjectPath = objArr.length == 1 && objArr[0] instanceof LuaTable ? AutomationUtil.toStringArray(objArr[0]) : null;
        // Interning is what lets the == comparisons against the string literals below match.
        func = func.intern();
        if(func == "getItem") {
            if(objArr.length != 1 || objArr[0]==LuaNil.nil
                    || !(objArr[0] instanceof LuaTable)) {
                KonyApplication.getLogger().log(1, "AutomationThread", "EXIT segmentedui.getItem  Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
            }

            // The bracket index must equal the path's last index or getItem does nothing and
            // returns null without an error; for a path of length 3, only i == 2 proceeds.
            int i = AutomationUtil.indexOfSegmentBracket(strObjectPath);
            if(i == strObjectPath.length-1) {
                // objFuncArgs[0] holds the widget path and objFuncArgs[1] the row selector; the
                // selector is used only when it is a LuaTable, otherwise nothing is read.
                Object[] objFuncArgs = AutomationUtil.parseSegmentPath(strObjectPath, i);
                String[] strFuncPath = AutomationUtil.toStringArray(objFuncArgs[0]);
                if(objFuncArgs[1] instanceof LuaTable) {
                    LuaTable lSegmentPath = (LuaTable) objFuncArgs[1];
                    objRet = AutomationActions.getWidgetValue(strFuncPath, lSegmentPath);
                }
            }
            // Cleared even when no row was read, so a failed lookup also skips resumeMainThread().
            flush = false;
        } else if(func == "click") {
            if(objArr.length != 1 || objArr[0]==LuaNil.nil
                    || !(objArr[0] instanceof LuaTable)) {
                KonyApplication.getLogger().log(1, "AutomationThread", " EXIT segmentedui.click Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception","Invalid number of arguments passed");
            }

            // Same bracket-at-last-index rule as getItem; on a mismatch the click is skipped
            // without an error, though the pause and resumeMainThread() still run.
            int i = AutomationUtil.indexOfSegmentBracket(strObjectPath);
            if(i == strObjectPath.length-1) {
                Object[] objFuncArgs = AutomationUtil.parseSegmentPath(strObjectPath, i);
                String[] strFuncPath = AutomationUtil.toStringArray(objFuncArgs[0]);
                if(objFuncArgs[1] instanceof LuaTable) {
                    LuaTable lSegmentPath = (LuaTable) objFuncArgs[1];
                    AutomationActions.applyWidgetTable(strFuncPath, lSegmentPath);
                }
            }
        } else if(func == "scrollToRow") {
            if(objArr.length != 1 || objArr[0]==LuaNil.nil
                    || !(objArr[0] instanceof LuaTable)) {
                KonyApplication.getLogger().log(1, "AutomationThread", "EXIT segmentedui.scrollToRow Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception","Invalid number of arguments passed");
            }

            // Same split as click, but the row table goes to AutomationActions.updateWidgetTable
            // instead.
            int i = AutomationUtil.indexOfSegmentBracket(strObjectPath);
            if(i == strObjectPath.length-1) {
                Object[] objFuncArgs = AutomationUtil.parseSegmentPath(strObjectPath, i);
                String[] strFuncPath = AutomationUtil.toStringArray(objFuncArgs[0]);
                if(objFuncArgs[1] instanceof LuaTable) {
                    LuaTable lSegmentPath = (LuaTable) objFuncArgs[1];
                    AutomationActions.updateWidgetTable(strFuncPath, lSegmentPath);		
                }
            }

        } else if(func == "scrollToTop") {
            if(objArr.length != 1 || objArr[0]==LuaNil.nil
                    || !(objArr[0] instanceof LuaTable)) {
                KonyApplication.getLogger().log(1, "AutomationThread", "EXIT segmentedui.scrollToTop Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception","Invalid number of arguments passed");
            }        	
            // This func and the three after it use the whole path unsplit, so no segment bracket
            // is looked for.
            AutomationActions.scrollSegmentToTop(strObjectPath);
        } else if(func == "scrollToBottom") {
            if(objArr.length != 1 || objArr[0]==LuaNil.nil
                    || !(objArr[0] instanceof LuaTable)) {
                KonyApplication.getLogger().log(1, "AutomationThread", "EXIT segmentedui.scrollToEnd Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception","Invalid number of arguments passed");
            }
            AutomationActions.scrollSegmentToBottom(strObjectPath);
        } else if(func == "pull") {
            if(objArr.length != 1 || objArr[0]==LuaNil.nil
                    || !(objArr[0] instanceof LuaTable)) {
                KonyApplication.getLogger().log(1, "AutomationThread", "EXIT segmentedui.pull Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception","Invalid number of arguments passed");
            }
            AutomationActions.scrollSegmentWidget(strObjectPath);
        } else if(func == "push") {
            if(objArr.length != 1 || objArr[0]==LuaNil.nil
                    || !(objArr[0] instanceof LuaTable)) {
                KonyApplication.getLogger().log(1, "AutomationThread", "EXIT segmentedui.push Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception","Invalid number of arguments passed");
            }        	
            AutomationActions.pushSegment(strObjectPath);
        }
        // The pause applies to every func, getItem included; only the resumeMainThread() call depends on flush.
        AutomationWaits.sleepMillis(AutomationUtil.getDefaultWaitTime());
        if(flush) {
            KonyMain.resumeMainThread();
        }
        // Null for every func except a getItem whose path and row table passed both tests.
        return objRet;
    }

}
