/*
 * Runs on the handler thread that getFormId posts to. Under the shared lock it calls the script
 * function _getFormId with the form name, stores the first return value in the caller's one-slot
 * array and notifies the waiting caller. A missing function or a thrown exception leaves the slot
 * untouched, and the caller is still notified.
 */
package automation;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

final class FormIdTask  implements Runnable {

    /**
     * Owned by the caller of getFormId, which reads slot 0 once woken.
     */
    private Object[] result;
    private String formName;

    FormIdTask(String formName,Object[] result){
        this.formName = formName;
        this.result = result;
    }

    @Override
    public final void run() {
        synchronized (AutomationUtil.lock)
        {
            Function jsFunction = KonyMain.getJSRuntime().getFunction("_getFormId");
            if(jsFunction != null)
            {
                try {

                    Object[] selectedElemNative =
                            jsFunction.execute(
                                    jsFunction.getJSCallback(),
                                    new Object[]{formName},
                                    0L);
                    if(selectedElemNative != null && selectedElemNative.length > 0)
                        result[0] = selectedElemNative[0];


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
