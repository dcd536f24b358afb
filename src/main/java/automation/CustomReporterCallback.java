/*
 * Load callback for customReporter.js that only logs the status, message and exception; unlike
 * AutomationController's own callback it never throws, so a failed reporter load does not stop
 * initialize.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vmintf.KonyJavaScriptVM;

final class CustomReporterCallback implements KonyJavaScriptVM.ScriptLoadCallback
{
    private AutomationController controller = null;

    CustomReporterCallback(AutomationController controller)
    {
        this.controller = controller;
    }

    @Override
    public void onLoadResult(String statusMsg, int statusCode, KonyJSException expObj)
    {
        KonyApplication.getLogger().log(0, "AutomationThread",
                "onFileCompiled(importScripts) : statusMsg=[" + statusMsg + "] statusCode=[" + statusCode + "] expObj=[" + expObj + "]");
    }
}
