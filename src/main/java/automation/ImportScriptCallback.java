/*
 * Load callback for scripts loaded by executeScripts. It logs the result only when KonyMain.DEBUG
 * is set and never throws, so a failed import does not interrupt the remaining paths.
 */
package automation;

import android.util.Log;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vmintf.KonyJavaScriptVM;

final class ImportScriptCallback implements KonyJavaScriptVM.ScriptLoadCallback
{
    private AutomationController controller = null;

    ImportScriptCallback(AutomationController controller)
    {
        this.controller = controller;
    }

    @Override
    public void onLoadResult(String statusMsg, int statusCode, KonyJSException expObj)
    {
        if (KonyMain.DEBUG)
        {
            Log.d("AutomationThread", "onFileCompiled(importScripts) : statusMsg=[" + statusMsg + "] statusCode=[" + statusCode + "] expObj=[" + expObj + "]");
        }
    }
}
