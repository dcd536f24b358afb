/*
 * Handler-thread half of invokeFindWidget. Under the shared lock it converts the path segments to
 * a script array, calls _getWidgetInstance with it, stores the first return value in the caller's
 * result slot and notifies the waiting thread. A missing function or a thrown exception leaves the
 * slot untouched; the caller then returns null or, for a LuaTable, throws its error.
 */
package automation;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

final class WidgetInstanceTask  implements Runnable {

    private Object[] args;
    private Object[] result;

    WidgetInstanceTask(Object[]args,Object[] result){
        this.args = args;
        this.result = result;
    }

    @Override
    public final void run() {

        synchronized (AutomationUtil.lock) {
            Function jsFunction = KonyMain.getJSRuntime().getFunction("_getWidgetInstance");
            if (jsFunction != null) {
                try {

                    // The segments are passed as one array argument, not as separate arguments.
                    Object args = JsConverter.toJsArray(this.args);
                    Object[] selectedElemNative = jsFunction.execute(jsFunction.getJSCallback(), new Object[]{args}, 0L);
                    if (selectedElemNative != null && selectedElemNative.length > 0) {
                            result[0] = selectedElemNative[0];
                    }
                }
                catch(Exception ex){
                    KonyApplication.getLogger().log(2,"KonyAutomationUtil",Log.getStackTraceString(ex));
                    AutomationUtil.lock.notify(); // In case of any exception, the thread should not wait for infinite time
                }
            }
            AutomationUtil.lock.notify();
        }

    }
}
