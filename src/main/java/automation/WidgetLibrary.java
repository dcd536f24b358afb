/*
 * Dispatches generic widget automation calls by name. getProperty and getWidgetProperty read a
 * named property through AutomationDispatcher.callWidgetProperty and callJsProperty respectively.
 * canScroll passes an integer to GestureAutomation.canScroll. touch builds up to three points for
 * TouchInjector.performGesture, and scroll either drags along a path or scrolls to a numeric
 * target through GestureAutomation. The read calls return their helper's result; touch, scroll and
 * unknown names return null.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * JS Automation library for Widget. 
 * 
 */
public final class WidgetLibrary extends JSLibrary {

    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }

    @Override
    public final Object[] execute(String func, Object[] objArr) {

        Object[] objRet = null;
        // Cleared by the read funcs, so they skip resumeMainThread() but still pause.
        boolean flush = true;
        // Converted up front when the first argument is a LuaTable; touch, scroll and canScroll
        // use it, while the two property reads convert objArr[0] again themselves.
        String[] strObjectPath = objArr.length > 0 && objArr[0] instanceof LuaTable ? AutomationUtil.toStringArray(objArr[0]) : null;
        func = func.intern();
        if (func == "getProperty") {
            if (objArr.length != 2 || objArr[0] == LuaNil.nil
                || !(objArr[0] instanceof LuaTable)
                || objArr[1] == LuaNil.nil
                || !(objArr[1] instanceof String)) {
                KonyApplication.getLogger().log(1, "AutomationThread", " EXIT widget.getWidgetProperty Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
            }
            
            // objArr[1] names the property to read; the array returned by the dispatcher becomes
            // this call's result.
            objRet = AutomationDispatcher.callWidgetProperty(AutomationUtil.toStringArray(objArr[0]), (String)objArr[1]);
            flush=false;
		
        } else if (func == "getWidgetProperty") {
            if (objArr.length != 2 || objArr[0] == LuaNil.nil
                || !(objArr[0] instanceof LuaTable)
                || objArr[1] == LuaNil.nil
                || !(objArr[1] instanceof String)) {
                KonyApplication.getLogger().log(1, "AutomationThread", " EXIT widget.getWidgetProperty Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
            }
            
            objRet = AutomationDispatcher.callJsProperty(AutomationUtil.toStringArray(objArr[0]), (String)objArr[1]);
            flush=false;
		
        } else if (func == "touch") {
            
            // Only the count and the first argument are checked; each of the three point arguments
            // is optional, and any that is not a LuaTable is passed on as null.
            if (objArr.length != 4 || objArr[0] == LuaNil.nil
                || !(objArr[0] instanceof LuaTable)) {
                KonyApplication.getLogger().log(1, "AutomationThread", " EXIT widget.touch Invalid number of arguments passed ");
                throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
            }
            float[] pt1 = null;
            Vector pt2 = null;
            float[] pt3 = null;

            // The table's list must hold at least two Doubles, taken in order; fewer entries or
            // non-Double values make get or the cast throw. Example: {10, 20} gives pt1 = [10.0f,
            // 20.0f].
            if (objArr[1] != null && objArr[1] instanceof LuaTable) {
                Vector point1 = ((LuaTable)objArr[1]).list;
                pt1 = new float[2];
                
                for (int i = 0; i < 2; i++)
                    pt1[i] = ((Double)point1.get(i)).floatValue();
            }
            
            if (objArr[2] != null && objArr[2] instanceof LuaTable) {
                // The middle argument is passed on as the raw Vector without conversion, so its
                // contents are left to TouchInjector.performGesture.
                pt2 = ((LuaTable)objArr[2]).list;
            }
            
            if (objArr[3] != null && objArr[3] instanceof LuaTable) {
                Vector point3 = ((LuaTable)objArr[3]).list;
                pt3 = new float[2];
                for (int i = 0; i < 2; i++)
                    pt3[i] = ((Double)point3.get(i)).floatValue();
            }
            
            TouchInjector.performGesture(strObjectPath, pt1, pt2, pt3);
		
        } else if (func == "scroll") {
            
       // The four-argument form needs every argument to be a non-nil LuaTable; otherwise the
       // two-argument form with a Double is tried, and anything else throws 202.
       if (objArr.length == 4 && objArr[0] != LuaNil.nil && objArr[0] instanceof LuaTable &&
                objArr[1] != LuaNil.nil && objArr[1] instanceof LuaTable &&
                objArr[2] != LuaNil.nil && objArr[2] instanceof LuaTable &&
                objArr[3] != LuaNil.nil && objArr[3] instanceof LuaTable ) 
            {
                Vector fromPointTable=(Vector)(((LuaTable)objArr[1]).list);
                Vector toPointTable=(Vector)(((LuaTable)objArr[2]).list);
                Vector options=(Vector)(((LuaTable)objArr[3]).list);
                float fromPoint[]=new float[2],toPoint[]=new float[2];
                for(int i=0;i<2;i++)
                {
                 fromPoint[i]=(float)((Double)fromPointTable.get(i)).doubleValue();
                 // toPoint takes its two values from the fourth argument's list, while the third
                 // argument's list is passed to dragPath as the raw Vector.
                 toPoint[i]=(float)((Double)options.get(i)).doubleValue();
                }
                
                GestureAutomation.dragPath(strObjectPath,fromPoint, toPointTable, toPoint);
            } else if (objArr.length == 2 && objArr[0] != LuaNil.nil && objArr[0] instanceof LuaTable &&
                           objArr[1] != LuaNil.nil && objArr[1] instanceof Double) {                
                   // The Double is truncated to an int, so 2.7 scrolls to 2.
                   GestureAutomation.scrollTo(strObjectPath, ((Double) objArr[1]).intValue());                               
            } else {
                // This branch throws without logging, unlike the other argument checks in this
                // method.
                throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
            }                        
		
        } else if(func == "canScroll") {
            
            if(objArr.length != 2 || objArr[0]==LuaNil.nil || 
                    !(objArr[0] instanceof LuaTable) || objArr[1]==LuaNil.nil ||
                    !(objArr[1] instanceof Double)) {
                KonyApplication.getLogger().log(1, "AutomationThread", "EXIT widget.canScroll Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
                
            }

            // The Double argument is truncated to an int before the call, and the answer is
            // returned to the script.
            objRet=GestureAutomation.canScroll(strObjectPath,((Double)objArr[1]).intValue());
            flush=false;

        
        }
            AutomationWaits.sleepMillis(AutomationUtil.getDefaultWaitTime());
        
           
            if(flush) {
                KonyMain.resumeMainThread();
            }
            // Null for touch, scroll and unrecognised names; the read funcs return whatever their
            // helper produced.
            return objRet;
        
    }
    
}
